/*
 * Shows one web page in a WebView, taking the address from the "LinkURL" intent extra and the
 * header title from the "HeadetTitle" extra. onCreate first fills the header, where the back row
 * closes the screen and the share row is hidden, and then sets up the WebView. Links tapped in the
 * page load inside the same view instead of being handed elsewhere.
 */
package com.belritra.dancemusic.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.dancemusic.R;

public class WebActivity extends AppCompatActivity {
    private String MODULE = WebActivity.class.getSimpleName();
    private String TAG = "";
    private LinearLayout mBackLayout, mShareLayout;
    private TextView mHeaderTitleView;
    private Context mContext;
    private String mHeaderTitle = "";
    private WebView webview_url_load;
    private String mLinkURL = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Both extras replace the empty-string defaults, and become null if the launching intent
        // lacks them.
        mHeaderTitle = getIntent().getStringExtra("HeadetTitle");
        mLinkURL = getIntent().getStringExtra("LinkURL");
        mContext = this;
        initHeaderUI();
        initUI();
        initAdvUI();
    }

    private void initUI() {
        webview_url_load = (WebView) findViewById(R.id.webview_url_load);
        webview_url_load.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Loading the URL in this same view and returning true keeps link navigation inside
            // the WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(MODULE, "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                Log.i(MODULE, "Finished loading URL: " + url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview_url_load.loadUrl(mLinkURL);
        // JavaScript and DOM storage are switched on right after the load call is issued, on the
        // same WebView settings object.
        webview_url_load.getSettings().setJavaScriptEnabled(true);
        webview_url_load.getSettings().setDomStorageEnabled(true);
    }

    private void initAdvUI() {
    }

    private void initHeaderUI() {
        mBackLayout = (LinearLayout) findViewById(R.id.linearLayoutFHBackWeb);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        mHeaderTitleView = (TextView) findViewById(R.id.textViewFHTitleWeb);
        mHeaderTitleView.setText(mHeaderTitle);

        mShareLayout = (LinearLayout) findViewById(R.id.linearLayoutFHShareWeb);
        // INVISIBLE rather than GONE, so the header keeps the space of the share button.
        mShareLayout.setVisibility(View.INVISIBLE);
    }

    public static final String TAG_TV = "DeviceTypeRuntimeCheck";

    /**
     * Returns true only when the system UI mode type is television, logging under TAG_TV which
     * case applied.
     */
    private boolean isRunningInTv() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d(TAG_TV, "Running on a TV Device");
            return true;
        } else {
            Log.d(TAG_TV, "Running on a non-TV Device");
            return false;
        }
    }

}
