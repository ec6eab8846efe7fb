/*
 * Robolectric tests that put the two player fragments into a PagerMainActivity, with servers
 * started through Host. Each test presses a fragment's play button or feeds it metadata. It then
 * checks the status and title views, the posted notification, the play button's tag and audio
 * focus. The tag reads "0" while playing and "1" when back at play, and that is how these tests
 * tell the two states apart. A local socket server that resets its connections partway through a
 * playlist covers a fetch that breaks while reading.
 */
package com.belritra.dancemusic.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.task.BumpMusicService;
import com.belritra.dancemusic.ui.PagerMainActivity;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private PagerMainActivity activity;

    @Before
    public void setUp() {
        Host.startServers();
        activity = Robolectric.buildActivity(PagerMainActivity.class).setup().get();
    }

    /**
     * Adds the fragment over the activity's content view and commits at once, so its view exists
     * on return. Host then finishes background work before the fragment is returned. The test that
     * must press play before the playlist arrives adds its fragments directly instead.
     */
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
        // The notification posted under id 2 is read from Robolectric's notification manager
        // shadow and must use the custom notification layout.
        Notification notification = shadowOf(notifications).getNotification(2);
        RemoteViews views = notification.contentView;
        assertEquals(R.layout.notification_layout, views.getLayoutId());

        // The object that setListeners returns for these views is sent as a tap on the
        // notification's button would be. The service is then started through Host and the main
        // looper drained. After that the button tag is back at "1" and the fragment is the last
        // listener to give up audio focus.
        activity.setListeners(views, false).send();
        Host.startService(BumpMusicService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", fragment.imgbtn_play.getTag());
        assertSame(fragment, shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void playerNewFragmentPlaysThePlaylist() throws Exception {
        PlayerNewFragment fragment = host(PlayerNewFragment.newInstance());

        fragment.imgbtn_play.performClick();
        Host.waitFor("playing", () -> text(fragment, R.id.txt_status_radio_frag).equals(activity.getString(R.string.text_playing)));
        Host.waitFor("the genre", () -> text(fragment, R.id.txt_sub_title_radio).equals("Dance"));
        // A StreamUrl key with a null value must be accepted before playback is stopped.
        fragment.playerMetadata("StreamUrl", null);
        fragment.stop();
        Host.finishBackgroundTasks();

        // SHOW_IMAGE is a static flag, so it is reset in finally to keep it from leaking into
        // later tests. While it is on, a StreamTitle update must lead to a rounded logo whose
        // source bitmap is 32 pixels wide.
        ManageUtils.SHOW_IMAGE = true;
        try {
            fragment.playerMetadata("StreamTitle", "Sun & Moon - Rise");
            Host.waitFor("the artist image", () -> fragment.imgView_logo_radio.getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) fragment.imgView_logo_radio.getDrawable()).getSourceBitmap().getWidth() == 32);
        } finally {
            ManageUtils.SHOW_IMAGE = false;
        }
    }

    @Test
    public void aPlayPressedBeforeThePlaylistHasArrivedFailsBackToPlay() throws Exception {
        PlayerFragment player = PlayerFragment.newInstance();
        PlayerNewFragment playerNew = PlayerNewFragment.newInstance();
        // Both fragments are added without host(), so no background work has run when play is
        // pressed. Each button must fall back to tag "1", and the activity must not report
        // playing.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).add(android.R.id.content, playerNew).commitNow();

        player.imgbtn_play.performClick();
        playerNew.imgbtn_play.performClick();
        Host.waitFor("both failures", () -> "1".equals(player.imgbtn_play.getTag()) && "1".equals(playerNew.imgbtn_play.getTag()));
        assertFalse(activity.mplaying);
    }

    @Test
    public void aPlaylistConnectionThatBreaksWhileReadingEndsTheFetch() throws Exception {
        PlayerFragment player = host(PlayerFragment.newInstance());
        PlayerNewFragment playerNew = host(PlayerNewFragment.newInstance());
        // One broken connection per fragment: the server accepts exactly two, then its thread
        // ends.
        String broken = brokenPlaylist(2);

        player.getStreamingUrl(broken);
        playerNew.getStreamingUrl(broken);
        // No assertion follows; the test passes if draining the background tasks returns without
        // error after both fetches hit a reset.
        Host.finishBackgroundTasks();
    }

    /**
     * A playlist server that sends the first lines and then resets each of its connections.
     */
    private static String brokenPlaylist(final int connections) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the returned URL.
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            for (int i = 0; i < connections; i++) {
                try (Socket socket = server.accept()) {
                    new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    // A minimal HTTP/1.0 reply with no length header, so the client keeps reading
                    // the body until the socket ends.
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n[playlist]\nFile1=http://localhost/stream\n".getBytes(StandardCharsets.ISO_8859_1));
                    socket.getOutputStream().flush();
                    // The pause gives the client time to read the first lines. Linger on with
                    // timeout 0 makes the close at the end of the try send a reset instead of a
                    // normal end of stream.
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0);
                } catch (IOException | InterruptedException e) {
                    // the next connection
                }
            }
        }).start();
        return "http://localhost:" + server.getLocalPort() + "/playlist";
    }

    /**
     * Throws if the fragment has no view yet or the id is not a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
