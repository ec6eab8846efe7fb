/*
 * Main screen: hosts the pager fragments, loads an interstitial ad, and routes the option rows to
 * either a sleep-timer dialog or share, email and web-page screens. The sleep timer is a
 * CountDownTimer that sends the remaining time in a local broadcast each second. Timer state lives
 * in counterIsLaunched and mTotalSec, which the picker dialog, the countdown dialog and every
 * running timer read and write. Playing status is always read from SharePref rather than kept
 * here. generateNotification builds the playback notification, and its play button starts
 * BumpMusicService, which rebroadcasts the tap.
 */
package com.belritra.dancemusic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.adapter.RadioFragmentPagerAdapter;
import com.belritra.dancemusic.exoplayer.Constant;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.extra.PermissionHelper;
import com.belritra.dancemusic.extra.PermissionUtils;
import com.belritra.dancemusic.extra.Prefs;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.extra.ValidationUtil;
import com.belritra.dancemusic.fragments.PlayerFragment;
import com.belritra.dancemusic.task.BumpMusicService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class PagerMainActivity extends AppCompatActivity {

    /**
     * The adapter that provides the fragments for the pager sections.
     */
    private RadioFragmentPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager mViewPager;
    IntentFilter intentFilter;
    private IntentFilter mIntentFilter;

    public boolean mplaying = false;
    /**
     * True from the first tick (or from the moment Set is pressed) until onFinish; onShareClick1
     * uses it to choose between the countdown dialog and the picker dialog.
     */
    public boolean counterIsLaunched = false;
    /**
     * Holds milliseconds despite its name: first the chosen length, then the remaining time
     * written on every tick, e.g. 1 h 30 min gives 5,400,000.
     */
    public long mTotalSec = 0;

    Context mContext;
    private InterstitialAd mInterstitialAd;
    public static boolean adEnable = true;
    public static boolean metadataEnable = true;

    /**
     * Reads the persisted flag on every call, so it reflects the last write to SharePref, such as
     * the false written on exit.
     */
    private boolean isPlaying() {
        return SharePref.getInstance(this).getPlayingStatus();
    }
    /**
     * Its SHOW_AD flag gates both starting the interstitial load and showing the ad once it has
     * loaded.
     */
    public ManageUtils manageUtils;
    public Prefs myPrefs1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagger_main);

        mContext = getApplicationContext();

        // Orientation is locked to landscape on a television UI mode and to portrait everywhere
        // else.
        if (isRunningInTv()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Create the adapter that will return a fragment for each section.
        mSectionsPagerAdapter = new RadioFragmentPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        manageUtils = new ManageUtils();
        // The ads SDK is initialized before the interstitial is created and given its unit id, so
        // the load below runs against an initialized SDK.
        MobileAds.initialize(this, getString(R.string.banner_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        // Only starts the load; the ad is actually displayed by onAdLoaded in the listener below.
        if (manageUtils.SHOW_AD) {
            showInterstitial();
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            // Once the ad loads, it is shown; no other load is started.
            @Override
            public void onAdLoaded() {
                // SHOW_AD is checked again here, so a load that completes after the flag is
                // cleared is not displayed.
                if (manageUtils.SHOW_AD) {
                    mInterstitialAd.show();

                }
            }
        });

        PlayerFragment.newInstance();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Registration here pairs with stopPlayback, which unregisters the same receiver object.
     */
    private void startPlayback() {
        // Register the playback action to a broadcast receiver.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(myNoisyAudioStreamReceiver, filter);
    }

    /**
     * The system sends ACTION_AUDIO_BECOMING_NOISY when audio output is about to move back to the
     * device speaker, for example when headphones are unplugged.
     */
    BroadcastReceiver myNoisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // no action taken when the audio becomes noisy
            }
        }
    };

    /**
     * Each call builds a fresh request that registers one test device, then starts an asynchronous
     * load; display is driven by onAdLoaded once the load completes.
     */
    private void showInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("709ABB1113845A42C2206570A6E2E7B4")
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.show();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is forwarded, and only once checkPermission has created the helper;
        // every other result goes only to the base class.
        if (requestCode == 1) {
            if (permissionHelper != null)
                permissionHelper.onResuleRequestPermission(requestCode, permissions, grantResults);
        }
    }

    PermissionHelper permissionHelper;

    /**
     * Each call replaces any earlier helper. The callbacks only log, and the user's answer comes
     * back through onRequestPermissionsResult.
     */
    public void checkPermission() {

        Log.e("Checking Permission", "in checkPermission ");

        permissionHelper = new PermissionHelper(new PermissionUtils.PermissionResultCallback() {
            @Override
            public void PermissionGranted(int request_code) {
                Log.e("PermissionGranted", "PermissionGranted");
            }

            @Override
            public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
                Log.e("PartialPerGranted", "PartialPermissionGranted");
            }

            @Override
            public void PermissionDenied(int request_code) {
                Log.e("PermissionDenied", "PermissionDenied");
            }

            @Override
            public void NeverAskAgain(int request_code) {
                Log.e("NeverAskAgain", "NeverAskAgain");
            }
        }, PagerMainActivity.this);
        permissionHelper.checkPermission();

    }

    @Override
    public void onBackPressed() {

        // Exit needs confirmation; "No" has no listener, so it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.exit_msg));
        builder.setPositiveButton(" Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                // The stored status is cleared before the local broadcast is sent, so anything
                // that reads SharePref in response already sees "not playing".
                SharePref.getInstance(getApplicationContext()).setPlayingStatus(false);
                Intent broadcast = new Intent(Constant.BROADCASTNAME);
                broadcast
                        .putExtra(Constant.DATA,
                                "Heloo");
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(broadcast);

                // Finishes this activity together with the activities below it in the task that
                // share its affinity.
                finishAffinity();
            }
        });
        builder.setNegativeButton(" No ", null);

        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the no-network alert reappears each time the
        // screen resumes offline.
        if (!ValidationUtil.isNetworkAvailable(this)) {
            ValidationUtil.showNoInternetAlertWithoutClose(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void stopPlayback() {
        mContext.unregisterReceiver(myNoisyAudioStreamReceiver);
    }

    /**
     * Every row needs a network connection. The timer row shows a toast when nothing is playing,
     * the countdown dialog while a timer runs, and the time picker otherwise; any other row is
     * passed on to openShareOption.
     */
    public void onShareClick1(View view) {
        if (ValidationUtil.isNetworkAvailable(this)) {
            switch (view.getId()) {
                case R.id.relativeLayoutSTTimer:
                    if (isPlaying()) {
                        if (counterIsLaunched)
                            showTimerCountDownAlert(getResources().getString(R.string.txt_Timer));
                        else
                            showAppTimeAlert(getResources().getString(R.string.set_time_txt));
                    } else
                        Toast.makeText(this, getResources().getString(R.string.timer_set_before_message), Toast.LENGTH_SHORT).show();

                    break;

                default:
                    openShareOption(this, view);
            }
        } else {
            ValidationUtil.showNoInternetAlert(this, this);
        }
    }

    /**
     * Opens the option rows other than the timer; ShareActivity's rows come here too.
     */
    static void openShareOption(Activity activity, View view) {
        // Views whose ids match no case are ignored.
        switch (view.getId()) {

            case R.id.relativeLayoutSTEmail:

                // EXTRA_EMAIL expects a String array, hence the one-element recipient array.
                String[] TO = {activity.getString(R.string.support_mail)};

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:" + TO));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

                // When no installed app handles ACTION_SEND, the exception is swallowed and the
                // tap does nothing.
                try {
                    activity.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;

            case R.id.relativeLayoutShare:

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the share_link resource with this app's package name
                // appended.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_link) + activity.getPackageName());
                // The chooser is forced, so the user picks a target app on every share.
                activity.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                break;

            case R.id.relativeLayoutSTWebsite:

                // This case and the three below differ only in the title and URL resources they
                // pass to WebActivity under "HeadetTitle" and "LinkURL".
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("HeadetTitle", activity.getResources().getString(R.string.app_name));
                intent.putExtra("LinkURL", activity.getResources().getString(R.string.web_url_link));
                activity.startActivity(intent);
                break;

            case R.id.relativeLayoutSTFacebook:

                Intent intentFB = new Intent(activity, WebActivity.class);
                intentFB.putExtra("HeadetTitle", activity.getResources().getString(R.string.txt_Facebook));
                intentFB.putExtra("LinkURL", activity.getResources().getString(R.string.facebook_url_link));
                activity.startActivity(intentFB);
                break;

            case R.id.relativeLayoutSTInstagram:

                Intent intentInsta = new Intent(activity, WebActivity.class);
                intentInsta.putExtra("HeadetTitle", activity.getResources().getString(R.string.txt_Instagram));
                intentInsta.putExtra("LinkURL", activity.getResources().getString(R.string.instagram_url_link));
                activity.startActivity(intentInsta);
                break;

            case R.id.relativeLayoutSTTwitter:

                Intent intentTwitter = new Intent(activity, WebActivity.class);
                intentTwitter.putExtra("HeadetTitle", activity.getResources().getString(R.string.txt_Twitter));
                intentTwitter.putExtra("LinkURL", activity.getResources().getString(R.string.twitter_url_link));
                activity.startActivity(intentTwitter);
                break;
        }
    }

    /**
     * Shows the time left, using a second countdown that starts from mTotalSec and ends with the
     * dialog; the first timer keeps running too, and both write mTotalSec.
     */
    private void showTimerCountDownAlert(String title) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                PagerMainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_timer_dialog, null);

        builder.setView(dialogView);

        TextView tvAlertTitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);

        tvAlertTitle.setText(title);

        // Stored in the field so that a timer started later from the picker dialog writes to the
        // view of the most recently shown countdown dialog.
        txt_timer = (TextView) dialogView.findViewById(R.id.txt_hours_cancel);

        // Starts from the latest remaining time, e.g. 754,000 ms left shows "00:12:34" on the
        // first tick.
        final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(mTotalSec, 1000, txt_timer);

        myCountDownTimer.start();

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        cancelButton.setText(getResources().getString(R.string.txt_Cancel).toUpperCase());

        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dismiss listener covers the cancel button as well as back and outside touches, and
        // it stops only this display timer.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myCountDownTimer.cancel();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
    }

    /**
     * Null until a countdown dialog has been shown; after that it keeps the last dialog's view,
     * even once that dialog is dismissed.
     */
    TextView txt_timer;

    /**
     * Inner class, so its callbacks write the activity's counterIsLaunched and mTotalSec fields
     * and broadcast the TIMER_COUNT_RESPONSE action locally.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tvTimer) {
            super(millisInFuture, countDownInterval);
            // mTvTimmer is a field of the activity, not of the timer, so each new timer replaces
            // the view that every running timer writes to.
            mTvTimmer = tvTimer;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counterIsLaunched = true;
            Intent mIntent = new Intent("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE");

            // Saving the remaining time lets a countdown dialog opened later start where this
            // timer is now.
            mTotalSec = millisUntilFinished;
            // Hours, minutes left after whole hours, and seconds left after whole minutes, e.g.
            // 5,025,000 ms is 5025 s: 1 h, 83 − 60 = 23 min, 5025 − 4980 = 45 s, giving
            // "01:23:45".
            String timeCounter = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            mIntent.putExtra("CountDownTimerValue", timeCounter);
            // Playing status is re-read from SharePref on every tick.
            mIntent.putExtra("IsFMPlaying", isPlaying());
            mIntent.putExtra("IsTimerLaunched", counterIsLaunched);
            mIntent.putExtra("TotalSecond", mTotalSec);

            if (mTvTimmer != null)
                mTvTimmer.setText(timeCounter);

            // A local broadcast is delivered only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(PagerMainActivity.this).sendBroadcast(mIntent);
        }

        @Override
        public void onFinish() {

            // Resetting the flag makes the next tap on the timer row open the picker again.
            counterIsLaunched = false;

            Intent mIntent = new Intent("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE");
            if (mTvTimmer != null)
                mTvTimmer.setText("00:00:00");

            mIntent.putExtra("CountDownTimerValue", "00:00:00");
            // The finish broadcast always reports not playing, whatever SharePref holds.
            mIntent.putExtra("IsFMPlaying", false);
            mIntent.putExtra("IsTimerLaunched", counterIsLaunched);
            // mTotalSec is not reset here, so this carries the value written by the last tick.
            mIntent.putExtra("TotalSecond", mTotalSec);
            LocalBroadcastManager.getInstance(PagerMainActivity.this).sendBroadcast(mIntent);
        }
    }


    TextView mTvTimmer = null;

    private void showAppTimeAlert(final String title) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                PagerMainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_date_dialog,
                null);
        builder.setView(dialogView);

        // The pickers bound the choice to 0–23 hours and 0–59 minutes.
        final NumberPicker numberPicker1_hours = (NumberPicker) dialogView.findViewById(R.id.numberPicker1_hours);
        numberPicker1_hours.setMaxValue(23);
        numberPicker1_hours.setMinValue(0);

        final NumberPicker numberPicker2_min = (NumberPicker) dialogView.findViewById(R.id.numberPicker2_min);
        numberPicker2_min.setMaxValue(59);
        numberPicker2_min.setMinValue(0);

        int mAccentColor = ContextCompat.getColor(PagerMainActivity.this, R.color.colorAccent);

        // The picker dividers are tinted with the accent color through reflection.
        setDividerColor(numberPicker1_hours, mAccentColor);
        setDividerColor(numberPicker2_min, mAccentColor);
        TextView tvAlertTitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);

        tvAlertTitle.setText(title);

        TextView okButton = (TextView) dialogView.findViewById(R.id.btnSet_dialog);
        okButton.setText(getResources().getString(R.string.txt_SET).toUpperCase());

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        cancelButton.setText(getResources().getString(R.string.txt_Cancel).toUpperCase());

        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Set with both pickers at zero, or while nothing is playing, leaves the dialog open; any
        // exception is swallowed.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    long total_seconds = 0;

                    int selectedHours = numberPicker1_hours.getValue();

                    // Int arithmetic cannot overflow here: the largest value is 23 × 3600 =
                    // 82,800.
                    long totalSeconds_hours = selectedHours * 60 * 60;

                    int selectedMinutes = numberPicker2_min.getValue();

                    long totalSeconds_min = selectedMinutes * 60;

                    if (isPlaying()) {
                        if ((totalSeconds_min != 0 || totalSeconds_hours != 0)) {
                            total_seconds = totalSeconds_hours + totalSeconds_min;

                            // Converted to milliseconds for CountDownTimer, e.g. 1 h 30 min gives
                            // 5400 s and then 5,400,000 ms.
                            total_seconds = total_seconds * 1000L;

                            Log.v("TAG", "total_seconds :" + total_seconds);

                            mTotalSec = total_seconds;
                            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(mTotalSec, 1000, txt_timer);
                            myCountDownTimer.start();
                            // Set right away rather than on the first tick, so a tap that comes
                            // before that tick already opens the countdown dialog.
                            counterIsLaunched = true;
                            alertDialog.dismiss();
                        }
                    } else
                        Toast.makeText(PagerMainActivity.this, getResources().getString(R.string.timer_set_before_message), Toast.LENGTH_SHORT).show();


                } catch (Exception e) {
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
    }

    public RemoteViews remoteView = null;
    public Notification notification = null;
    private Vector<AlertDialog> dialogs = new Vector<AlertDialog>();
    public NotificationManager notificationManager = null;

    /**
     * Builds the custom notification view: app name as title, the given bitmap or else the
     * launcher icon, and the song name only when it is non-empty. The play button shows a stop
     * icon while playing and a play icon otherwise. Tapping the body reopens this activity.
     */
    public void generateNotification(String songName, boolean isPlaying, Bitmap bitmap, boolean actionFromNotification) {

        remoteView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        remoteView.setTextViewText(R.id.title, getString(R.string.app_name));
        if (bitmap != null)
            remoteView.setImageViewBitmap(R.id.iv_icon, bitmap);
        else
            remoteView.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);


        if (songName != null && !songName.equals("")) {
            remoteView.setTextViewText(R.id.song_name, songName);
            remoteView.setTextColor(R.id.song_name, Color.WHITE);
        }


        Intent notificationIntent = new Intent(this, PagerMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity
                (this, 0, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        // Wires the play button to start BumpMusicService, which turns the tap into a broadcast.
        setListeners(remoteView, actionFromNotification);
        int btnResId = isPlaying ? R.drawable.ic_stop : R.drawable.ic_play;
        remoteView.setImageViewResource(R.id.btn_play, btnResId);
        // Android 8.0 and later need a notification channel; re-creating channel "2" on each call
        // is allowed and keeps it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("2", "YesStream", importance);
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("no sound");
            // This local variable shadows the field, so on this branch the notificationManager
            // field is not assigned.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this)
                    .setContent(remoteView)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("2")
                    .build();

            // Posting under id 2 on either branch replaces the previous notification instead of
            // adding a new one.
            notificationManager.notify(2, notification);

        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(remoteView)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)          //Set property of notification
                    .build();

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(2, notification);
        }
    }

    public void getNotificationAction() {
        Log.e("call", "getNotificationAction");
        String serviceString = null;
        // Reads the "DO" extra of the intent that launched this activity; "start" and
        // "stopNotification" are only logged, and other values do nothing.
        if (getIntent().hasExtra("DO")) {
            serviceString = (String) getIntent().getExtras().get
                    ("DO");
            if (serviceString.equals("start")) {
                Log.i("NotificationReturnSlot", "start");
            } else if (serviceString.equals("stopNotification")) {
                Log.i("NotificationReturnSlot", "stopNotification");
            }
        }
    }

    public PendingIntent setListeners(RemoteViews view, boolean actionFromNotification) {
        Intent playbackServiceIntent = new Intent(this, BumpMusicService.class);
        playbackServiceIntent.setAction(BumpMusicService.ACTION_PLAY_PAUSE_BTN_FROM_NOTIFICATION);
        // Request code 0 with no flags means repeated calls reuse the matching existing
        // PendingIntent.
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, playbackServiceIntent, 0);
        view.setOnClickPendingIntent(R.id.btn_play, pendingNextIntent);

        return pendingNextIntent;
    }


    /**
     * Searches NumberPicker's declared fields for the internal mSelectionDivider and replaces it
     * with a solid ColorDrawable. If no field has that name, the picker keeps its default divider.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }
    }

    public static final String TAG = "DeviceTypeRuntimeCheck";

    private boolean isRunningInTv() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // A television UI mode is taken to mean the app is running on a TV device.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d(TAG, "Running on a TV Device");
            return true;
        } else {
            Log.d(TAG, "Running on a non-TV Device");
            return false;
        }
    }

    /**
     * Returns true when the app is subject to battery optimization; below Android 6.0 the check
     * does not exist, so it returns false.
     */
    private boolean checkBatteryMode() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        String packageName = getPackageName();
        boolean isIgnoringOptimizations = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        }

        return !isIgnoringOptimizations;
    }


    public static final int DIALOG_ALERT = 1;

}
