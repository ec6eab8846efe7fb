/*
 * Robolectric tests of the player activity, set up after Host starts its servers. They cover
 * playback from the playlist with its title, genre and history record, playlist parsing, a play
 * pressed too early, the volume keys, and opening the share screen by button or swipe. They also
 * cover a timer broadcast that ends playback, and the exit dialog. The tests act through the play
 * button, whose tag is "0" while playing and "1" when stopped. They read results from views,
 * toasts, started intents and the audio manager's shadow.
 */
package com.belritra.dancemusic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void playsTheFirstPlaylistEntryWithItsTitleGenreAndStatusAndRecordsIt() throws Exception {
        // Background work is drained before play so the playlist is in place; the early-play test
        // below skips setup's later steps and gets an error instead.
        Host.finishBackgroundTasks();

        play();

        Host.waitFor("playing", () -> text(R.id.txt_status_radio_frag).equals(activity.getString(R.string.text_playing)));
        Host.waitFor("the title", () -> text(R.id.txt_title_radio).equals("Aurora Lane - Midnight Pulse"));
        assertEquals("Dance", text(R.id.txt_sub_title_radio));
        assertEquals(activity.getString(R.string.station_name), text(R.id.textViewFHTitle));
        assertEquals("0", button().getTag());
        activity.playerMetadata("StreamUrl", null);
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing must record the stream URL from the playlist as the only history entry. The
        // second click then stops playback, and the activity is the last listener to give up audio
        // focus.
        controller.pause();
        History history = new History(activity);
        history.read();
        assertEquals(1, history.size());
        assertEquals(Host.serverUrl("/stream"), history.getArrayAdapter().getItem(0));
        play();
        assertSame(activity, shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void thePlaylistsFirstLineIsSkippedAndOnlyLinesHoldingHttpAreKept() throws Exception {
        File playlist = File.createTempFile("playlist", ".pls");
        // The first line holds a URL but must be skipped, and the comment line has no http. That
        // leaves only the File1 line as a source for the stream, so reaching the playing state
        // shows the /missing URL was not used.
        Files.write(playlist.toPath(), ("#EXTM3U " + Host.serverUrl("/missing") + "\n# a comment\nFile1=" + Host.serverUrl("/stream") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        activity.getStreamingUrl(playlist.toURI().toString());
        Host.finishBackgroundTasks();

        play();

        Host.waitFor("playing", () -> text(R.id.txt_status_radio_frag).equals(activity.getString(R.string.text_playing)));
        activity.stop();
    }

    @Test
    public void playBeforeThePlaylistHasArrivedReportsTheError() throws Exception {
        // create() alone, without the rest of setup, leaves no playlist, so play must end in a
        // toast that starts with the error text.
        activity = Robolectric.buildActivity(PlayerActivity.class).create().get();
        play();

        Host.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_trying_to_play)));
    }

    @Test
    public void volumeKeysMoveTheBarAndTheVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar_radio_activity);
        // Starting from bar progress 4, volume up gives a music volume of 5. Volume down then
        // brings both the bar and the volume back to 4.
        bar.setProgress(4);

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, bar.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theShareButtonAndASwipeToTheLeftOpenShareActivityWithThePlayAndTimerState() {
        activity.findViewById(R.id.linearLayoutFHShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The defaults passed are the opposite of the expected values, so each extra must be
        // present: not playing, no timer, and 0 total seconds.
        assertFalse(share.getBooleanExtra("IsFMPlaying", true));
        assertFalse(share.getBooleanExtra("IsTimerLaunched", true));
        assertEquals(0, share.getLongExtra("TotalSecond", -1));

        View screen = activity.findViewById(R.id.activity_player);
        // A leftward swipe of 500 pixels, from x 600 to 100 at y 300, opens the share screen; the
        // same swipe to the right starts nothing.
        swipe(screen, 600, 100, 300);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        swipe(screen, 100, 600, 300);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTimerBroadcastThatEndsPlaybackStopsIt() {
        button().setTag("0");
        // The activity is paused first, so the timer receiver must still act after onPause. A
        // "00:00:00" tick with IsFMPlaying false resets the button tag to "1" and hides the
        // countdown.
        controller.pause();

        Intent tick = new Intent("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE")
                .putExtra("CountDownTimerValue", "00:00:00").putExtra("IsFMPlaying", false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", button().getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_timmer).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
    }

    /**
     * Sends a horizontal drag as a down event, one move at the midpoint 50 ms later and an up
     * after 100 ms, all at the same y.
     */
    static void swipe(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void play() {
        button().performClick();
    }

    private ImageButton button() {
        return (ImageButton) activity.findViewById(R.id.imgbtn_play);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
