package com.belritra.dancemusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belritra.dancemusic.exoplayer.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.StationServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app in these tests: the stand-in servers, the main thread's clock,
 * and services started from the intents the code sends.
 */
public final class Host {

    private Host() {
    }

    public static void startServers() {
        try {
            StationServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread in small steps of its clock, with short real pauses for the threads
     * that the app and its libraries run, until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A real-time limit of 20 s. fail throws, so the loop cannot outlast it.
        long end = System.currentTimeMillis() + 20000;
        // Checked before any step, so a condition that already holds returns without moving the
        // clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Each round moves the main looper 20 ms on its clock and sleeps 10 ms of real time
            // for the other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Builds and starts the service that the app asked Android to start last.
     */
    public static <T extends Service> ServiceController<T> startService(Class<T> type) {
        // getNextStartedService removes the intent it returns, so each call sees a different one
        // or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("No service was started", intent);
        // Flags 0, start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * Takes the network away, as the system reports it, or gives it back.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call keeps the default network, so setOnline(true) can restore it after a
        // false.
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        // A null active network is what NetworkUtil reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private static NetworkInfo network;

    /**
     * Collects the DATA text of each local broadcast of the action from now on.
     */
    public static List<String> localBroadcasts(String action) {
        final List<String> received = new ArrayList<>();
        // Never unregistered, so it collects for the rest of the test. Local broadcasts arrive
        // only when the main looper runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra(Constant.DATA));
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Waits until the AsyncTasks queued so far have run and handed their results over.
     */
    public static void finishBackgroundTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The default AsyncTask executor runs one task at a time in order, so this marker runs
        // after every task queued before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                done.countDown();
                return null;
            }
        }.execute();
        waitFor("the background tasks", () -> done.getCount() == 0);
        // Runs the onPostExecute steps those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stand-in server's own address of a path, as its playlist names it.
     */
    public static String serverUrl(String path) {
        return "http://localhost:" + System.getProperty("http.proxyPort") + path;
    }
}
