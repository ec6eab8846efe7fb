package com.belritra.dancemusic.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.task.BumpMusicService;
import com.belritra.dancemusic.ui.PagerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private PagerMainActivity activity;

    @Before
    public void setUp() {
        Host.startServers();
        activity = Robolectric.buildActivity(PagerMainActivity.class).setup().get();
    }

    private <T extends Fragment> T host(final T fragment) throws Exception {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.finishBackgroundTasks();
        return fragment;
    }

    @Test
    public void playerFragmentPlaysThePlaylistAndItsNotificationButtonStops() throws Exception {
        PlayerFragment fragment = host(PlayerFragment.newInstance());

        fragment.imgbtn_play.performClick();
        Host.waitFor("playing", () -> text(fragment, R.id.txt_status_radio_frag).equals(activity.getString(R.string.text_playing)));
        Host.waitFor("the title", () -> text(fragment, R.id.txt_title_radio).equals("Aurora Lane - Midnight Pulse"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(2);
        RemoteViews views = notification.contentView;
        assertEquals(R.layout.notification_layout, views.getLayoutId());

        activity.setListeners(views, false).send();
        Host.startService(BumpMusicService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", fragment.imgbtn_play.getTag());
    }

    @Test
    public void playerNewFragmentPlaysThePlaylist() throws Exception {
        PlayerNewFragment fragment = host(PlayerNewFragment.newInstance());

        fragment.imgbtn_play.performClick();
        Host.waitFor("playing", () -> text(fragment, R.id.txt_status_radio_frag).equals(activity.getString(R.string.text_playing)));
        Host.waitFor("the genre", () -> text(fragment, R.id.txt_sub_title_radio).equals("Dance"));
        fragment.stop();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
