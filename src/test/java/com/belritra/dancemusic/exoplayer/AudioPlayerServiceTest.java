/*
 * Starts AudioPlayerService directly with an Info extra while StationServer serves the stream, and
 * follows it through the play-view reports it broadcasts, the notification it posts and the media
 * session it holds. setUp marks the playing status true before the start and waits for a 0 report,
 * which these tests treat as READY. Tests then drive the service with local broadcasts carrying
 * STOP, PLAY or any other text, and read its static player and STATE.
 */
package com.belritra.dancemusic.exoplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.extra.SharePref;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> playViews = new ArrayList<>();
    private ServiceController<AudioPlayerService> controller;
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // A global receiver: the service's ACTION_PLAY_VIEW reports come through the application's
        // broadcasts, and each int DATA is kept in arrival order, or -1 if the extra is missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playViews.add(intent.getIntExtra(Constant.DATA, -1));
            }
        }, new IntentFilter(AudioPlayerService.ACTION_PLAY_VIEW));

        SharePref.getInstance(app).setPlayingStatus(true);
        Info info = new Info();
        info.setTitle("Aurora Lane - Midnight Pulse");
        info.setDescription("Dance");
        info.setMediaId("1010");
        info.setUrl(Constant.IMAGE);
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(AudioPlayerService.class,
                new Intent(app, AudioPlayerService.class).putExtra(Constant.DATA, info)).create().startCommand(0, 1);
        service = controller.get();
        Host.waitFor("READY", () -> playViews.contains(0));
    }

    @After
    public void tearDown() {
        // Each test's setUp builds its own service, so the previous one is destroyed here; player
        // and STATE are static fields.
        controller.destroy();
    }

    @Test
    public void theNotificationShowsTheInfoAndItsCancellingEndsPlayback() throws Exception {
        Host.waitFor("the notification", () -> notification() != null);
        assertEquals("Aurora Lane - Midnight Pulse", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dance", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Player.STATE_READY, AudioPlayerService.STATE);

        // STOP goes out before the delete intent, so the cancel arrives with playback already
        // paused; the cancel then shows as a 2 report, clears the playing status and makes the
        // service stop itself.
        local(Constant.STOP);
        notification().deleteIntent.send();
        Host.waitFor("the cancel", () -> playViews.contains(2));

        assertFalse(SharePref.getInstance(app).getPlayingStatus());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopPausesPlayResumesAndARebufferStillReportsPlaying() throws Exception {
        // mediaSession is private, so reflection reads it; its controller shows the playback state
        // the session publishes.
        Field field = AudioPlayerService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaControllerCompat session = ((MediaSessionCompat) field.get(service)).getController();
        Host.waitFor("the session playing", () -> session.getPlaybackState() != null
                && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // local() idles the main looper after sending, so the paused session state can be checked
        // straight away.
        local(Constant.STOP);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        assertFalse(AudioPlayerService.player.getPlayWhenReady());
        assertEquals(Player.STATE_IDLE, AudioPlayerService.STATE);
        // STATE reads IDLE at once, yet the wait still expects a later READY that reports 1,
        // because play is off.
        Host.waitFor("the second READY", () -> playViews.contains(1));

        local(Constant.PLAY);
        assertTrue(AudioPlayerService.player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, AudioPlayerService.STATE);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Counting the reports before the seek lets the wait find the one that follows the
        // rebuffer; it has to be 0 again, so buffering while playing does not report stopped.
        int reports = playViews.size();
        AudioPlayerService.player.seekTo(0);
        Host.waitFor("READY after buffering", () -> playViews.size() > reports);
        assertEquals(0, (int) playViews.get(playViews.size() - 1));
        assertEquals(Player.STATE_READY, AudioPlayerService.STATE);
    }

    @Test
    public void anyOtherValueStopsTheService() {
        // Any DATA other than STOP and PLAY; idling in local() lets the stop happen before the
        // check.
        local("Heloo");

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void local(String data) {
        // A local broadcast, unlike the global ACTION_PLAY_VIEW reports collected in setUp.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constant.BROADCASTNAME).putExtra(Constant.DATA, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Returns null until the service has posted its notification under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(C.PLAYBACK_NOTIFICATION_ID);
    }
}
