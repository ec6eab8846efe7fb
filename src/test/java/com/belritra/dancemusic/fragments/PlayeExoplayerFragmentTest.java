package com.belritra.dancemusic.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.exoplayer.AudioPlayerService;
import com.belritra.dancemusic.exoplayer.Constant;
import com.belritra.dancemusic.exoplayer.Info;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.ui.PagerMainActivity;
import com.google.android.exoplayer2.Player;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        SharePref.getInstance(RuntimeEnvironment.getApplication()).setPlayingStatus(false);
        controller = Robolectric.buildActivity(PagerMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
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

        assertTrue(SharePref.getInstance(activity).getPlayingStatus());
        assertEquals("0", playButton().getTag());
        service = Host.startService(AudioPlayerService.class);
        Host.waitFor("READY", () -> AudioPlayerService.player.getPlaybackState() == Player.STATE_READY);
        Host.waitFor("the notification", () -> notification() != null);

        playButton().performClick();
        Host.waitFor("the pause", () -> !AudioPlayerService.player.getPlayWhenReady());
        assertEquals("1", playButton().getTag());
    }

    @Test
    public void theStationsTitleAndGenreShowAndReachTheService() throws Exception {
        playButton().performClick();

        Host.waitFor("the title", () -> "Aurora Lane - Midnight Pulse".equals(text(R.id.txt_title_radio).getText().toString()));
        assertEquals("Dance ", text(R.id.txt_sub_title_radio).getText().toString());
        Host.waitFor("the service's Info", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return intent != null && "Aurora Lane - Midnight Pulse".equals(((Info) intent.getSerializableExtra(Constant.DATA)).getTitle());
        });
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
