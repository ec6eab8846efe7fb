/*
 * Runs the share screen and a countdown timer. onCreate reads the playback flag, timer flag and
 * remaining time from the launching intent, then builds the header, banner ad and swipe-to-close
 * listener. The timer row opens an hour/minute picker when no countdown runs, or a dialog showing
 * the running one; other rows go to PagerMainActivity.openShareOption. Each MyCountDownTimer tick
 * stores the remaining time in shared fields and broadcasts it on TIMER_RESPONSE through
 * LocalBroadcastManager. The receiver, registered only between onResume and onPause, copies those
 * values back into the fields and the timer text.
 */
package com.belritra.dancemusic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.SwipeDetector;
import com.belritra.dancemusic.extra.ValidationUtil;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class ShareActivity extends AppCompatActivity {
    private String MODULE = ShareActivity.class.getSimpleName();
    private String TAG = "";
    private LinearLayout mBackLayout, mShareLayout;
    private TextView mHeaderTitleView;
    private Context mContext;
    private TextView txt_timer;
    /**
     * mplaying decides whether the Set button may start a countdown; counterIsLaunched picks which
     * dialog the timer row opens. Both are written from the launching intent, the receiver and the
     * running timer.
     */
    private boolean mplaying, counterIsLaunched;
    /**
     * Time in milliseconds that the next MyCountDownTimer counts down from. The Set button stores
     * the picked duration here and every tick overwrites it with the time still left, so reopening
     * the countdown dialog resumes from the last tick.
     */
    private long mTotalSec = 0;
    /**
     * Shared by every MyCountDownTimer instance: each constructor overwrites it, so all running
     * timers write to the view passed to the newest one.
     */
    private TextView mTvTimmer = null;
    private LinearLayout mLLShareLayout = null;
    /**
     * One action string serves both for the broadcasts the timer sends and for the filter this
     * activity's receiver listens with.
     */
    public static final String TIMER_RESPONSE = "com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE";
    private IntentFilter receiveFilter;
    /**
     * Receives the TIMER_RESPONSE broadcasts, including those sent by this activity's own timer,
     * and mirrors their extras into the fields.
     */
    private BroadcastReceiver timerHandlerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver() {...}.onReceive()");
            String countDownCloseValue = intent.getStringExtra("CountDownTimerValue");
            mplaying = intent.getBooleanExtra("IsFMPlaying", false);
            counterIsLaunched = intent.getBooleanExtra("IsTimerLaunched", false);
            // txt_timer stays null until showTimerCountDownAlert has run, so broadcasts received
            // before that only change the two flags.
            if (txt_timer != null) {
                txt_timer.setText(countDownCloseValue);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_id));
        // Missing extras mean not playing, no timer running and zero time left.
        mplaying = getIntent().getBooleanExtra("IsFMPlaying", false);
        counterIsLaunched = getIntent().getBooleanExtra("IsTimerLaunched", false);
        Log.e("counterIsLaunched", "share==" + counterIsLaunched);
        mTotalSec = getIntent().getLongExtra("TotalSecond", 0);
        mContext = this;
        // timerHandlerReceiver listens with this filter while the screen is in front.
        receiveFilter = new IntentFilter(TIMER_RESPONSE);
        // The order matters: mContext must be set before initHeaderUI reads resources through it,
        // and initHeaderUI must assign mLLShareLayout before setListener hands that layout to
        // SwipeDetector.
        initHeaderUI();
        initAdvUI();
        setListener();
    }


    private void initAdvUI() {
        // Loads a default AdRequest into the layout's banner; MobileAds was initialised in
        // onCreate with the banner_id string.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /*closes the screen on a left-to-right swipe*/
    private void setListener() {
        // Swipes are detected on the content_share layout found in initHeaderUI; every other swipe
        // direction is ignored.
        SwipeDetector detector = new SwipeDetector(mLLShareLayout);
        detector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum SwipeType) {
                if (SwipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    Log.e("calllswipe", "call");
                    ShareActivity.this.finish();
                }
            }
        });
    }


    /**
     * The option rows' click handler (android:onClick in activity_share). The timer row opens this
     * screen's own dialogs; the other rows open what the main screen's share page opens.
     */
    public void onShareClick1(View view) {
        // Without a network, every row, including the timer row, only shows the no-internet alert.
        if (ValidationUtil.isNetworkAvailable(this)) {
            if (view.getId() == R.id.relativeLayoutSTTimer) {
                // A running countdown shows its remaining time; otherwise the user picks a new
                // duration.
                if (counterIsLaunched)
                    showTimerCountDownAlert(getResources().getString(R.string.txt_Timer));
                else
                    showAppTimeAlert(getResources().getString(R.string.set_time_txt));
            } else {
                PagerMainActivity.openShareOption(this, view);
            }
        } else {
            ValidationUtil.showNoInternetAlert(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause, so broadcasts sent while the
        // screen is paused are not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerHandlerReceiver, receiveFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerHandlerReceiver);
    }


    private void initHeaderUI() {
        mBackLayout = (LinearLayout) findViewById(R.id.linearLayoutFHBack);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        mHeaderTitleView = (TextView) findViewById(R.id.textViewFHTitle);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.title_activity_share));
        mLLShareLayout = (LinearLayout) findViewById(R.id.content_share);

        mShareLayout = (LinearLayout) findViewById(R.id.linearLayoutFHShare);
        // INVISIBLE rather than GONE, so the header keeps the space of the share button.
        mShareLayout.setVisibility(View.INVISIBLE);

    }

    ///code for display dialog with timepicker
    private void showAppTimeAlert(String dialogTitle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the window it is shown in.
        final View dialogView = inflater.inflate(R.layout.custom_date_dialog, null);
        dialogBuilder.setView(dialogView);

        final NumberPicker numberPicker1_hours = (NumberPicker) dialogView.findViewById(R.id.numberPicker1_hours);
        // Hours range from 0 to 23 and minutes from 0 to 59, so the longest countdown is 23 h 59
        // min.
        numberPicker1_hours.setMaxValue(23);
        numberPicker1_hours.setMinValue(0);

        final NumberPicker numberPicker2_min = (NumberPicker) dialogView.findViewById(R.id.numberPicker2_min);
        numberPicker2_min.setMaxValue(59);
        numberPicker2_min.setMinValue(0);

        //to change number picker divider
        setDividerColor(numberPicker1_hours, ContextCompat.getColor(mContext, R.color.colorAccent));
        setDividerColor(numberPicker2_min, ContextCompat.getColor(mContext, R.color.colorAccent));

        TextView textViewAlertTitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);
        textViewAlertTitle.setText(dialogTitle);

        final TextView mBtnSet = (TextView) dialogView.findViewById(R.id.btnSet_dialog);
        mBtnSet.setText(mContext.getResources().getString(R.string.txt_SET).toUpperCase());
        TextView mBtnCancel = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        mBtnCancel.setText(mContext.getResources().getString(R.string.txt_Cancel).toUpperCase());
        // The dialog is shown before the button listeners are attached; the listeners capture it
        // so they can dismiss it.
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        mBtnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                TAG = "showExpireDatePicker";
                Log.d(MODULE, TAG + " called.");

                try {
                    // The picked values are turned into seconds; for example, 1 hour and 30
                    // minutes give 3600 and 1800.
                    long hour = numberPicker1_hours.getValue() * 60 * 60;
                    long minute = numberPicker2_min.getValue() * 60;

                    // Nothing starts unless audio is reported playing; otherwise a toast explains
                    // why and the dialog stays open.
                    if (mplaying) {
                        //condition for prevent onclick diologbox if time not set in number picker for 0 hour and 0 minute
                        if (!(minute == 0 && hour == 0)) {
                            // Seconds become milliseconds for CountDownTimer: (3600 + 1800) * 1000
                            // = 5,400,000.
                            long total_seconds = (hour + minute) * 1000;
                            Log.v(TAG, "total_seconds :" + total_seconds);
                            mTotalSec = total_seconds;

                            // Ticks every 1000 ms. txt_timer may still be null here, and then the
                            // timer only broadcasts until a countdown dialog assigns a view.
                            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(mTotalSec, 1000, txt_timer);
                            myCountDownTimer.start();
                            // Set right away so that the next tap on the timer row opens the
                            // countdown dialog even before the first tick.
                            counterIsLaunched = true;
                            alertDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ShareActivity.this,
                                ShareActivity.this.getResources().getString(R.string.timer_set_before_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(MODULE, TAG + ", Exception occurs " + e);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    // to change color of number picker divider color
    private void setDividerColor(NumberPicker picker, int color) {

        // Reaches NumberPicker's private divider drawable through reflection; if no field of that
        // name exists, the picker keeps its default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // Needed because the field is private; setting it replaces the drawable used to
                // draw the selection lines.
                pf.setAccessible(true);
                try {
                    Drawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the matching field, whether or not setting it succeeded.
                break;
            }
        }
    }


    //code for shown time counter
    private void showTimerCountDownAlert(String dialogTitle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_timer_dialog, null);
        dialogBuilder.setView(dialogView);

        TextView textViewAlertTitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);
        textViewAlertTitle.setText(dialogTitle);

        // Points txt_timer at this dialog so that the receiver also updates it.
        txt_timer = (TextView) dialogView.findViewById(R.id.txt_hours_cancel);

        // Starts another timer from the last remaining time. Any earlier timer is not cancelled
        // here and keeps ticking, and because all timers share mTvTimmer, they all write to this
        // dialog's view.
        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(mTotalSec, 1000, txt_timer);
        myCountDownTimer.start();

        TextView mBtnCancel = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        mBtnCancel.setText(mContext.getResources().getString(R.string.txt_Cancel).toUpperCase());
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissing only closes the dialog; the countdown keeps running.
                alertDialog.dismiss();
            }
        });
    }

    //sub class for countdown timer
    class MyCountDownTimer extends CountDownTimer {
        /**
         * startTime and interval are in milliseconds, as CountDownTimer expects.
         */
        public MyCountDownTimer(long startTime, long interval, TextView txt) {
            super(startTime, interval);
            mTvTimmer = txt;
        }

        @Override
        public void onFinish() {
            // Clearing both flags makes the next tap on the timer row open the picker again, and a
            // new countdown needs a playing report before Set accepts it.
            mplaying = false;
            counterIsLaunched = false;
            Intent intent = new Intent(TIMER_RESPONSE);
            if (mTvTimmer != null) {
                mTvTimmer.setText("00:00:00");
            }

            intent.putExtra("CountDownTimerValue", "00:00:00");
            intent.putExtra("IsFMPlaying", mplaying);
            intent.putExtra("IsTimerLaunched", counterIsLaunched);
            intent.putExtra("TotalSecond", mTotalSec);
            // TotalSecond carries whatever mTotalSec held after the last tick, since onFinish does
            // not reset it.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reasserted on every tick so that receivers see the timer as running.
            counterIsLaunched = true;
            Intent intent = new Intent(TIMER_RESPONSE);
            mTotalSec = millisUntilFinished;
            // Splits the remaining time into hours, minutes within the hour and seconds within the
            // minute. For example, 5,399,000 ms gives 1 h, 89 - 60 = 29 min and 5399 - 89 * 60 =
            // 59 s, shown as "01:29:59".
            String timeCounter = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            intent.putExtra("CountDownTimerValue", timeCounter);
            intent.putExtra("IsFMPlaying", mplaying);
            intent.putExtra("IsTimerLaunched", counterIsLaunched);
            intent.putExtra("TotalSecond", mTotalSec);
            if (mTvTimmer != null) {
                mTvTimmer.setText(timeCounter);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

}
