/*
 * Plays an internet radio stream and keeps the screen in step with it. onCreate starts an
 * asynchronous playlist download into playList, registers an ICY URL handler and wires the views,
 * and the play button's start() hands the first playlist entry to a new MultiPlayer. That player
 * reports back through the PlayerCallback methods, which post to uiHandler to update the status
 * text, progress dialog and titles; title metadata also sets off an artist lookup. Playback is
 * stopped by the button, loss of audio focus, unplugged headphones, a phone call or a timer
 * broadcast. Each of these calls stop(), sets the button tag back to "1" and clears mplaying, and
 * that tag and flag are the play state they all share.
 */
package com.belritra.dancemusic.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.ApiGetCallingTask;
import com.belritra.dancemusic.extra.AsynchListener;
import com.belritra.dancemusic.extra.History;
import com.belritra.dancemusic.extra.SwipeDetector;
import com.belritra.dancemusic.extra.ValidationUtil;
import com.belritra.dancemusic.task.IncomingCallService;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the play button, the callback target of the
 * MultiPlayer created in start(), and the audio focus listener passed to requestAudioFocus.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, PlayerCallback, AudioManager.OnAudioFocusChangeListener {
    /**
     * iStream and reader are assigned on the background thread of the playlist task and are only
     * used inside it.
     */
    InputStream iStream;
    private BufferedReader reader;
    /**
     * Null until the first playlist download succeeds; each later successful download replaces it,
     * and a failed one leaves the old list in place.
     */
    private List<String> playList;
    private MediaSource mediaSource;
    private TrackSelector trackSelector;
    private LoadControl loadControl;
    private RenderersFactory renderersFactory;
    private BandwidthMeter bandwidthMeter;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private Handler mainHandler;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;

    private LinearLayout activity_player;
    private TextView txt_title_radio, txt_sub_title_radio, txt_status_radio_frag, txt_metadata_url, mTvTimmer;
    private ImageButton imgbtn_play;
    private SeekBar seek_bar_radio_activity;
    private MyCountDownTimer mCountDownTimer;
    private DisplayImageOptions mOptions;
    private ImageLoader mLoader;
    /**
     * Set in onCreate to the app's store page address built from the package name.
     */
    public static String PACKAGE_NAME;
    private Context mContext;
    private LinearLayout mBackLayout, mShareLayout;
    private TextView mHeaderTitleView;
    private RelativeLayout mRelativeBlur = null;
    private android.os.Handler uiHandler;
    private String titleRadioData, subTitleRadioData, MODULE = "PlayerActivity", TAG = "";
    private SimpleExoPlayer player;
    /**
     * Set true by playerStarted() and false by playerStopped(); playerException() reads it to
     * decide whether to reset the status text.
     */
    private boolean playerStarted;
    public static final String PROCESS_RESPONSE = "com.belritra.radiomascandela.ui.intent.action.PROCESS_RESPONSE";
    private MultiPlayer multiPlayer;
    private long total_seconds;
    /**
     * mplaying is true exactly while the play button shows the stop icon with tag "0", and it is
     * forwarded to ShareActivity.
     */
    private boolean mTimervalue = false, mplaying = false;
    AudioManager mgr = null;
    /**
     * True while a sleep timer is counting; set by onTick, by an OK result from ShareActivity, and
     * by timer broadcasts, and cleared when the timer ends, playback stops on a timer broadcast,
     * or a call comes in.
     */
    boolean counterIsLaunched = false;
    /**
     * Remaining timer seconds as last received in a timer broadcast, forwarded to ShareActivity; a
     * broadcast without the extra resets it to 0.
     */
    private long mTotalSec = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised before the layout is inflated, so failures during view
        // setup are reported too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_player);
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_id));

        mContext = PlayerActivity.this;
        initHeaderUI();

        mLoader = getImageLoader(PlayerActivity.this);
        // The incoming-call service is started for the whole session; it is not stopped anywhere
        // in this class.
        startService(new Intent(PlayerActivity.this, IncomingCallService.class));
        // mgr has to be set here because init() calls initBar(), which reads the stream volume
        // range from it.
        mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            // The download runs in the background, so playList is still null right after this
            // call; a press of play before it finishes finds no URL.
            getStreamingUrl(getResources().getString(R.string.radio_playlist_url));
            // uiHandler is created on the main thread, so every callback runnable posted to it
            // runs there; history must exist before onPause calls history.write().
            uiHandler = new Handler();
            history = new History(this);
            history.read();
        } catch (Exception e) {
            Log.e(TAG, "error :" + e.toString());
        }

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the soft keyboard only if it was not opened explicitly by the
        // user.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        try {
            // The JVM accepts this factory only once per process and throws an Error on a second
            // call, which is why the catch below takes Throwable instead of Exception.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");

                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();

                    // Returning null makes URL fall back to its built-in handlers, so http and
                    // other protocols keep working.
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        // Not cancelable, so the dialog stays until playerPCMFeedBuffer reports playing or
        // playerException dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        PACKAGE_NAME = "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName();
        init();
        initAdvUI();
        setListener();
        // stop() calls abandonAudioFocus on this field, so it must be set before any stop path can
        // run.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void initAdvUI() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Initialises the shared ImageLoader singleton with the default configuration for the given
     * context and returns it.
     */
    public ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        return imageLoader;
    }

    /**
     * One drawable is shown while loading, on failure and for an empty URI; RGB_565 stores 2 bytes
     * per pixel instead of 4 for ARGB_8888, and images are cached both in memory and on disk.
     */
    public DisplayImageOptions getDisplayOptions(Context context, int imageId) {
        DisplayImageOptions mOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(imageId)
                .showImageForEmptyUri(imageId)
                .showImageOnLoading(imageId)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        return mOption;
    }


    private void init() {

        // onClick reads this button's tag as the play state, so its starting value comes from the
        // layout.
        imgbtn_play = (ImageButton) findViewById(R.id.imgbtn_play);
        imgbtn_play.setOnClickListener(this);

        txt_title_radio = (TextView) findViewById(R.id.txt_title_radio);
        // A marquee only scrolls while the view is single-line and selected; the click listener
        // below applies the same settings again.
        txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt_title_radio.setSelected(true);
        txt_title_radio.setSingleLine(true);
        txt_title_radio.setFocusable(true);
        txt_title_radio.setMarqueeRepeatLimit(10);
        txt_title_radio.setHorizontallyScrolling(true);
        txt_title_radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txt_title_radio.setSelected(true);
                txt_title_radio.setSingleLine(true);
                txt_title_radio.setFocusable(true);
                txt_title_radio.setMarqueeRepeatLimit(10);
                txt_title_radio.setHorizontallyScrolling(true);
            }
        });

        txt_sub_title_radio = (TextView) findViewById(R.id.txt_sub_title_radio);
        txt_status_radio_frag = (TextView) findViewById(R.id.txt_status_radio_frag);
        txt_metadata_url = (TextView) findViewById(R.id.txt_metadata_url);

        seek_bar_radio_activity = (SeekBar) findViewById(R.id.seek_bar_radio_activity);
        activity_player = (LinearLayout) findViewById(R.id.activity_player);

        mRelativeBlur = (RelativeLayout) findViewById(R.id.relative_layout_blur);

        // The volume bar is tied to the music stream, so dragging it or pressing the volume keys
        // changes the device's media volume.
        initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);
        mTvTimmer = (TextView) findViewById(R.id.txt_timmer);

    }

    private void setListener() {
        // A right-to-left swipe anywhere on the player layout opens the share screen, just like
        // the share button in the header.
        SwipeDetector swipeDetector = new SwipeDetector(activity_player);
        swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum SwipeType) {
                if (SwipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    sendDataOnShareScreen();
                }
            }
        });

    }

    /**
     * The bar's range equals the device's volume steps for the stream, and its start position is
     * the current volume; with 15 steps, position 7 is volume 7.
     */
    private void initBar(SeekBar bar, final int streamMusic) {
        bar.setMax(mgr.getStreamMaxVolume(streamMusic));
        bar.setProgress(mgr.getStreamVolume(streamMusic));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every progress change, including the programmatic ones from
                // onKeyDown, because fromUser is not checked.
                mgr.setStreamVolume(streamMusic, progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });
    }

    private AudioManager mAudioManager;

    private History history;
    private ProgressDialog pd;

    private void initHeaderUI() {
        /** <<Back>> */
        mBackLayout = (LinearLayout) findViewById(R.id.linearLayoutFHBack);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button in the header goes through the same exit confirmation as the
                // hardware back key.
                onBackPressed();
            }
        });

        /** <<Header Title>> */
        mHeaderTitleView = (TextView) findViewById(R.id.textViewFHTitle);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.title_activity_player));

        /** <<Share>> */
        mShareLayout = (LinearLayout) findViewById(R.id.linearLayoutFHShare);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataOnShareScreen();
            }
        });
    }

    /**
     * Sends the current playing and timer state to ShareActivity with request code 100; with no
     * network only an alert is shown.
     */
    private void sendDataOnShareScreen() {
        if (ValidationUtil.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra("IsFMPlaying", mplaying);
            intent.putExtra("IsTimerLaunched", counterIsLaunched);
            intent.putExtra("TotalSecond", mTotalSec);
            startActivityForResult(intent, 100);
        } else {
            ValidationUtil.showNoInternetAlert(mContext, PlayerActivity.this);
        }
    }

    /**
     * Receives the timer broadcasts sent by MyCountDownTimer and shows the remaining time; a
     * broadcast with IsFMPlaying false stops playback and hides the timer text.
     */
    private BroadcastReceiver timerHandlerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver() {...}.onReceive()");
            // On finish the timer sends "00:00:00" with IsFMPlaying false, which takes the stop
            // branch below.
            final String timer = intent.getStringExtra("CountDownTimerValue");
            boolean isFMPlaying = intent.getBooleanExtra("IsFMPlaying", false);
            mTotalSec = intent.getLongExtra("TotalSecond", 0l);
            counterIsLaunched = intent.getBooleanExtra("IsTimerLaunched", false);
            mTvTimmer.setVisibility(View.VISIBLE);
            mTvTimmer.setText(timer);
            Log.e("countdown","count===="+timer);
            if (!isFMPlaying) {
                stop();
                imgbtn_play.setTag("1");
                mTvTimmer.setVisibility(View.GONE);
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mTimervalue = true;
                mplaying = false;
                counterIsLaunched = false;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Playback history is saved each time the activity leaves the foreground.
        history.write();
        // The timer receiver is registered on the local broadcast manager here and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerHandlerReceiver, new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before the receivers are released, so no callback touches a
        // torn-down screen.
        stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerHandlerReceiver);
        stopPlayback();
        // myReceiver was registered in onResume, which always runs before the activity can be
        // destroyed.
        unregisterReceiver(myReceiver);
        // The call-state listener is removed from the telephony service so it no longer fires
        // after the activity is gone.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from any request marks the timer as running; other results leave
        // counterIsLaunched as it was.
        if (RESULT_OK == resultCode) {
            counterIsLaunched = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each broadcast on this action installs a fresh call-state listener through myReceiver.
        registerReceiver(myReceiver, new IntentFilter("com.belritra.radiomascandela.task.android.action.broadcast"));
    }

    private void start() {

        // Stopping first ensures at most one MultiPlayer is ever active.
        stop();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The returned focus result is not checked, so playback starts even when focus is refused.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Registers the headphone-unplug receiver for this playback.
        startPlayback();
        // The old titles are cleared so metadata from the new stream fills them.
        txt_title_radio.setText("");
        txt_sub_title_radio.setText("");
        txt_metadata_url.setText("");

        multiPlayer = new MultiPlayer(this, 1500, 700);
        // getUrl() returns an empty string when the playlist is not loaded yet; it then starts a
        // new download for the next attempt.
        multiPlayer.playAsync(getUrl());

    }

    /**
     * Does nothing when no player exists, so it can be called any number of times; focus is
     * abandoned only when a player was actually stopped.
     */
    public void stop() {
        Log.e("onStop", "Stop call");
        if (multiPlayer != null) {
            multiPlayer.stop();
            multiPlayer = null;
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Returns the first playlist entry and records it in history; the loop rereads index 0 on
     * every pass, so the result is always playList.get(0).
     */
    private String getUrl() {
        String ret = "";
        if (playList != null && !playList.isEmpty()) {
            for (String url : playList) {
                Log.v("", "url :" + url);
                ret = playList.get(0);
                Log.v("ret", "ret :" + ret);
                history.addUrl(playList.get(0));

            }
        } else {
            // With no playlist yet, a new download is started and "" is returned for this call.
            getStreamingUrl(getResources().getString(R.string.radio_playlist_url));
        }
        return ret;
    }


    /**
     * Set on the background thread for each parsed line; the log at the end of getStreamingUrl
     * does not wait for the task, so it can show a value left by an earlier fetch, or null.
     */
    String murl = null;

    /**
     * Downloads the playlist at url on an AsyncTask and, on the main thread, stores the parsed
     * stream addresses in playList.
     */
    public void getStreamingUrl(String url) {
        Log.i("tag", "get streaming url");

        try {
            new AsyncTask<String, Void, LinkedList<String>>() {
                @Override
                protected LinkedList<String> doInBackground(String... url) {
                    String line = "";
                    LinkedList<String> urls = null;

                    Log.d("parser class..", "url :" + url[0]);
                    try {
                        // Surrounding whitespace in the configured address is removed before the
                        // URL is built.
                        java.net.URL url_audio = new URL(url[0].trim());
                        URLConnection urlConnection = url_audio.openConnection();
                        iStream = urlConnection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(iStream));
                        // the first line of the playlist is only logged
                        line = reader.readLine();
                        Log.v("async task :", "reader 1:" + line);
                        // The list is created only after the connection opened and the first line
                        // was read, so a failed connection returns null instead of an empty list.
                        urls = new LinkedList<>();
                        while ((line = reader.readLine()) != null) {
                            murl = parseLine(line);
                            // parseLine returns "" for lines without "http", so comment and header
                            // lines are skipped; a line like File1= followed by an http address
                            // keeps only the part from "http" on.
                            if (murl != null && !murl.equals("")) {
                                Log.v("async task :", " murl 1:" + murl);
                                urls.add(murl);
                            }

                        }
                        // The reader is closed only when reading finishes without an exception.
                        reader.close();
                    } catch (MalformedURLException ex) {
                        Log.e("PlayListParser", "Got MalformedURLException  = " + ex.getMessage());
                    } catch (IOException ex) {
                        Log.e("PlayListParser", "Got  IOException = " + ex.getMessage());
                    }
                    return urls;
                }

                @Override
                protected void onPostExecute(LinkedList<String> res) {
                    super.onPostExecute(res);
                    // A null result means the download failed, and the previous playList, possibly
                    // null, stays in effect.
                    if (res != null) {
                        playList = res;
                        Log.v("async task :", " murls 1:" + playList.size());

                    }


                }
            }.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlayListParser", "Got  IOException = " + e.getMessage());
        }
        Log.i("tag", "url to stream :" + murl);
    }

    /**
     * Returns the trimmed line from its first "http" onward, "" when the line holds no "http", and
     * null only for null input.
     */
    private String parseLine(String line) {

        if (line == null)
            return null;

        line = line.trim();

        // Only the first occurrence counts, so text before the address, such as a key and "=", is
        // dropped.
        int pos = line.indexOf("http");
        if (pos >= 0) {
            line = line.substring(pos);
            Log.e("", "murl :" + line);
            line.replace("http://", "");
            return line;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled; the tag "1" means stopped and "0" means playing.
        int id = v.getId();
        switch (id) {
            case R.id.imgbtn_play:
                try {
                    // Without a network neither state changes; only an alert is shown.
                    if (ValidationUtil.isNetworkAvailable(this)) {
                        if (imgbtn_play.getTag().equals("1")) {
                            // The dialog stays until the first playing buffer report or an error
                            // callback dismisses it.
                            pd.show();
                            start();
                            imgbtn_play.setTag("0");
                            imgbtn_play.setImageResource(R.drawable.ic_stop);
                            mplaying = true;
                        } else {
                            stop();
                            imgbtn_play.setTag("1");
                            imgbtn_play.setImageResource(R.drawable.ic_play);
                            mplaying = false;
                        }
                    } else {
                        ValidationUtil.showNoInternetAlert(mContext, this);
                    }
                } catch (Exception e) {
                    // Any exception here, for example from the tag check, is logged and the button
                    // state is left unchanged.
                    Log.e(TAG, " play button :" + e.toString());
                }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and move the seek bar by one step; its listener then sets the
        // stream volume, and SeekBar keeps the value inside 0 to max.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int progress = seek_bar_radio_activity.getProgress();
            seek_bar_radio_activity.setProgress(progress - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int progress = seek_bar_radio_activity.getProgress();
            seek_bar_radio_activity.setProgress(progress + 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("backcalll", "back");
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setMessage(getResources().getString(R.string.exit_msg));
        mDialog.setPositiveButton(" Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                stop();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        mDialog.setNegativeButton(" No ", null);
        mDialog.show();
    }

    @Override
    public void playerStarted() {
        // Callback views are only touched inside runnables posted to uiHandler, which runs them on
        // the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                txt_status_radio_frag.setText(R.string.text_buffering);
                playerStarted = true;
            }
        });
    }

    @Override
    public void playerPCMFeedBuffer(final boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    pd.dismiss();

                }

                txt_status_radio_frag.setText(isPlaying ? R.string.text_playing : R.string.text_buffering);

            }
        });
    }

    @Override
    public void playerStopped(int perf) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                txt_status_radio_frag.setText(R.string.text_stopped);
                playerStarted = false;
            }
        });
    }


    @Override
    public void playerException(final Throwable t) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pd.dismiss();

                    String mesag = getString(R.string.error_trying_to_play) + "\n" + t.toString();
                    Toast toast = Toast.makeText(mContext, mesag, Toast.LENGTH_LONG);
                    toast.show();

                    // The button goes back to play; the status is reset to stopped only if the
                    // player had reported a start.
                    if (playerStarted) {
                        // Called from within a posted runnable, so the status change is posted
                        // once more and runs after this one.
                        playerStopped(0);
                    }
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mplaying = false;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void playerMetadata(final String key, final String value) {
        System.out.println("playerMetadatakey  " + key);
        System.out.println("playerMetadatavalue" + value);
        final TextView ftv;
        if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {
            ftv = txt_title_radio;
            // The posted lookup reads this field when it runs, so a newer title that arrives
            // before then is the one looked up.
            titleRadioData = value;
            // A null title would make the split in the lookup fail, so no lookup is posted for it.
            if (value != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        makeArtistsProfileImagefromLastFmAPICall(titleRadioData);
                    }
                });
            }

        } else if ("StreamUrl".equals(key) || "icy-url".equals(key)) {

            ftv = txt_metadata_url;

        } else if ("icy-genre".equals(key)) {

            ftv = txt_sub_title_radio;
            subTitleRadioData = value;

        } else {
            // Other metadata keys are ignored.
            return;
        }

        // Any value containing "-", whatever its key, is also passed to setRadioTitleUI and so
        // written to the title view.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ftv.setText(value);
                if (value != null && value.contains("-")) {
                    setRadioTitleUI(value);
                }
            }
        });
    }

    /**
     * Shows the whole value in the title view and switches the header to the station name; for
     * "Artist - Song" the title is "Artist - Song".
     */
    private void setRadioTitleUI(String value) {
        String radioTitle = value;
        String str[] = radioTitle.split("-");
        String first_name = str[0];
        String last_name = null;

        if (str.length > 1) {
            last_name = str[1];
        }
        txt_title_radio.setText(radioTitle);
        mHeaderTitleView.setText(getString(R.string.station_name));
    }


    private void makeArtistsProfileImagefromLastFmAPICall(String radioTitle) {
        // Without a "-" the split returns the whole title, which is then used as the artist name.
        String str[] = radioTitle.split("-");
        String first_name = str[0];// the part before "-" is used as the artist name for the last.fm search
        // For "Artist - Song" the name is "Artist " with its trailing space, which the encoder
        // turns into %20.
        String lastFmUrl = generateLastFmurl(first_name);
        new ApiGetCallingTask(mContext, lastFmUrl, new AsynchListener() {
            @Override
            public void onAsynchTaskStarted() {
            }

            @Override
            public void onAsynchTaskCompleted(String jsonResponse) {
                try {
                    JSONObject jsnResponse = null;
                    JSONArray jsnArrayArtistProfileImage = null;
                    jsnResponse = new JSONObject(jsonResponse);
                    // A response with an "error" field is only logged.
                    if (jsnResponse.has("error")) {
                        Log.d("", "Error " + jsonResponse);
                    } else {
                       Log.e("playerresponse","player===="+jsonResponse);
                        if (jsnResponse.has("artist")) {

                            String mArtistsProfileImageURL = "";
                            JSONObject jsnArtistObj = jsnResponse.getJSONObject("artist");
                            jsnArrayArtistProfileImage = jsnArtistObj.getJSONArray("image");
         /* find the entry whose "size" is "mega" and take its "#text", which is the url */
                            if (jsnArrayArtistProfileImage != null && jsnArrayArtistProfileImage.length() > 0) {
                                // The loop stops at the first "mega" entry; if none matches, the
                                // URL stays empty.
                                for (int i = 0; i < jsnArrayArtistProfileImage.length(); i++) {
                                    if (jsnArrayArtistProfileImage.getJSONObject(i).has("size") &&
                                            jsnArrayArtistProfileImage.getJSONObject(i).getString("size").equalsIgnoreCase("mega")) {
                                        mArtistsProfileImageURL = jsnArrayArtistProfileImage.getJSONObject(i).getString("#text");
                                        break;
                                    }
                                }
                            }
                            if (mArtistsProfileImageURL.length() > 0) {

                            } else {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or missing fields end up here and are only logged.
                    Log.e("", " makeArtistsProfileImagefromLastFmAPICall Exception " + e.toString());
                }
            }
        }).execute();
    }
    /**
     * Builds a last.fm artist.getinfo request in JSON format. The name is appended URL-encoded.
     */
    private String generateLastFmurl(String songTitle) {
        // The API key is read from resources, and the artist name is encoded so spaces and symbols
        // stay in the query value.
        String lastfmUrl = "";
        lastfmUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo"
                + "&api_key=" + mContext.getResources().getString(R.string.last_fm_api_key)
                + "&format=json" + "&artist=" + Uri.encode(songTitle);
        return lastfmUrl;
    }


    /*Audio Focus*/

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss and gain are handled; transient losses hit the default branch and
        // leave playback running.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mplaying = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                pd.show();
                // On gaining focus the stream is restarted through start(), which asks for focus
                // again and shows the progress dialog.
                start();
                imgbtn_play.setTag("0");
                imgbtn_play.setImageResource(R.drawable.ic_stop);
                mplaying = true;
                break;
            default:
                break;
        }
    }

    private void startPlayback() {
        // A receiver is registered on every start; stopPlayback in onDestroy unregisters it.
        registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
    }

    private void stopPlayback() {
        try {
            unregisterReceiver(myNoisyAudioStreamReceiver);
        } catch (IllegalArgumentException e) {
            // not registered when playback was never started
        }
    }

    /**
     * Kept so the previous listener can be removed when myReceiver fires again and in onDestroy.
     */
    private PhoneStateListener phoneStateListener;

    // Handle incoming phone calls
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("phone locked*****");
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each broadcast replaces the call-state listener; the idle state, also given on
            // registration, stops nothing.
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
                    // A ringing or active call stops the stream and resets the button the same way
                    // the other stop paths do.
                    stop();
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mplaying = false;
                    // A running sleep timer is marked as ended together with the playback it was
                    // meant to stop.
                    if (counterIsLaunched) {
                        mTimervalue = false;
                        counterIsLaunched = false;
                    }

                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    // Handle headphone disconnect
    BroadcastReceiver myNoisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only passes the becoming-noisy
            // action.
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mplaying = false;
            }
        }
    };

    /**
     * A field initialiser, so it exists before onCreate and is ready whenever startPlayback runs.
     */
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    @Override
    public void playerAudioTrackCreated(AudioTrack atrack) {

    }

    /**
     * Returns true only when focus is granted; a failed request or any other result returns false.
     */
    private boolean requestForMusicPlay() {
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            return false;
        else {
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A sleep timer that broadcasts the remaining time on each tick and stops playback when it
     * finishes; the broadcasts reach timerHandlerReceiver once onPause has registered it.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On finish the stream is stopped and every play and timer flag is cleared before the
            // final "00:00:00" broadcast goes out.
            stop();
            imgbtn_play.setTag("1");

            imgbtn_play.setImageResource(R.drawable.ic_play);
            mTimervalue = false;
            mplaying = false;
            counterIsLaunched = false;
            Intent intent = new Intent("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE");
            final String dateText = "00:00:00";
            intent.putExtra("CountDownTimerValue", dateText);
            // mplaying was just set to false, so receivers take their stop branch.
            intent.putExtra("IsFMPlaying", mplaying);
            intent.putExtra("IsTimerLaunched", counterIsLaunched);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick marks the timer as running, which also re-sets the flag after anything
            // cleared it mid-count.
            counterIsLaunched = true;
            Intent intent = new Intent("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE");

            // Formats the remainder as hours, minutes and seconds; for 3,725,000 ms that is 1
            // hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, giving "01:02:05".
            final String dateText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            intent.putExtra("CountDownTimerValue", dateText);
            intent.putExtra("IsFMPlaying", mplaying);
            intent.putExtra("IsTimerLaunched", counterIsLaunched);
            Log.e("timer==","timer======"+dateText);
            // The broadcast has no TotalSecond extra, so the receiver sets mTotalSec to 0.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

    }


}
