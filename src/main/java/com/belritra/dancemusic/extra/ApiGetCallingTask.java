/*
 * Runs one HTTP GET off the main thread and hands the body text to an AsynchListener: onPreExecute
 * signals the start, doInBackground reads the response, and onPostExecute delivers the result on
 * the UI thread. On failure the listener receives the string "Exception" instead of a body, so
 * that cannot be told apart from a body with exactly that text. A ProgressDialog is built in the
 * constructor, but showing or dismissing it depends on isNeedDialog, which the constructor sets to
 * false.
 */
package com.belritra.dancemusic.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiGetCallingTask extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String callingUrl;
    private AsynchListener mAsynchListener;
    private ProgressDialog dialog;
    boolean isNeedDialog = true;

    public ApiGetCallingTask(Context mContext, String callingUrl, AsynchListener mAsynchListener) {
        this.callingUrl = callingUrl;
        this.mContext = mContext;
        this.mAsynchListener = mAsynchListener;
        this.isNeedDialog = false;
        dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setCancelable(false);
        if (isNeedDialog) {
            dialog.show();
        }


    }

    @Override
    protected void onPreExecute() {
        if (isNeedDialog) {
            dialog.dismiss();
        }
        mAsynchListener.onAsynchTaskStarted();
    }

    @Override
    protected String doInBackground(Void... urls) {
        Log.e("DO IN BG", "URL:" + callingUrl);
        URL url;
        String response = "";
        try {
            url = new URL(callingUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // readLine drops each line ending and the loop appends '\n' instead, so a body
                // "a\r\nb" comes back as "a\nb\n".
                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                r.close();
                response = total.toString();

            } finally {
                // disconnect sits in finally so the connection is released even when reading
                // throws.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Any failure lands here, such as a malformed URL, an I/O error or an HTTP error
            // status that makes getInputStream throw; null marks that failure for onPostExecute.
            response = null;
            Log.e("ERROR", e.getMessage(), e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null)
            result = "Exception";
        Log.v("", " ApiGetCallingTask onResponse " + result);
        mAsynchListener.onAsynchTaskCompleted(result);
        if (isNeedDialog) {
            dialog.dismiss();
        }
    }
}
