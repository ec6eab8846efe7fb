/*
 * Each test takes one helper along the path the app itself uses: a system broadcast, an inflated
 * layout, a write followed by a fresh read, or AsyncTasks against StationServer. It then checks
 * only what comes out. Main-looper idles and Host.finishBackgroundTasks keep each step's
 * asynchronous work finished before the next step runs.
 */
package com.belritra.dancemusic.extra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.component.TextViewPlus;
import com.belritra.dancemusic.ui.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkChangeReceiverReportsConnectivityAsALocalBroadcast() {
        final List<String> reports = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver puts its connectivity state under the "isConnected" extra.
                reports.add(intent.getStringExtra("isConnected"));
            }
        }, new IntentFilter("com.belritra.radiomascandela.extra.NetworkChangeReceiver.NOTCONNECTED"));

        // The first broadcast runs with the default active network, which reports connected.
        // Host.setOnline(false) then clears the active network, so the second gives NOTCONNECTED.
        // Each idle delivers both the system broadcast and the local one it triggers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Host.setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("CONNECTED", "NOTCONNECTED"), reports);
    }

    @Test
    public void textViewPlusTakesItsFontFromItsAttributeAndCanSwallowOneClick() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The first child of the email row in ShareActivity's layout is a TextViewPlus, with its
        // font attribute applied when the layout was inflated.
        TextViewPlus label = (TextViewPlus) ((android.view.ViewGroup) activity.findViewById(R.id.relativeLayoutSTEmail)).getChildAt(0);
        Typeface font = label.getTypeface();
        // A typeface other than the default shows that the attribute's font was loaded.
        assertNotEquals(Typeface.DEFAULT, font);
        // A font file that does not exist returns false and keeps the current typeface.
        assertFalse(label.setCustomFont(activity, "missing.ttf"));
        assertSame(font, label.getTypeface());

        // An array, so the anonymous listener can increment it.
        final int[] clicks = {0};
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // One click is swallowed: of the two performClick calls only the second reaches the
        // listener, giving 1.
        label.preventNextClick();
        label.performClick();
        label.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void historyKeepsEachUrlOnceAndReadsBackWhatItWrote() {
        History history = new History(app);
        // Reading before anything was written gives an empty history, not an error.
        history.read();
        assertEquals(0, history.size());
        history.addUrl("http://a/stream");
        history.addUrl("http://b/stream");
        // The repeated url adds no entry and keeps its first position, so the fresh read gives a,
        // then b.
        history.addUrl("http://a/stream");
        history.write();

        History readBack = new History(app);
        readBack.read();
        assertEquals(2, readBack.size());
        assertEquals("http://a/stream", readBack.getArrayAdapter().getItem(0));
        assertEquals("http://b/stream", readBack.getArrayAdapter().getItem(1));
    }

    @Test
    public void apiGetCallingTaskHandsOverTheBodyOrExceptionOnFailure() throws Exception {
        Host.startServers();
        final List<String> results = new ArrayList<>();
        AsynchListener listener = new AsynchListener() {
            @Override
            public void onAsynchTaskCompleted(String result) {
                results.add(result);
            }

            @Override
            public void onAsynchTaskStarted() {
            }
        };

        // The first path is served and its body comes back exactly, trailing newline included. The
        // second path is not served, and the third port has nothing listening; both of those hand
        // over the text "Exception". The results arrive in submission order because
        // AsyncTask.execute runs tasks one at a time.
        new ApiGetCallingTask(app, Host.serverUrl("/2.0/?method=artist.getinfo&format=json&artist=x"), listener).execute();
        new ApiGetCallingTask(app, Host.serverUrl("/nothing-here"), listener).execute();
        new ApiGetCallingTask(app, "http://localhost:1/", listener).execute();
        // Waits for the three tasks queued before it, then idles the main looper so their results
        // reach the listener.
        Host.finishBackgroundTasks();

        assertEquals(Arrays.asList("{\"error\":10,\"message\":\"Invalid API key - You must be granted a valid key by last.fm\"}\n",
                "Exception", "Exception"), results);
    }
}
