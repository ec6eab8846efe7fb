/*
 * Builds PagerMainActivity with StationServer running and the playing status cleared, then works
 * the player page through its play button. The button's tag reads "0" while playing and "1" while
 * stopped. The page only asks Android to start AudioPlayerService with an Info extra;
 * Host.startService builds the service from that request when a test needs real playback. Other
 * tests feed the page what it listens for (audio focus, connectivity, call state, volume changes
 * and the service's ACTION_PLAY_VIEW broadcast). They read back the button, the texts and the
 * local broadcasts it sends on Constant.BROADCASTNAME.
 */
package com.belritra.dancemusic.fragments;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.exoplayer.AudioPlayerService;
import com.belritra.dancemusic.exoplayer.Constant;
import com.belritra.dancemusic.exoplayer.Info;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.task.IncomingCallService;
import com.belritra.dancemusic.ui.PagerMainActivity;
import com.google.android.exoplayer2.Player;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vodyasov.amr.AudiostreamMetadataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayeExoplayerFragmentTest {

    private ActivityController<PagerMainActivity> controller;
    private PagerMainActivity activity;
    private ServiceController<AudioPlayerService> service;

    @Before
    public void setUp() {
        Host.startServers();
        // Starting from not playing makes the first click a play.
        SharePref.getInstance(RuntimeEnvironment.getApplication()).setPlayingStatus(false);
        controller = Robolectric.buildActivity(PagerMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // AudiostreamMetadataManager is a shared instance, so it is stopped here rather than left
        // running into the next test; a service exists only where a test built one.
        AudiostreamMetadataManager.getInstance().stop();
        if (service != null) {
            service.destroy();
        }
    }

    private ImageButton playButton() {
        return (ImageButton) activity.findViewById(R.id.imgbtn_play);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void playStartsTheServiceWhichPlaysTheStationAndStopStopsIt() throws Exception {
        playButton().performClick();
        // The latest dialog after the click is closed with back, and play goes on anyway, as the
        // status and the tag then show.
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed();
        assertFalse(wait.isShowing());

        assertTrue(SharePref.getInstance(activity).getPlayingStatus());
        assertEquals("0", playButton().getTag());
        // Only here does the service come into being, built from the start request the page made.
        service = Host.startService(AudioPlayerService.class);
        Host.waitFor("READY", () -> AudioPlayerService.player.getPlaybackState() == Player.STATE_READY);
        Host.waitFor("the notification", () -> notification() != null);

        // A second click on a playing page pauses: playWhenReady turns false and the tag returns
        // to "1".
        playButton().performClick();
        Host.waitFor("the pause", () -> !AudioPlayerService.player.getPlayWhenReady());
        assertEquals("1", playButton().getTag());
    }

    @Test
    public void afterStopANewStreamTitleRestartsNothing() throws Exception {
        playButton().performClick();
        Host.waitFor("the title", () -> "Aurora Lane - Midnight Pulse".equals(text(R.id.txt_title_radio).getText().toString()));

        playButton().performClick();
        // Registered after the stop click, so only broadcasts sent from then on are collected.
        List<String> sent = Host.localBroadcasts(Constant.BROADCASTNAME);
        long end = System.currentTimeMillis() + 5000;
        // waitFor keeps stepping the main looper while five real seconds pass, so titles arriving
        // in that time are handled. None of them may send PLAY or replace the shown title.
        Host.waitFor("the next titles' time", () -> System.currentTimeMillis() > end);
        assertFalse(sent.contains(Constant.PLAY));
        assertEquals("Aurora Lane - Midnight Pulse", text(R.id.txt_title_radio).getText().toString());
    }

    @Test
    public void theStationsTitleAndGenreShowAndReachTheService() throws Exception {
        playButton().performClick();

        Host.waitFor("the title", () -> "Aurora Lane - Midnight Pulse".equals(text(R.id.txt_title_radio).getText().toString()));
        // The subtitle is the genre followed by a space.
        assertEquals("Dance ", text(R.id.txt_sub_title_radio).getText().toString());
        Host.waitFor("the service's Info", () -> {
            // Each poll takes the next recorded start request off the list, so requests sent
            // before the title arrived are used up until one carries it.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return intent != null && "Aurora Lane - Midnight Pulse".equals(((Info) intent.getSerializableExtra(Constant.DATA)).getTitle());
        });
    }

    @Test
    public void aKnownArtistsMegaImageShowsAndReachesTheServiceAndAnArtistWithoutOneSendsThePlaceholder() throws Exception {
        // SHOW_IMAGE is static, so the finally block resets it to keep other tests without artist
        // images.
        ManageUtils.SHOW_IMAGE = true;
        try {
            playButton().performClick();

            Host.waitFor("the artist image in the service's Info", () -> {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                // For an artist with a picture, the Info sent to the service carries the mega
                // image url.
                return intent != null && "http://images.lastfm.example/images/aurora-lane-mega.png"
                        .equals(((Info) intent.getSerializableExtra(Constant.DATA)).getUrl());
            });
            RoundedImageView logo = (RoundedImageView) activity.findViewById(R.id.imgView_logo_radio);
            // The logo holds a RoundedDrawable whose source bitmap is the downloaded image,
            // recognised by its width.
            Host.waitFor("the artist image", () -> logo.getDrawable() != null
                    && ((RoundedDrawable) logo.getDrawable()).getSourceBitmap().getWidth() == 32);

            Host.waitFor("the placeholder for an artist without a picture", () -> {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Info info = intent == null ? null : (Info) intent.getSerializableExtra(Constant.DATA);
                // For the next title, whose artist has no picture, the Info falls back to
                // Constant.IMAGE.
                return info != null && "The Neon Tides - Satellite Hearts".equals(info.getTitle()) && Constant.IMAGE.equals(info.getUrl());
            });
        } finally {
            ManageUtils.SHOW_IMAGE = false;
        }
    }

    @Test
    public void anUnknownArtistResetsTitleAndSubtitleToTheAppName() throws Exception {
        playButton().performClick();

        String appName = activity.getString(R.string.app_name);
        // An artist with no information resets both title and subtitle to the app name.
        Host.waitFor("the reset", () -> appName.equals(text(R.id.txt_sub_title_radio).getText().toString()));
        assertEquals(appName, text(R.id.txt_title_radio).getText().toString());
    }

    @Test
    public void offlinePlayShowsTheNoInternetAlertAndPlaysNothing() {
        // Offline before the click: the no-internet alert shows, the tag stays "1" and no service
        // start is requested.
        Host.setOnline(false);

        playButton().performClick();

        assertEquals(activity.getString(R.string.no_internet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("1", playButton().getTag());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theSeekBarFollowsAndSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar_radio_activity);
        // The bar's range is the music stream's maximum volume, and moving the bar sets that
        // volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());

        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Changing the volume elsewhere reaches the bar only through the observer the page keeps
        // on Settings.System's content uri, so the change is notified by hand.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void losingAudioFocusStops() {
        playButton().performClick();
        List<String> stops = Host.localBroadcasts(Constant.BROADCASTNAME);

        // The page's own focus listener is taken from the last focus request, which the play click
        // made. A full loss sets the tag to "1" and sends STOP on the local channel.
        shadowOf(audioManager()).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", playButton().getTag());
        assertTrue(stops.contains(Constant.STOP));
    }

    @Test
    public void losingTheNetworkStopsAndAReconnectResumes() {
        playButton().performClick();

        Host.setOnline(false);
        // A connectivity broadcast while offline stops play; the same broadcast once online again
        // resumes it and the tag returns to "0".
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", playButton().getTag());

        Host.setOnline(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", playButton().getTag());
    }

    @Test
    public void aRingingCallAfterIncomingCallServicesBroadcastsStopsOnceAndTheIdleStateDoesNot() {
        playButton().performClick();
        List<String> stops = Host.localBroadcasts(Constant.BROADCASTNAME);

        // Two broadcasts from IncomingCallService leave play running and send no STOP. A ringing
        // call afterwards stops play with exactly one STOP, despite the two broadcasts.
        incomingCallBroadcast();
        incomingCallBroadcast();
        assertEquals("0", playButton().getTag());
        assertFalse(stops.contains(Constant.STOP));

        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", playButton().getTag());
        assertEquals(1, Collections.frequency(stops, Constant.STOP));
    }

    @Test
    public void closingTheScreenReleasesThePagesReceiversObserverAndCallListener() {
        // After one call-service broadcast, the screen goes through pause, stop and destroy. No
        // receiver for IncomingCallService.BROADCAST, no observer on Settings.System and no
        // reaction to a ringing call may remain.
        incomingCallBroadcast();
        List<String> stops = Host.localBroadcasts(Constant.BROADCASTNAME);

        controller.pause().stop().destroy();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(IncomingCallService.BROADCAST)).isEmpty());
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stops.isEmpty());
    }

    private void incomingCallBroadcast() {
        // The page's startService only records the request; Host.startService builds and runs the
        // service from it, and idling delivers what the service broadcasts.
        activity.startService(new Intent(activity, IncomingCallService.class));
        Host.startService(IncomingCallService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void theServicesPlayViewBroadcastSetsTheButtonAndStatus() {
        // ISPLAYINGTEXT is static and reset in finally; with it on, the status text follows the
        // service's reports.
        ManageUtils.ISPLAYINGTEXT = true;
        try {
            TextView status = text(R.id.txt_status_radio_frag);
            // A 0 report sets playing, 1 sets stopped, and 2 also sets stopped and resets a shown
            // title to the app name.
            playView(0);
            assertEquals("0", playButton().getTag());
            assertEquals(activity.getString(R.string.text_playing), status.getText().toString());
            assertTrue(activity.mplaying);

            playView(1);
            assertEquals("1", playButton().getTag());
            assertEquals(activity.getString(R.string.text_stopped), status.getText().toString());
            assertFalse(activity.mplaying);

            text(R.id.txt_title_radio).setText("Some - Title");
            playView(2);
            assertEquals("1", playButton().getTag());
            assertEquals(activity.getString(R.string.text_stopped), status.getText().toString());
            assertEquals(activity.getString(R.string.app_name), text(R.id.txt_title_radio).getText().toString());
        } finally {
            ManageUtils.ISPLAYINGTEXT = false;
        }
    }

    private void playView(int data) {
        // Sent as a global broadcast, the way the service sends its reports.
        activity.sendBroadcast(new Intent(AudioPlayerService.ACTION_PLAY_VIEW).putExtra(Constant.DATA, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AudioManager audioManager() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
