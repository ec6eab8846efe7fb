/*
 * Robolectric tests of the pager activity: layout and orientation at launch, the no-internet
 * alert, the share page's rows and switches, the sleep timer and the exit dialog. Each test
 * launches a fresh activity and acts on page 1, the share page, through click(). It then checks
 * the effects on page 0 (the player page), on saved preferences, on started intents and on local
 * broadcasts collected by Host. setUp first clears the stored playing status, since it lives in
 * shared preferences that later tests would otherwise read.
 */
package com.belritra.dancemusic.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.belritra.dancemusic.Host;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.exoplayer.Constant;
import com.belritra.dancemusic.extra.Prefs;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.fragments.PlayeExoplayerFragment;
import com.belritra.dancemusic.fragments.ShareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerMainActivityTest {

    private PagerMainActivity activity;

    @Before
    public void setUp() {
        SharePref.getInstance(RuntimeEnvironment.getApplication()).setPlayingStatus(false);
    }

    private PagerMainActivity launch() {
        activity = Robolectric.buildActivity(PagerMainActivity.class).setup().get();
        return activity;
    }

    @Test
    public void launchShowsThePlayerPageThenTheSharePageInPortrait() {
        launch();

        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(2, activity.mViewPager.getAdapter().getCount());
        assertTrue(page(0) instanceof PlayeExoplayerFragment);
        assertTrue(page(1) instanceof ShareFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void aTvGetsLandscape() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode must be set before launch, because the requested orientation is already
        // fixed once setup returns: landscape on a television, portrait otherwise.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch().getRequestedOrientation());
    }

    @Test
    public void everyResumeOfflineShowsTheNoInternetAlert() {
        // Going offline before setup makes the alert appear during launch itself.
        Host.setOnline(false);
        org.robolectric.android.controller.ActivityController<PagerMainActivity> controller =
                Robolectric.buildActivity(PagerMainActivity.class).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.no_internet_message), shadowOf(first).getMessage());

        // The positive button only dismisses the alert and the activity keeps running. A later
        // pause and resume raises a new alert instead of reshowing the first.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
    }

    @Test
    public void sharePageRowsOpenMailShareAndWebPagesAndBackGoesToThePlayer() {
        launch();
        activity.mViewPager.setCurrentItem(1);

        // getNextStartedActivity takes each intent off Robolectric's queue, so every check below
        // sees only the intent started by its own click.
        click(R.id.relativeLayoutSTEmail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.support_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(R.id.relativeLayoutShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share row starts a chooser. The real share intent is its EXTRA_INTENT, whose text is
        // the share link followed by the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_link) + "com.belritra.dancemusic", share.getStringExtra(Intent.EXTRA_TEXT));

        assertWebPage(R.id.relativeLayoutSTWebsite, R.string.app_name, R.string.web_url_link);
        assertWebPage(R.id.relativeLayoutSTFacebook, R.string.txt_Facebook, R.string.facebook_url_link);
        assertWebPage(R.id.relativeLayoutSTInstagram, R.string.txt_Instagram, R.string.instagram_url_link);
        assertWebPage(R.id.relativeLayoutSTTwitter, R.string.txt_Twitter, R.string.twitter_url_link);

        // The back row on the share page turns the pager back to item 0, the player page.
        click(R.id.linearLayoutFHBack);
        assertEquals(0, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void theSwitchesStoreTheirSettings() {
        launch();
        Switch ads = (Switch) page(1).getView().findViewById(R.id.sw_onoff);
        Switch metadata = (Switch) page(1).getView().findViewById(R.id.swmusicenable);

        ads.setChecked(false);
        metadata.setChecked(false);

        // The defaults passed are the opposite of the expected values, so these checks fail unless
        // each switch wrote its key: the ads switch stores "enable" and the metadata switch stores
        // "metaenable". Turning metadata back on must then store true.
        assertFalse(Prefs.getValueBoolen(activity, "enable", true));
        assertFalse(Prefs.getValueBoolen(activity, "metaenable", true));
        metadata.setChecked(true);
        assertTrue(Prefs.getValueBoolen(activity, "metaenable", false));
    }

    @Test
    public void offlineShareOptionsShowTheNoInternetAlertAndOpenNothing() {
        launch();
        // Connectivity is dropped only after launch, so the alert checked here comes from the
        // click and not from the launch.
        Host.setOnline(false);

        click(R.id.relativeLayoutSTWebsite);

        assertEquals(activity.getString(R.string.no_internet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTimerNeedsPlayback() {
        launch();

        click(R.id.relativeLayoutSTTimer);

        // setUp left the playing status false, so the timer row only shows a toast and opens no
        // picker.
        assertEquals(activity.getString(R.string.timer_set_before_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSleepTimerCountsDownOnThePlayerPageAndStopsPlaybackAtTheEnd() {
        launch();
        // Playback is simulated by the stored playing status plus a "0" tag on the play button;
        // nothing is streaming.
        SharePref.getInstance(activity).setPlayingStatus(true);
        View playButton = page(0).getView().findViewById(R.id.imgbtn_play);
        playButton.setTag("0");
        TextView countdown = (TextView) page(0).getView().findViewById(R.id.txt_timmer);
        // From here on the list gathers what is sent on the player's broadcast action, so the end
        // of the test can look for STOP in it.
        List<String> playerCommands = Host.localBroadcasts(Constant.BROADCASTNAME);

        click(R.id.relativeLayoutSTTimer);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Set with both pickers at zero leaves the dialog open. With 1 hour and 2 minutes the
        // countdown starts at "01:02:00", and one second of looper time later it reads "01:01:59".
        picker.findViewById(R.id.btnSet_dialog).performClick();
        assertTrue("0:00 is ignored", picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.numberPicker1_hours)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2_min)).setValue(2);
        picker.findViewById(R.id.btnSet_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picker.isShowing());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("01:02:00", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:01:59", countdown.getText().toString());

        // With a timer running, the same row opens a dialog titled txt_Timer. Cancel closes it
        // without halting the count: ten ticks are broadcast over the next ten seconds, one per
        // second.
        click(R.id.relativeLayoutSTTimer);
        Dialog running = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.txt_Timer), ((TextView) running.findViewById(R.id.textView_datepicker_title)).getText().toString());
        running.findViewById(R.id.btnCancel_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ticks = Host.localBroadcasts("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(10, ticks.size());

        // Two hours is longer than the 1:01:49 still left after the 1 and 10 seconds already run,
        // so the timer has ended by then. The countdown is hidden, the button tag is "1" and STOP
        // was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals("1", playButton.getTag());
        assertTrue(playerCommands.contains(Constant.STOP));
    }

    @Test
    public void exitAsksAndYesClearsThePlayingStatusStopsTheServiceAndFinishes() {
        launch();
        SharePref.getInstance(activity).setPlayingStatus(true);
        List<String> playerCommands = Host.localBroadcasts(Constant.BROADCASTNAME);

        // Back opens the exit dialog, and its negative button leaves the activity running.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Yes must clear the stored playing status, send exactly one player command that is
        // neither PLAY nor STOP, and finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SharePref.getInstance(activity).getPlayingStatus());
        assertEquals(1, playerCommands.size());
        assertFalse(Constant.PLAY.equalsIgnoreCase(playerCommands.get(0)) || Constant.STOP.equalsIgnoreCase(playerCommands.get(0)));
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks a share-page row and checks that it started WebActivity with the given title and link
     * strings in the HeadetTitle and LinkURL extras.
     */
    private void assertWebPage(int row, int title, int link) {
        click(row);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(title), web.getStringExtra("HeadetTitle"));
        assertEquals(activity.getString(link), web.getStringExtra("LinkURL"));
    }

    /**
     * Every click goes to a view on page 1, the share page, whichever page the pager currently
     * shows.
     */
    private void click(int id) {
        page(1).getView().findViewById(id).performClick();
    }

    /**
     * Reaches the fragment for a pager position through the adapter's instantiateItem.
     */
    private Fragment page(int position) {
        return (Fragment) activity.mViewPager.getAdapter().instantiateItem(activity.mViewPager, position);
    }

}
