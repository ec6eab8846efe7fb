/*
 * Builds the settings and share page of a pager hosted by PagerMainActivity, and shares playback
 * and timer state with that activity through its public fields. onCreateView wires each clickable
 * row to the activity's onShareClick1 and drops the Twitter or Facebook row when its link string
 * is empty. It also restores two switches that save their flags and mirror them into activity
 * fields. The timer dialogs turn a chosen hours and minutes value into milliseconds in
 * mActivity.mTotalSec and start MyCountDownTimer. Each second that timer writes the remaining time
 * back and sends a local TIMER_RESPONSE broadcast.
 */
package com.belritra.dancemusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.extra.Prefs;
import com.belritra.dancemusic.interfaces.AccessFragmentViews;
import com.belritra.dancemusic.ui.PagerMainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class ShareFragment extends Fragment implements OnClickListener, AccessFragmentViews {

    /**
     * Action of the local broadcasts that MyCountDownTimer sends on every tick and when it
     * finishes.
     */
    public static final String TIMER_RESPONSE = "com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE";
    /**
     * Points at this fragment itself (set in onCreate), so the switch listeners call this class's
     * own setVisibilityForAdView and setMetaData.
     */
    AccessFragmentViews mAccessFragmentViews;
    public Switch swEnableDisable;
    public Switch swMusicEnable;
    public AdView mAdView;

    private IntentFilter receiveFilter;
    private PagerMainActivity mActivity = null;
    private Context mContext;
    private TextView txt_timer;
    private String MODULE = "ShareFragment";
    private String TAG = "";
    /**
     * Label that every running MyCountDownTimer writes to; each new timer's constructor replaces
     * it.
     */
    private TextView mTvTimmer = null;
    private LinearLayout mLLShareLayout = null;
    private TextView tvenabledisable, tvmusicenable;
    private LinearLayout mLinearHeader = null;
    private ImageView mImgBack = null;
    private TextView mHeaderTitleView = null;
    private  LinearLayout mBackLayout= null;
    private LinearLayout mShareLayout= null;

    public ShareFragment() {
    }

    public static ShareFragment newInstance() {
        ShareFragment fragment = new ShareFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and host activity are cached here, before onCreateView, which uses both and
        // casts the host to PagerMainActivity.
        mContext = getContext();
        mActivity = (PagerMainActivity) getActivity();

        mAccessFragmentViews = ShareFragment.this;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fHomeView = inflater.inflate(R.layout.activity_share, container, false);

        // Starts the Mobile Ads SDK with the context cached in onCreate, before initAdvUI may load
        // the banner.
        MobileAds.initialize(mContext, getString(R.string.banner_id));


        initHeaderUI(fHomeView);
        mAdView = (AdView) fHomeView.findViewById(R.id.adView);

        //set action on each option
        fHomeView.findViewById(R.id.relativeLayoutSTEmail).setOnClickListener(this);
        fHomeView.findViewById(R.id.relativeLayoutSTWebsite).setOnClickListener(this);


        // An empty link string removes the Twitter row from its container, so no listener is
        // attached and the row is not shown.
        if (getActivity().getResources().getString(R.string.twitter_url_link).isEmpty()) {
            LinearLayout tTwitterLL  = (LinearLayout) fHomeView.findViewById(R.id.twitterContainer);
            tTwitterLL.removeView(fHomeView.findViewById(R.id.relativeLayoutSTTwitter));
        } else {
            fHomeView.findViewById(R.id.relativeLayoutSTTwitter).setOnClickListener(this);
        }

        // Same rule for Facebook: an empty link removes the row, otherwise the row forwards its
        // clicks.
        if (getActivity().getResources().getString(R.string.facebook_url_link).isEmpty()) {
            LinearLayout tFbLL  = (LinearLayout) fHomeView.findViewById(R.id.facebookContainer);
            tFbLL.removeView(fHomeView.findViewById(R.id.relativeLayoutSTFacebook));
        } else {
            fHomeView.findViewById(R.id.relativeLayoutSTFacebook).setOnClickListener(this);
        }

        fHomeView.findViewById(R.id.relativeLayoutSTTimer).setOnClickListener(this);
        fHomeView.findViewById(R.id.relativeLayoutSTInstagram).setOnClickListener(this);
        fHomeView.findViewById(R.id.relativeLayoutShare).setOnClickListener(this);
        tvenabledisable = (TextView) fHomeView.findViewById(R.id.tvenabledisable);
        tvmusicenable = (TextView) fHomeView.findViewById(R.id.tvmusicenable);

        setFont();

        // The saved state is restored before the listener is attached, so this setChecked does not
        // fire the listener and write the flag back.
        swEnableDisable = (Switch) fHomeView.findViewById(R.id.sw_onoff);
        swEnableDisable.setChecked(mActivity.myPrefs1.getValueBoolen(getContext(), "enable", mActivity.adEnable));
        // The banner is made visible and loaded only when the activity's SHOW_AD flag is set;
        // otherwise mAdView keeps its layout visibility.
        if (mActivity.manageUtils.SHOW_AD) {
            initAdvUI();
        }

        swEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Mirrors the switch into mActivity.adEnable, saves it under "enable", then
                // notifies through mAccessFragmentViews.
                if (isChecked) {
                    mActivity.adEnable = true;
                } else {
                    mActivity.adEnable = false;
                }
                mActivity.myPrefs1.setValueBoolen(getContext(), "enable", mActivity.adEnable);

                mAccessFragmentViews.setVisibilityForAdView(isChecked);

            }
        });


        swMusicEnable = (Switch) fHomeView.findViewById(R.id.swmusicenable);
        // The metadata switch follows the same pattern under the "metaenable" key and
        // mActivity.metadataEnable, restored before its listener is attached.
        swMusicEnable.setChecked(mActivity.myPrefs1.getValueBoolen(getContext(), "metaenable", mActivity.metadataEnable));

        swMusicEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mActivity.metadataEnable = true;
                } else {
                    mActivity.metadataEnable = false;
                }

                mActivity.myPrefs1.setValueBoolen(getContext(), "metaenable", mActivity.metadataEnable);
                mAccessFragmentViews.setMetaData(isChecked);

            }
        });


        return fHomeView;
    }

    /**
     * Sets up the shared header: a back button that returns the pager to its first page, the share
     * title, and a hidden share icon.
     */
    private void initHeaderUI(View fHomeView) {

        mBackLayout = (LinearLayout)fHomeView.findViewById(R.id.linearLayoutFHBack);
        mImgBack = (ImageView)fHomeView.findViewById(R.id.imageViewFHIcon);
        mImgBack.setImageResource(R.drawable.ic_action_back);
        mBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Smooth-scrolls the host ViewPager to page 0.
                mActivity.mViewPager.setCurrentItem(0,true);

            }
        });
        mHeaderTitleView = (TextView)fHomeView.findViewById(R.id.textViewFHTitle);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.title_activity_share));
        mLLShareLayout = (LinearLayout)fHomeView.findViewById(R.id.content_share);
        mShareLayout = (LinearLayout)fHomeView.findViewById(R.id.linearLayoutFHShare);
        // INVISIBLE rather than GONE, so the share icon still takes up its space in the header.
        mShareLayout.setVisibility(View.INVISIBLE);

        // mLLShareLayout is reassigned to the header container, which replaces the content_share
        // view found above, and the header is then coloured with the action-bar colour.
        mLLShareLayout = (LinearLayout)fHomeView.findViewById(R.id.lin_header_mainLayout);

        mLLShareLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ic_actionbar));
    }


    /**
     * Shows the banner and sends a plain ad request built with no extra targeting.
     */
    private void initAdvUI() {
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads SourceSansPro-Light from assets and applies it to the two switch labels; the null
     * checks skip a label missing from the layout.
     */
    private void setFont(){

        Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                "SourceSansPro-Light.ttf");

        if(tvenabledisable !=null){
            tvenabledisable.setTypeface(face);
        }
        if(tvmusicenable !=null){
            tvmusicenable.setTypeface(face);
        }
    }


    /**
     * Shows the time left and starts a new MyCountDownTimer from mActivity.mTotalSec, which the
     * running timer updates every tick, so the label continues from the last remaining value.
     */
    private void showTimerCountDownAlert(String title) {

        LayoutInflater inflater = null;
        View dialogView = null;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        inflater = mActivity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.custom_timer_dialog, null);
        dialogBuilder.setView(dialogView);


        TextView tvtitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);

        tvtitle.setText(title);

        // Kept in txt_timer so a timer started later from showAppTimeAlert also updates this
        // label; if no countdown dialog was shown, it is null and the timer's null checks skip the
        // text.
        txt_timer = (TextView) dialogView.findViewById(R.id.txt_hours_cancel);
        new MyCountDownTimer(mActivity.mTotalSec, 1000, txt_timer).start();

        TextView set = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        set.setText(mContext.getResources().getString(R.string.txt_Cancel).toUpperCase());


        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog; the countdown keeps running and broadcasting.
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Dialog for choosing a stop timer of up to 23 hours and 59 minutes; Set starts the countdown
     * only while the activity reports playback.
     */
    private void showAppTimeAlert(String title) {

        LayoutInflater dialogLayout = null;
        View dialogView = null;
        final NumberPicker numberPicker1_hours;
        final NumberPicker numberPicker2_min;

        /*
        Show Date picker dialog for set timer to stop response
        */
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogLayout = mActivity.getLayoutInflater();
        dialogView = dialogLayout.inflate(R.layout.custom_date_dialog, null);

        dialogBuilder.setView(dialogView);

        numberPicker1_hours = (NumberPicker) dialogView.findViewById(R.id.numberPicker1_hours);
        numberPicker1_hours.setMaxValue(23);
        numberPicker1_hours.setMinValue(0);

        numberPicker2_min = (NumberPicker) dialogView.findViewById(R.id.numberPicker2_min);
        numberPicker2_min.setMaxValue(59);
        numberPicker2_min.setMinValue(0);
        // Tints the selection lines of both pickers with the accent colour through reflection.
        setDividerColor(numberPicker1_hours, ContextCompat.getColor(mContext,R.color.colorAccent));
        setDividerColor(numberPicker2_min,ContextCompat.getColor(mContext,R.color.colorAccent));


        TextView tvtitle = (TextView) dialogView.findViewById(R.id.textView_datepicker_title);

        tvtitle.setText(title);


        TextView set = (TextView) dialogView.findViewById(R.id.btnSet_dialog);
        set.setText(mContext.getResources().getString(R.string.txt_SET).toUpperCase());

        TextView cancel = (TextView) dialogView.findViewById(R.id.btnCancel_dialog);
        cancel.setText(mContext.getResources().getString(R.string.txt_Cancel).toUpperCase());

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();


        set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                TAG = "showExpireDatePicker";
                Log.d(MODULE, TAG + " called.");
                try {

                    long hours = numberPicker1_hours.getValue();
                    long min = numberPicker2_min.getValue();
                    // total_seconds first holds minutes (hours × 60) and totalmins holds seconds
                    // (min × 60); they are only tested for zero before the real total is built.
                    long total_seconds = hours * 60;
                    long totalmins = min * 60;

                    // When mplaying is false, a toast is shown and the dialog stays open.
                    if (mActivity.mplaying) {

                        // With 0 hours and 0 minutes nothing happens and the dialog stays open.
                        if ((totalmins != 0) || (total_seconds != 0)) {

                            // For example, 1 h 30 min gives total_seconds = 60, so 60·60 + 30·60 =
                            // 5400 s, then × 1000 = 5,400,000 ms stored in mActivity.mTotalSec.
                            total_seconds = total_seconds * 60 + min * 60;
                            total_seconds = total_seconds * 1000;
                            Log.v(TAG, "total_seconds :" + total_seconds);
                            mActivity.mTotalSec = total_seconds;


                            // Starts a new timer without stopping any earlier one; txt_timer is
                            // null unless a countdown dialog has already been shown.
                            new MyCountDownTimer(mActivity.mTotalSec, 1000, txt_timer).start();

                            mActivity.counterIsLaunched = true;

                            alertDialog.dismiss();

                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.timer_set_before_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception from the pickers or the timer setup is logged, and the dialog
                    // stays open.
                    Log.e(MODULE, TAG + ", Exception occurs " + e);
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


    }


    /**
     * Finds NumberPicker's private field named mSelectionDivider through reflection and swaps in a
     * ColorDrawable of the given colour. If no field has that name, the picker is left unchanged.
     * Reflection errors are printed and not rethrown, and the loop stops at the first match.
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
                break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        // Every row registered in onCreateView sends its clicked view to the activity's
        // onShareClick1.
        mActivity.onShareClick1(v);
    }

    @Override
    public void setVisibilityForAdView(boolean isVisible) {
        // Called from the ad switch; here it only logs when the switch is turned on.
        if (isVisible) {

            Log.e("SsetVisibilityForAdView", "setVisibilityForAdView");

        }
    }

    @Override
    public void setMetaData(boolean isEnable) {

    }

    /**
     * Inner class, so its callbacks read and write the fragment's mActivity, mContext and
     * mTvTimmer. It ticks every interval passed in, which is 1000 ms in both dialogs.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView txTimer) {
            super(millisInFuture, countDownInterval);
            mTvTimmer = txTimer;
        }

        @Override
        public void onFinish() {
            // At zero, playback and the launched flag are both cleared and the label shows
            // 00:00:00. The same values go out in the broadcast, with TotalSecond holding the
            // remaining ms from the last tick.
            mActivity.mplaying = false;
            mActivity.counterIsLaunched = false;
            Intent mIntent = new Intent(TIMER_RESPONSE);
            if (mTvTimmer != null) {
                mTvTimmer.setText("00:00:00");
            }
            mIntent.putExtra("CountDownTimerValue", "00:00:00");
            mIntent.putExtra("IsFMPlaying", mActivity.mplaying);
            mIntent.putExtra("IsTimerLaunched", mActivity.counterIsLaunched);
            mIntent.putExtra("TotalSecond", mActivity.mTotalSec);

            // Sent through LocalBroadcastManager, so only receivers registered in this app for
            // TIMER_RESPONSE get it.
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            mLocalBroadcastManager.sendBroadcast(mIntent);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            mActivity.counterIsLaunched = true;
            Intent mIntent = new Intent(TIMER_RESPONSE);
            // Overwrites the shared total with the remaining ms, so the countdown dialog resumes
            // from here.
            mActivity.mTotalSec = millisUntilFinished;

            // Splits the remaining ms into h:m:s by subtracting the larger units; for example
            // 5,399,000 ms gives 1 hour, 89 − 60 = 29 minutes, 5399 − 5340 = 59 seconds, so
            // "01:29:59".
            String mTextTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            mIntent.putExtra("CountDownTimerValue", mTextTime);
            mIntent.putExtra("IsFMPlaying", mActivity.mplaying);
            mIntent.putExtra("IsTimerLaunched", mActivity.counterIsLaunched);
            mIntent.putExtra("TotalSecond", mActivity.mTotalSec);

            if (mTvTimmer != null) {
                mTvTimmer.setText(mTextTime);
            }

            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            mLocalBroadcastManager.sendBroadcast(mIntent);

        }
    }

}
