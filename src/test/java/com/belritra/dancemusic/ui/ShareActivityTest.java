/*
 * Robolectric tests for ShareActivity. Each test starts the activity through launch, with the
 * playback flag, the timer flag and the remaining time as intent extras. It then clicks a row and
 * checks what follows: the dialog, toast, alert or started intent, or that the activity finishes.
 * Dialog, toast and alert checks read Robolectric's latest-shown records, so each assertion has to
 * come after the click that produced it. Where a click or a broadcast leads to posted work, the
 * main looper is idled first so that work has run. The first test also calls Host.startServers and
 * keeps a PlayerActivity alive to see the timer reach it, and one test calls
 * Host.setOnline(false).
 */
package com.belritra.dancemusic.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * TotalSecond carries milliseconds, as the expectations below show: 90000 is expected to read
     * 00:01:30, and 42000 is paired with 00:00:42.
     */
    private ShareActivity launch(boolean playing, boolean timerLaunched, long totalSecond) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("IsFMPlaying", playing)
                .putExtra("IsTimerLaunched", timerLaunched)
                .putExtra("TotalSecond", totalSecond);
        // setup() takes the activity through create, start, resume and visible, so its rows are
        // laid out and accept performClick at once.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void theTimerRowSetsATimerWhoseTicksReachThePlayer() {
        Host.startServers();
        // The player is built and then paused, the state an activity is in while another is in
        // front. Its countdown view is read at the end to see the timer's tick arrive there.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        player.pause();
        ShareActivity activity = launch(true, false, 0);

        activity.findViewById(R.id.relativeLayoutSTTimer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker2_min)).setValue(1);
        picker.findViewById(R.id.btnSet_dialog).performClick();
        // Runs the main looper's pending work, so the timer's first tick has reached the player
        // before its view is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView countdown = (TextView) player.get().findViewById(R.id.txt_timmer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("00:01:00", countdown.getText().toString());
    }

    @Test
    public void aRunningTimerOpensTheCountdown() {
        // Launched with the timer already running and 90000 ms left, so the row opens the
        // countdown dialog rather than the picker.
        ShareActivity activity = launch(true, true, 90000);

        activity.findViewById(R.id.relativeLayoutSTTimer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog countdown = ShadowDialog.getLatestDialog();
        String left = ((TextView) countdown.findViewById(R.id.txt_hours_cancel)).getText().toString();
        // The regex accepts 00:01:29 as well as 00:01:30 in case a second passes before the text
        // is read. left doubles as the assertion message, so a failure shows the actual text.
        assertTrue(left, left.matches("00:01:(29|30)"));
    }

    @Test
    public void aTimerTickFromElsewhereMakesTheRowOpenTheCountdown() {
        ShareActivity activity = launch(true, false, 0);
        // The activity is launched with no timer running and learns of one only from this
        // TIMER_RESPONSE broadcast. After it, the row has to open the countdown, not the picker.
        Intent tick = new Intent(ShareActivity.TIMER_RESPONSE).putExtra("CountDownTimerValue", "00:00:42")
                .putExtra("IsFMPlaying", true).putExtra("IsTimerLaunched", true).putExtra("TotalSecond", 42000L);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.relativeLayoutSTTimer).performClick();

        // txt_hours_cancel is the view the countdown test reads, so finding it in the latest
        // dialog shows that the countdown dialog opened.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_hours_cancel) != null);
    }

    @Test
    public void withoutPlaybackThePickerAsksToStartFirst() {
        ShareActivity activity = launch(false, false, 0);

        activity.findViewById(R.id.relativeLayoutSTTimer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker2_min)).setValue(1);
        picker.findViewById(R.id.btnSet_dialog).performClick();

        assertEquals(activity.getString(R.string.timer_set_before_message), ShadowToast.getTextOfLatestToast());
        // Pressing set without playback shows the toast but leaves the picker open rather than
        // dismissing it.
        assertTrue(picker.isShowing());
    }

    @Test
    public void theOtherRowsOpenWhatTheSharePageOpens() {
        ShareActivity activity = launch(true, false, 0);

        activity.findViewById(R.id.relativeLayoutSTEmail).performClick();
        // getNextStartedActivity hands out started intents in order and removes each one, so the
        // next call returns the Instagram row's intent.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.relativeLayoutSTInstagram).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.instagram_url_link), web.getStringExtra("LinkURL"));
    }

    @Test
    public void offlineTheRowsShowTheNoInternetAlert() {
        ShareActivity activity = launch(true, false, 0);
        Host.setOnline(false);

        activity.findViewById(R.id.relativeLayoutShare).performClick();

        assertEquals(activity.getString(R.string.no_internet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // When the alert shows, no activity may have been started as well.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void backOrASwipeToTheRightBelowTheRowsCloses() {
        ShareActivity activity = launch(false, false, 0);
        activity.findViewById(R.id.linearLayoutFHBack).performClick();
        assertTrue(activity.isFinishing());

        // A second activity is launched because the first one is already finishing.
        ShareActivity swiped = launch(false, false, 0);
        PlayerActivityTest.swipe(swiped.findViewById(R.id.content_share), 100, 600, 650);
        assertTrue(swiped.isFinishing());
    }
}
