/*
 * Drives the radio player screen. It keeps a play/stop button, status text, title, subtitle,
 * volume bar and logo in step with AudioPlayerService. It starts that service with an Info extra
 * and steers it through local broadcasts that carry PLAY or STOP under Constant.DATA. A tap on
 * play runs start() and then start(true): these take audio focus, start the shared stream metadata
 * manager on the radio URL, and start the service with the Constant.IMAGE marker that stands for
 * the bundled logo. Each new stream title then triggers an artist image lookup, and its result
 * goes to the service again. The button tag ("0" playing, "1" stopped), managePlay and the
 * activity's mplaying flag are shared state; focus loss, connectivity loss, a service PLAY
 * broadcast, the sleep timer and phone calls each run their own copy of the stop or start steps.
 * onCreate must run before onCreateView, which sets mAudioManager before any stop() call.
 */
package com.belritra.dancemusic.fragments;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.exoplayer.AudioPlayerService;
import com.belritra.dancemusic.exoplayer.Constant;
import com.belritra.dancemusic.exoplayer.Info;
import com.belritra.dancemusic.extra.ApiGetCallingTask;
import com.belritra.dancemusic.extra.AsynchListener;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.extra.NetworkUtil;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.extra.ValidationUtil;
import com.belritra.dancemusic.ui.PagerMainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayeExoplayerFragment extends Fragment implements View.OnClickListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Tag for the verbose metadata logs written by the listener in showMetaData.
     */
    private String LOG_TAG = "PlayeExoplayerFragment";
    private String TAG = "";

    // Required to handle fragment Activity
    private PagerMainActivity mActivity;

    /**
     * Captured in onCreate and used for every receiver registration, so receivers registered here
     * must be unregistered on this same context.
     */
    private Context mContext;

    private boolean mTimervalue = false;

    private RelativeLayout mRelativeBlur = null;

    private AdView mAdView = null;

    private TextView mTvTimmer = null;

    /**
     * Its tag carries the player state: "0" means playing and shows the stop icon, "1" means
     * stopped and shows the play icon. onClick, NetworkReceiver and the focus handler branch on
     * it, so each path that changes the icon also sets the tag.
     */
    private ImageButton imgbtn_play;
    private TextView txt_title_radio;
    private TextView txt_sub_title_radio;
    private TextView txt_status_radio_frag;
    /**
     * Cleared at the start of each start(boolean) call.
     */
    private TextView txt_metadata_url;

    /**
     * Mirrors the music stream volume; initBar fills it and the settings observer refills it.
     */
    private SeekBar seek_bar_radio_activity;
    private LinearLayout activity_player;

    /**
     * Used only for focus requests and releases; stop() dereferences it, so it must be set before
     * stop() runs.
     */
    private AudioManager mAudioManager;
    /**
     * Built in onCreate, registered in onResume for connectivity changes, and unregistered in
     * onDestroyView.
     */
    private NetworkReceiver mMessageReceiver;

    // Private objects
    private boolean isProcess = true;
    /**
     * Set true when a looked-up artist image is shown and false when the lookup gives none.
     */
    private boolean mIsImageFromApi = false;
    /**
     * Cancelable, so back dismisses it; the metadata callbacks also dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Set when a connection loss stops playback, so that only a stop caused by the network is
     * restarted when the connection returns.
     */
    private boolean needToStart = false;

    private DisplayImageOptions mOptions;

    /**
     * Separate AudioManager used only by initBar to read and set the music stream volume.
     */
    private AudioManager mgr = null;
    private SettingsContentObserver mSettingsContentObserver;
    private PendingIntent pendingSwitchIntent;

    // Pause and play boolean
    private boolean played = true;

    // Play pause button press
    private boolean managePlay = true;
    /**
     * Cleared when audio focus is lost for good.
     */
    private boolean focus = true;

    private RoundedImageView imgView_logo_radio;
    private long total_seconds;
    private TextView txt_timer;
    /**
     * Latest non-empty stream title, or the app name after a failed artist lookup; sendService
     * passes it to the service as the Info title.
     */
    private String titleRadioData;
    /**
     * Built from the icy-genre header, or the app name after a failed lookup; null until one of
     * these arrives.
     */
    private String subTitleRadioData;


    public static PlayeExoplayerFragment newInstance() {
        return new PlayeExoplayerFragment();
    }

    /**
     * Both fields are set before the view exists, so the cast to PagerMainActivity fails here with
     * a ClassCastException if the host is any other activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mActivity = (PagerMainActivity) getActivity();
        mMessageReceiver = new NetworkReceiver();

    }

    /**
     * Releases focus and removes the timer and PLAY receivers that onCreateView registered. The
     * connectivity receiver, phone receiver and settings observer are removed in onDestroyView
     * instead.
     */
    @Override
    public void onDestroy() {
        stop();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(timerHandlerReceiver);
        mContext.unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * Inflates and wires the views, registers the timer and PLAY receivers, and then, if the
     * service's player exists and is READY, brings the button, status and metadata in line with
     * the service's current state. If the player is absent or not ready, this method leaves the
     * button as the layout set it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_player, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        // Initializes the mobile ads SDK with the banner id from resources before any banner is
        // requested.
        MobileAds.initialize(mContext, getString(R.string.banner_id));

        // initialise UI reference
        initHeaderUI(view);
        init(view);

        // The banner is shown and loaded only when ManageUtils.SHOW_AD is set; otherwise the
        // AdView keeps its layout visibility.
        if (ManageUtils.SHOW_AD)
            initAdvUI();

        // Must be assigned here, before the stop() calls in the sync block below and before any
        // click can reach stop().
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The timer service answers through LocalBroadcastManager, so this receiver hears only
        // in-process broadcasts with this action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver, new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver, new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));

        // register BroadcastReceiver
        mContext.registerReceiver(mReceiver, new IntentFilter("com.belritra.radiomascandela.action.PLAY"));



        // Both checks are needed: a player that exists but is still buffering or idle is not
        // synced, and a null player means the service has not been started.
        if (AudioPlayerService.player != null && AudioPlayerService.player.getPlaybackState() == Player.STATE_READY) {
            if (AudioPlayerService.STATE == PlaybackStateCompat.STATE_PLAYING) {
                // Releases any focus this fragment held; this branch does not request focus again,
                // it only shows the playing state and tells the service PLAY.
                stop();
                imgbtn_play.setTag("0");
                imgbtn_play.setImageResource(R.drawable.ic_stop);
                mActivity.mplaying = true;
                showFlag(mActivity.getResources().getString(R.string.text_playing));

                // With managePlay false, the next tap on the button takes the stop branch in
                // onClick.
                managePlay = false;
                sendData(Constant.PLAY);

                // Title and subtitle are copied only when non-null and non-empty, so an empty
                // field keeps the layout text.
                if (AudioPlayerService.info != null) {
                    if (ManageUtils.SHOW_METADATA) {
                        if (AudioPlayerService.info.getTitle() != null && !AudioPlayerService.info.getTitle().isEmpty())
                            txt_title_radio.setText(AudioPlayerService.info.getTitle());
                        if (AudioPlayerService.info.getDescription() != null && !AudioPlayerService.info.getDescription().isEmpty())
                            txt_sub_title_radio.setText(AudioPlayerService.info.getDescription());
                    } else {
                        txt_title_radio.setText(R.string.app_name);
                        txt_sub_title_radio.setText("");
                    }

                    if (ManageUtils.SHOW_IMAGE) {
                        if (AudioPlayerService.info.getUrl() != null && !AudioPlayerService.info.getUrl().isEmpty()) {

                            // Constant.IMAGE marks "no artist image", so the bundled logo is shown
                            // instead of a network load.
                            if (AudioPlayerService.info.getUrl().equalsIgnoreCase(Constant.IMAGE)) {
                                imgView_logo_radio.setImageResource(R.drawable.big);
                            } else {
                                displayArtistsImageUI(AudioPlayerService.info.getUrl());
                            }

                        }
                    } else
                        imgView_logo_radio.setImageResource(R.drawable.big);

                }

            } else {
                // The player is ready but not playing. start(false) starts the metadata manager
                // and the service without a PLAY broadcast, and the STOP broadcast below then
                // tells the service to stay stopped.
                start();
                start(false);
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                managePlay = true;

                showFlag(mActivity.getResources().getString(R.string.text_stopped));
                sendData(Constant.STOP);

            }

        }


        return view;
    }


    /**
     * Wires the header: back defers to the activity, share moves the pager, and the title shows
     * the app name. It also builds the image display options used for the logo.
     */
    private void initHeaderUI(View view) {
        mBackLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFHBack);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        mHeaderTitleView = (TextView) view.findViewById(R.id.textViewFHTitle);
        imgView_logo_radio = (RoundedImageView) view.findViewById(R.id.imgView_logo_radio);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.app_name));

        mShareLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFHShare);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataOnShareScreen();
            }
        });

        mOptions = getDisplayOptions(mContext);

        // Broadcast PendingIntent with request code 100 and no flags, kept in pendingSwitchIntent.
        Intent switchIntent = new Intent("com.example.app.ACTION_PLAY");
        pendingSwitchIntent = PendingIntent.getBroadcast(mContext, 100, switchIntent, 0);

    }


    /**
     * Looks up the player views, sets up the progress dialog and title marquee, and registers the
     * volume observer. It needs mContext, so it runs only after onCreate.
     */
    private void init(View view) {

        mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        pd = new ProgressDialog(mContext);
        pd.setMessage("Please wait...");
        pd.setCancelable(true);

        imgbtn_play = (ImageButton) view.findViewById(R.id.imgbtn_play);
        imgbtn_play.setOnClickListener(this);

        txt_title_radio = (TextView) view.findViewById(R.id.txt_title_radio);
        // A marquee scrolls only when the view is selected and single-line, so both are set here;
        // the repeat limit of 10 stops it after ten passes.
        txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt_title_radio.setSelected(true);
        txt_title_radio.setSingleLine(true);
        txt_title_radio.setFocusable(true);
        txt_title_radio.setMarqueeRepeatLimit(10);
        txt_title_radio.setHorizontallyScrolling(true);
        // A tap on the title re-applies the same marquee settings, marking the view selected
        // again.
        txt_title_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txt_title_radio.setSelected(true);
                txt_title_radio.setSingleLine(true);
                txt_title_radio.setFocusable(true);
                txt_title_radio.setMarqueeRepeatLimit(10);
                txt_title_radio.setHorizontallyScrolling(true);
            }
        });


        txt_sub_title_radio = (TextView) view.findViewById(R.id.txt_sub_title_radio);
        txt_status_radio_frag = (TextView) view.findViewById(R.id.txt_status_radio_frag);

        txt_metadata_url = (TextView) view.findViewById(R.id.txt_metadata_url);

        seek_bar_radio_activity = (SeekBar) view.findViewById(R.id.seek_bar_radio_activity);

        activity_player = (LinearLayout) view.findViewById(R.id.activity_player);
        mRelativeBlur = (RelativeLayout) view.findViewById(R.id.relative_layout_blur);

        // Must come after the seek bar lookup above, because the observer's constructor calls
        // initBar on seek_bar_radio_activity. It is registered for all system settings with
        // descendants, so any settings change, such as volume, re-reads the bar.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        mTvTimmer = (TextView) view.findViewById(R.id.txt_timmer);
    }

    /**
     * Initiate Ads UI
     */
    public void initAdvUI() {
        mAdView.setVisibility(View.VISIBLE);
        // Adds a test-device id to the request, so that device receives test ads rather than live
        // ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("709ABB1113845A42C2206570A6E2E7B4")
                .build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onClick(View view) {

        // Only the play button is handled; other views that use this listener fall through.
        switch (view.getId()) {


            case R.id.imgbtn_play:
                try {


                    // Without a network the alert is shown and no state changes, so the button
                    // keeps its current icon and tag.
                    if (ValidationUtil.isNetworkAvailable(mContext)) {
                        // Starting needs both managePlay true and tag "1"; any other combination
                        // stops. For example, tag "0" with managePlay true still takes the stop
                        // branch.
                        if (managePlay && imgbtn_play.getTag().equals("1")) {

                            // The metadata callbacks in showMetaData dismiss this dialog once the
                            // stream sends headers or a title; back cancels it before that.
                            pd.show();
                            start();
                            start(true);

                            imgbtn_play.setTag("0");
                            imgbtn_play.setImageResource(R.drawable.ic_stop);
                            managePlay = false;
                            showFlag(mActivity.getResources().getString(R.string.text_playing));

                        } else {
                            // The stop branch releases focus, tells the service STOP, stops the
                            // shared metadata manager and clears played, so a later sendService
                            // call does not broadcast PLAY.
                            stop();
                            imgbtn_play.setTag("1");
                            imgbtn_play.setImageResource(R.drawable.ic_play);
                            mActivity.mplaying = false;
                            showFlag(mActivity.getResources().getString(R.string.text_stopped));
                            sendData(Constant.STOP);
                            managePlay = true;
                            played = false;
                            AudiostreamMetadataManager.getInstance().stop();


                        }
                    } else {
                        ValidationUtil.showNoInternetAlert(mContext, mActivity);

                    }


                } catch (Exception e) {
                    // A failure, such as a null button tag making equals throw, is only logged;
                    // the steps before it stay applied.
                    Log.e(TAG, " play button :" + e.toString());
                }
                break;

        }
    }


    /**
     * Header views, assigned in initHeaderUI and used only there.
     */
    private TextView mHeaderTitleView;
    private LinearLayout mBackLayout;
    private LinearLayout mShareLayout;


    public void start() {
        // stop() gives up the focus that both start variants then request again. Calling them one
        // after the other requests focus twice with the same listener.
        stop();
        // Re-fetches the audio service before requesting focus with this fragment as the listener.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Releases focus held by this listener; needs mAudioManager, which onCreateView sets.
     */
    public void stop() {
        Log.e("onStop", "Stop call");
        mAudioManager.abandonAudioFocus(this);

    }

    /**
     * Sends the command string under Constant.DATA in a local broadcast named
     * Constant.BROADCASTNAME, so only receivers registered with LocalBroadcastManager in this
     * process get it.
     */
    private void sendData(String message) {
        Intent intent = new Intent(Constant.BROADCASTNAME);

        intent.putExtra(Constant.DATA, message);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }


    /**
     * Gates the resume on AUDIOFOCUS_GAIN; it starts false and nothing in this class sets it true.
     */
    boolean isRequredToPlayAgainONGain = false;


    /**
     * Focus callbacks come from AudioManager for the listener passed by start() and
     * start(boolean). Only a gain with the resume flag set and a full loss change the UI;
     * transient losses, with or without ducking, are logged and playback continues.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isRequredToPlayAgainONGain == true) {
                    Log.e("Audio", "audiogain");
                    // The gain path calls start() only, which takes focus back but does not
                    // restart the metadata manager or the service.
                    pd.show();
                    isProcess = true;
                    start();
                    imgbtn_play.setTag("0");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    mActivity.mplaying = true;
                }
                break;
            // A full loss runs the same steps as the stop button except the metadata manager stop,
            // and also clears focus.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("Audio", "========");
                Log.e("Audio", "loss");
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;
                showFlag(mActivity.getResources().getString(R.string.text_stopped));
                sendData(Constant.STOP);
                managePlay = true;
                focus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e("Audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e("Audio", "AUDIOFOCUS_TRANSIENT");
                Log.e("Audio", imgbtn_play.getTag().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: focus is released and requested again, the metadata text is cleared, played
     * is stored so sendService can read it, the metadata manager starts, and then the service
     * starts with the default image. Pass true when the service should receive PLAY (user tap,
     * network return). Pass false when it already plays (its own PLAY broadcast) or should not
     * start (onCreateView).
     */
    public void start(boolean played) {
        stop();
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        txt_metadata_url.setText("");
        this.played = played;
        showMetaData();
        sendService(Constant.IMAGE);

    }

    /**
     * Fills the bar from the stream's current and maximum volume and attaches a listener that
     * writes moves back with FLAG_PLAY_SOUND. On the first call the listener is attached after
     * setProgress, so no write happens; on later calls the previous listener is still attached and
     * writes the new progress back.
     */
    public void initBar(SeekBar bar, final int streamMusic) {
        bar.setMax(mgr.getStreamMaxVolume(streamMusic));
        bar.setProgress(mgr.getStreamVolume(streamMusic));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                mgr.setStreamVolume(streamMusic, progress, AudioManager.FLAG_PLAY_SOUND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Registered on mContext for the PLAY action in onCreateView and removed in onDestroy, so it
     * keeps updating the button while the view is gone; the view fields stay referenced in that
     * time.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("receive==", "receive");
            // The filter admits only this action, so the check holds for every intent the filter
            // lets through.
            if (intent.getAction()
                    .equalsIgnoreCase("com.belritra.radiomascandela.action.PLAY")) {
                Log.d("D", "===========");
                Log.d("D", "" + intent.getIntExtra(Constant.DATA, 0));

                // 0, the service playing, shows the playing status with the tag "0" and the stop
                // icon. 1 shows the stopped status with the tag "1" and the play icon. Any other
                // value resets the title, the logo and the metadata listener. A missing extra
                // reads as 0.
                int value = intent.getIntExtra(Constant.DATA, 0);
                if (value == 0) {
                    start();
                    // start(false) so the service, which sent this broadcast, is not told PLAY
                    // back.
                    start(false);
                    imgbtn_play.setTag("0");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    mActivity.mplaying = true;
                    showFlag(mActivity.getResources().getString(R.string.text_playing));
                    managePlay = false;
                } else if (value == 1) {
                    stop();
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mActivity.mplaying = false;
                    showFlag(mActivity.getResources().getString(R.string.text_stopped));
                    managePlay = true;

                } else {
                    stop();
                    imgbtn_play.setTag("1");
                    imgView_logo_radio.setImageResource(R.drawable.big);
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mActivity.mplaying = false;
                    showFlag(mActivity.getResources().getString(R.string.text_stopped));
                    managePlay = true;

                    txt_title_radio.setText(R.string.app_name);
                    txt_sub_title_radio.setText("");
                    // The shared metadata manager is stopped here and by the stop button.
                    AudiostreamMetadataManager.getInstance().stop();
                }
            }
        }
    };

    /**
     * Keeps the volume bar in step with the system volume. The Handler is created in init on the
     * main thread, so onChange runs there and can touch the seek bar.
     */
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
            // Runs during construction, which is why init must look up the seek bar before
            // creating this observer.
            initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any system setting change, not only volume, re-reads both the maximum and the
            // current music volume.
            initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);

        }
    }

    private void sendDataOnShareScreen() {
        // Switches the activity's pager to page index 1 with a smooth scroll.
        mActivity.mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Points the process-wide metadata manager at the radio stream URL, replaces its listener with
     * one bound to this fragment, and starts it. Each call swaps the listener, so only the latest
     * one updates the UI. The stop button and the service broadcast stop the manager.
     */
    private void showMetaData() {

        Uri metadataUri = Uri.parse(getContext().getString(R.string.radio_play_url));

        OnNewMetadataListener onNewMetadataListener =
                new OnNewMetadataListener() {
                    @Override
                    public void onNewHeaders(String uri, List<String> icyName, List<String> icyDescription, List<String> icyBr, List<String> icyGenre, List<String> iceAudioInfo) {
                        // Each header list is joined with a trailing space; for example ["Pop",
                        // "Dance"] becomes "Pop Dance ". An empty list gives "".
                        StringBuilder nameBuilder = new StringBuilder();
                        for (String n : icyName) {
                            nameBuilder.append(n).append(" ");
                        }

                        StringBuilder descriptionBuilder = new StringBuilder();
                        for (String n : icyDescription) {
                            descriptionBuilder.append(n).append(" ");
                        }

                        StringBuilder icyBrBuilder = new StringBuilder();
                        for (String n : icyBr) {
                            icyBrBuilder.append(n).append(" ");
                        }

                        StringBuilder icyGenreBuilder = new StringBuilder();
                        for (String n : icyGenre) {
                            icyGenreBuilder.append(n).append(" ");
                        }

                        StringBuilder iceAudioInfoBuilder = new StringBuilder();
                        for (String n : iceAudioInfo) {
                            iceAudioInfoBuilder.append(n).append(" ");
                        }

                        Log.v(LOG_TAG, String.format("onNewHeaders: Uri - %s", uri));
                        Log.v(LOG_TAG, String.format("Icy-name: %s", nameBuilder.toString()));
                        Log.v(LOG_TAG, String.format("Icy-description: %s", descriptionBuilder.toString()));
                        Log.v(LOG_TAG, String.format("Icy-br: %s", icyBrBuilder.toString()));
                        Log.v(LOG_TAG, String.format("Icy-genre: %s", icyGenreBuilder.toString()));
                        Log.v(LOG_TAG, String.format("Ice-audio-info: %s", iceAudioInfoBuilder.toString()));
                        // Only the genre header is shown, as the subtitle; the name, description,
                        // bitrate and audio info are only logged. An empty genre leaves the
                        // current subtitle in place.
                        if (!icyGenreBuilder.toString().isEmpty()) {
                            subTitleRadioData = icyGenreBuilder.toString();
                            showSubTitle(subTitleRadioData);
                        }

                        // The first headers end the wait shown by onClick and the focus-gain path.
                        pd.dismiss();
                    }

                    @Override
                    public void onNewStreamTitle(String uri, String streamTitle) {

                        Log.v(LOG_TAG, String.format("Uri: %1$s # streamTitle: %2$s", uri, streamTitle));
                        // A null or empty title is ignored, but the dialog is still dismissed.
                        if (streamTitle != null && !streamTitle.isEmpty()) {
                            titleRadioData = streamTitle;

                            // Starts the asynchronous artist lookup before the title is shown. The
                            // lookup later reads titleRadioData and subTitleRadioData through
                            // sendService, so both must be set before it returns.
                            makeArtistsProfileImagefromLastFmAPICall(titleRadioData);
                            showTitle(titleRadioData);
                        }


                        pd.dismiss();
                    }
                };

        AudiostreamMetadataManager metadataManager = AudiostreamMetadataManager.getInstance()
                .setUri(metadataUri)
                .setOnNewMetadataListener(onNewMetadataListener)
                .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER);

        metadataManager.start();
    }

    /**
     * With SHOW_METADATA off, the app name is shown instead of the stream title.
     */
    private void showTitle(String title) {
        if (ManageUtils.SHOW_METADATA)
            txt_title_radio.setText(title);
        else
            txt_title_radio.setText(R.string.app_name);

    }

    /**
     * With SHOW_METADATA off, the subtitle is blanked.
     */
    private void showSubTitle(String subTitle) {
        if (ManageUtils.SHOW_METADATA)
            txt_sub_title_radio.setText(subTitle);
        else
            txt_sub_title_radio.setText("");

    }


    /**
     * Looks up the artist named in the stream title and, on success, shows the largest image and
     * sends its URL to the service; on an error reply it resets title and subtitle to the app name
     * and sends the default image. The artist is the text before the first "-": "Band X - Song Y"
     * gives "Band X " with its trailing space, and a title without "-" is used whole.
     */
    private void makeArtistsProfileImagefromLastFmAPICall(final String streamTitle) {

        // Get Artist Name
        String artists = streamTitle.split("-")[0];

        String url = generateLastFmurl(artists);

        new ApiGetCallingTask(mContext, url, new AsynchListener() {
            @Override
            public void onAsynchTaskStarted() {
            }

            @Override
            public void onAsynchTaskCompleted(String result) {

                String strImageUrl = "";

                try {

                    // A reply that is not JSON throws here and is logged below, so the UI is
                    // unchanged.
                    JSONObject jAlbumObject = new JSONObject(result);
                    isProcess = false;

                    // Check if last.fm artist is not found.
                    if (jAlbumObject.has("error")) {
                        Log.d("", "Error " + result);

                        // Artists Image not found
                        mIsImageFromApi = false;
                        titleRadioData = mActivity.getResources().getString(R.string.app_name);
                        subTitleRadioData = mActivity.getResources().getString(R.string.app_name);
                        showSubTitle(subTitleRadioData);
                        showTitle(titleRadioData);
                        sendService(Constant.IMAGE);


                    } else {

                        Log.e("playerresponse", "player====" + result);

                        // A reply with neither "error" nor "artist" changes nothing.
                        if (jAlbumObject.has("artist")) {

                            JSONObject innerJOBject = jAlbumObject.getJSONObject("artist");
                            JSONArray jAlbumArray = innerJOBject.getJSONArray("image");
                            if (jAlbumArray != null && jAlbumArray.length() > 0) {
                                // Takes the first entry whose size is "mega". For example,
                                // [{"size":"small","#text":"x"}, {"size":"mega","#text":"y"}]
                                // gives "y"; with no mega entry the URL stays empty.
                                for (int j = 0; j < jAlbumArray.length(); j++) {
                                    if (jAlbumArray.getJSONObject(j).has("size")) {
                                        if (jAlbumArray.getJSONObject(j).getString("size").equalsIgnoreCase("mega")) {
                                            strImageUrl = jAlbumArray.getJSONObject(j).getString("#text");
                                            break;
                                        }

                                    }

                                }
                            }

                            // An empty "#text" counts as not found, so the service gets the
                            // default image.
                            if (strImageUrl.length() > 0) {
                                Log.e("displayImage", "" + strImageUrl);
                                // set fetched image from last FM.
                                if (ManageUtils.SHOW_IMAGE) {
                                    mIsImageFromApi = true;
                                    displayArtistsImageUI(strImageUrl);
                                    sendService(strImageUrl);
                                } else {
                                    sendService(Constant.IMAGE);
                                }

                            } else {
                                mIsImageFromApi = false;
                                sendService(Constant.IMAGE);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("", " makeArtistsProfileImagefromLastFmAPICall Exception " + e.toString());
                }
            }
        }).execute();

    }

    /**
     * Packs the current title, subtitle and image URL into an Info, marks playing in shared
     * preferences, and starts AudioPlayerService as a foreground service through ExoPlayer's Util,
     * which uses startForegroundService on API 26 and later. Each call sends a fresh Info, so
     * metadata changes reach the service this way. The PLAY broadcast follows only when played is
     * true.
     */
    private void sendService(String imageUrl) {

        Info info = new Info();

        if (ManageUtils.SHOW_METADATA) {
            info.setTitle(titleRadioData);
            // A null or empty subtitle is sent as ""; the title is sent as is and can be null
            // before the first stream title.
            info.setDescription(subTitleRadioData != null && !subTitleRadioData.isEmpty() ? subTitleRadioData : "");
        } else {
            info.setTitle(mActivity.getResources().getString(R.string.app_name));
            info.setDescription("");
        }


        info.setMediaId("1010");
        info.setUrl(imageUrl);

        SharePref.getInstance(mActivity).setPlayingStatus(true);

        Intent intent = new Intent(mActivity, AudioPlayerService.class);
        intent.putExtra(Constant.DATA, info);
        Util.startForegroundService(mActivity, intent);

        if(played)
        {
            sendData(Constant.PLAY);

        }
    }


    /**
     * For example, "Band X " becomes artist=Band%20X%20 after the key and format parameters.
     */
    private String generateLastFmurl(String artists) {
        // The artist name is URL-encoded, so spaces and "&" or "#" in a title stay in the value.
        return "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + mContext.getResources().getString(R.string.last_fm_api_key) + "&format=json&artist=" + Uri.encode(artists);
    }

    /**
     * With ISPLAYINGTEXT off the status line is hidden, so the playing and stopped texts are not
     * shown.
     */
    private void showFlag(String text) {
        if (ManageUtils.ISPLAYINGTEXT) {
            txt_status_radio_frag.setVisibility(View.VISIBLE);
            txt_status_radio_frag.setText(text);
        } else {
            txt_status_radio_frag.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the logo first so the old artwork disappears while loading. The target overrides only
     * onResourceReady, so a failed load leaves the logo empty. Glide ties the request to the
     * activity's lifecycle.
     */
    private void displayArtistsImageUI(String strImageUrl) {

        imgView_logo_radio.setImageResource(0);
        Glide.with(mActivity)
                .asBitmap()
                .load(strImageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imgView_logo_radio.setImageBitmap(resource);
                    }
                });




    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so NetworkReceiver also runs right after
     * registration. When connected and needToStart is false, that run changes nothing.
     */
    @Override
    public void onResume() {
        // These two receivers are registered on every resume but unregistered only in
        // onDestroyView. Each pause and resume cycle adds another registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mMessageReceiver, intentFilter);
        mContext.registerReceiver(myReceiver,
                new IntentFilter("com.belritra.radiomascandela.task.android.action.broadcast"));
        super.onResume();
    }

    /**
     * Undoes the onResume registrations, removes the volume observer added in init, and stops
     * call-state listening if a listener was set.
     */
    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(mMessageReceiver);
        mContext.unregisterReceiver(myReceiver);
        mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        if (phoneStateListener != null) {
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroyView();
    }

    /**
     * Handles connectivity changes. A loss while playing (tag "0") stops playback and sets
     * needToStart; a return restarts only when needToStart is set and the tag is "1". For example,
     * playing, then offline, sets tag "1" and needToStart; back online, start(true) runs and
     * broadcasts PLAY.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String s = null;
            if (checkInternet(context))
                s = "CONNECTED";
            else
                s = "NOTCONNECTED";


            if (s.equalsIgnoreCase("NOTCONNECTED")) {
                if (imgbtn_play.getTag().equals("0")) {

                    Log.e("IMGBTN", "" + imgbtn_play.getTag());
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    stop();
                    imgbtn_play.setTag("1");
                    mActivity.mplaying = false;
                    needToStart = true;
                    sendData(Constant.STOP);
                }
            } else if (s.equalsIgnoreCase("CONNECTED") && needToStart && imgbtn_play.getTag().equals("1")) {
                Log.e("IMGBTN", "" + imgbtn_play.getTag());
                imgbtn_play.setImageResource(R.drawable.ic_stop);
                start();
                start(true);
                imgbtn_play.setTag("0");
                mActivity.mplaying = true;
                needToStart = false;
            }

            Log.e("NetworReceiver", "" + s);
        }
    }

    private PhoneStateListener phoneStateListener;

    /**
     * Registered in onResume for a custom broadcast action and removed in onDestroyView; each
     * broadcast installs a fresh call-state listener.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            System.out.println("phone locked*****");
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each broadcast replaces the call-state listener, which onDestroyView removes. A
            // ringing or active call stops playback; the idle state, also given on registration,
            // does not.
            if (phoneStateListener != null) {
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephony.listen(phoneStateListener = new PhoneStateListener() {
                                 @Override
                                 public void onCallStateChanged(int state, String incomingNumber) {
                                     super.onCallStateChanged(state, incomingNumber);
                                     if (state == TelephonyManager.CALL_STATE_IDLE) {
                                         return;
                                     }
                                     System.out.println("incomingNumber : " + incomingNumber);
                                     Log.v("" + incomingNumber, "" + incomingNumber);
                                     // A call stops focus, flips the button and tells the service
                                     // STOP, but leaves managePlay and the activity's mplaying
                                     // flag unchanged.
                                     stop();
                                     imgbtn_play.setTag("1");
                                     imgbtn_play.setImageResource(R.drawable.ic_play);
                                     sendData(Constant.STOP);

                                 }
                             },
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    };


    public ImageLoader getImageLoader(Context context) {
        // Initializes the shared loader with the default configuration for the given context and
        // returns it.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        return imageLoader;
    }

    //Options for Imageloader
    public DisplayImageOptions getDisplayOptions(Context context, int defaultImage) {
        // Scales exactly to the target, rounds corners by 10 pixels, and shows the given drawable
        // while loading, on failure and for an empty URI. RGB_565 uses 2 bytes per pixel instead
        // of 4 for ARGB_8888. Results are cached in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnFail(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnLoading(defaultImage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return options;
    }

    //Options for Imageloader
    public DisplayImageOptions getDisplayOptions(Context context) {
        // Downsamples by powers of two, with no placeholder or rounding; initHeaderUI uses these
        // options for mOptions.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return options;
    }

    /**
     * Delegates to NetworkUtil; returns its availability answer unchanged.
     */
    boolean checkInternet(Context context) {
        NetworkUtil serviceManager = new NetworkUtil(context);
        if (serviceManager.isNetworkAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the sleep-timer updates. Each broadcast stores the total seconds and launched flag
     * in the activity and shows the countdown text. When IsFMPlaying is false, or missing, which
     * reads as false, it stops playback, hides the countdown, marks the timer finished and tells
     * the service STOP. For example, {CountDownTimerValue:"00:10", IsFMPlaying:true} just shows
     * "00:10".
     */
    private BroadcastReceiver timerHandlerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver() {...}.onReceive()");

            String data = intent.getStringExtra("CountDownTimerValue");
            boolean stopFM = intent.getBooleanExtra("IsFMPlaying", false);
            // A missing TotalSecond extra reads as 0.
            mActivity.mTotalSec = intent.getLongExtra("TotalSecond", 0);
            mActivity.counterIsLaunched = intent.getBooleanExtra("IsTimerLaunched", false);


            mTvTimmer.setVisibility(View.VISIBLE);
            mTvTimmer.setText(data);

            if (stopFM == false) {
                stop();
                imgbtn_play.setTag("1");

                mTvTimmer.setVisibility(View.GONE);
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mTimervalue = true;
                mActivity.mplaying = false;
                mActivity.counterIsLaunched = false;
                sendData(Constant.STOP);
            }
        }
    };
}
