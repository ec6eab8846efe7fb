/*
 * Runs the streaming radio player screen. The play button, a PLAY broadcast, connectivity changes,
 * audio focus changes and a countdown-timer broadcast all drive the same start()/stop() pair. Each
 * of these paths keeps three things in step: the button tag ("1" means stopped and showing play,
 * "0" means playing), its icon, and the activity's mplaying flag. start() plays the first URL from
 * playList, which getStreamingUrl fills in the background from a playlist file. MultiPlayer
 * callbacks arrive off the UI thread and are posted through uiHandler; they update the status
 * text, dismiss the wait dialog, and feed stream titles into the views, the activity notification
 * and an artist-image lookup.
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
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.ApiGetCallingTask;
import com.belritra.dancemusic.extra.AsynchListener;
import com.belritra.dancemusic.extra.History;
import com.belritra.dancemusic.extra.ManageUtils;
import com.belritra.dancemusic.extra.NetworkUtil;
import com.belritra.dancemusic.extra.Prefs;
import com.belritra.dancemusic.extra.ValidationUtil;
import com.belritra.dancemusic.interfaces.AccessFragmentViews;
import com.belritra.dancemusic.ui.PagerMainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AccessFragmentViews so the host activity can ask it to refresh metadata; onCreate
 * stores itself in accessFragmentViews for that purpose.
 */
public class PlayerFragment extends Fragment implements AccessFragmentViews, View.OnClickListener, PlayerCallback, AudioManager.OnAudioFocusChangeListener {
    private String MODULE = "PlayerFragment";
    private String TAG = "";
    private boolean mTimervalue = false;
    private RelativeLayout mRelativeBlur = null;
    private TextView mTvTimmer = null;
    private AudioManager mgr = null;
    String murl = null;
    private IntentFilter mIntentFilter = null;
    /**
     * Passed as the last argument of every generateNotification call. It is true while a start or
     * an artist lookup is pending, and the player callbacks or the lookup response set it back to
     * false.
     */
    private boolean isProcess = false;
    /**
     * Tells stop() whether mSongBitmap came from a completed artist-image load and may be shown in
     * the stopped notification.
     */
    private boolean mIsImageFromApi = false;
    StringBuilder out = new StringBuilder();

    /**
     * Set when a connectivity loss stopped playback, so that the next CONNECTED broadcast restarts
     * it; a user stop never sets it.
     */
    private boolean needToStart = false;
    /**
     * Toggles playback on the PLAY action exactly like the button, but without the network check
     * or the wait dialog. It is registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("receive==", "receive");
            if (intent.getAction().equalsIgnoreCase("com.belritra.radiomascandela.action.PLAY")) {
                if (imgbtn_play.getTag().equals("1")) {
                    start();
                    imgbtn_play.setTag("0");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    mActivity.mplaying = true;
                } else {
                    stop();
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mActivity.mplaying = false;
                    // Focus is only released on the stop branch; start() requests it again on the
                    // play branch.
                    mAudioManager.abandonAudioFocus(PlayerFragment.this);
                }
            } else {

            }
        }
    };
    public static String PACKAGE_NAME;
    private Context mContext;
    private PagerMainActivity mActivity;
    private TextView mHeaderTitleView;
    private LinearLayout mShareLayout;
    private ImageLoader mLoader;
    private DisplayImageOptions mOptions;
    private Bitmap mSongBitmap;
    private String mSongName;
    public AccessFragmentViews accessFragmentViews;
    private AudioManager mAudioManager;
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Stops playback when the output becomes noisy (for example, headphones unplugged), so the
     * stream does not carry on through the speaker. It is registered by startPlayback on each
     * start and unregistered only by stopPlayback in onDestroy.
     */
    BroadcastReceiver myNoisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;
            }
        }
    };

    /**
     * Remembers whether audio was playing when focus was lost, so that AUDIOFOCUS_GAIN resumes
     * playback only in that case.
     */
    boolean isRequredToPlayAgainONGain = false;

    /**
     * Written by the playlist background task; getStreamingUrl wraps it in reader.
     */
    InputStream iStream;

    RoundedImageView imgView_logo_radio;
    public ImageButton imgbtn_play;
    private String titleRadioData;
    private String subTitleRadioData;
    private TextView txt_metadata_url, txt_title_radio, txt_sub_title_radio, txt_status_radio_frag, txt_timer;
    public SeekBar seek_bar_radio_activity;
    private LinearLayout mBackLayout;
    private LinearLayout activity_player;
    private BufferedReader reader;
    private Handler uiHandler;
    private long total_seconds;
    /**
     * True between the playerStarted and playerStopped callbacks; playerException uses it to
     * decide whether to report a stop.
     */
    private boolean playerStarted;
    private History history;
    /**
     * Null until the first playlist download succeeds; it is replaced on the UI thread in
     * onPostExecute and read by getUrl.
     */
    private List<String> playList;
    private PendingIntent pendingSwitchIntent;
    private SettingsContentObserver mSettingsContentObserver;
    private ProgressDialog pd;

    public AdView mAdView;


    public static PlayerFragment newInstance() {
        PlayerFragment fragment = new PlayerFragment();
        return fragment;
    }

    public PlayerFragment() {
        // Required empty public constructor
    }

    /**
     * The cast means this fragment can only be hosted by PagerMainActivity. mMessageReceiver is
     * created here but only registered in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mActivity = (PagerMainActivity) getActivity();
        accessFragmentViews = this;
        mMessageReceiver = new NetworkReceiver();

    }


    /**
     * Tears down in this order: playback, audio focus, the timer and PLAY receivers, then the
     * noisy receiver. stopPlayback swallows the error raised if start() never registered that
     * receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        mAudioManager.abandonAudioFocus(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(timerHandlerReceiver);
        mContext.unregisterReceiver(mReceiver);
        stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stream handler factory can be set only once per process, and a second call throws an
        // Error, hence the Throwable catch. Returning null for other protocols leaves the default
        // handlers in place, so only "icy" URLs get IcyURLStreamHandler.
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
        View rootView = inflater.inflate(R.layout.activity_player, container, false);
        mAdView = (AdView) rootView.findViewById(R.id.adView);
        // The ads SDK is initialised before initAdvUI loads a request into mAdView.
        MobileAds.initialize(mContext, getString(R.string.banner_id));

        initHeaderUI(rootView);

        // init must run before showMetaData, because init assigns the title text views that
        // showMetaData writes.
        init(rootView);

        if (ManageUtils.SHOW_AD) {
            initAdvUI();
        }

        showMetaData();


        // onClick's stop branch and onDestroy rely on this assignment; start() assigns it again
        // before requesting focus.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver, new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver, new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));
        // Unlike the timer receiver, this one is registered on the context rather than
        // LocalBroadcastManager, so it hears ordinary broadcasts of the PLAY action.
        mContext.registerReceiver(mReceiver, new IntentFilter("com.belritra.radiomascandela.action.PLAY"));


        return rootView;
    }

    /**
     * Wires the header: back defers to the activity's back handling, and share switches the
     * activity pager to page 1. It also prepares the image loader and options used for artist
     * images.
     */
    private void initHeaderUI(View rootView) {
        mBackLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFHBack);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mHeaderTitleView = (TextView) rootView.findViewById(R.id.textViewFHTitle);
        imgView_logo_radio = (RoundedImageView) rootView.findViewById(R.id.imgView_logo_radio);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.app_name));
        mShareLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFHShare);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataOnShareScreen();
            }
        });
        // ImageLoader is a process-wide singleton, configured here with the library defaults.
        mLoader = getImageLoader(mContext);
        mOptions = getDisplayOptions(mContext);

        Intent switchIntent = new Intent("com.example.app.ACTION_PLAY");
        pendingSwitchIntent = PendingIntent.getBroadcast(mContext, 100, switchIntent, 0);
    }

    /**
     * The playlist download is started before the views are set up, so playList may already be
     * filled when play is first pressed. getUrl starts another download if it is still empty.
     */
    private void init(View view) {

        mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {

            getStreamingUrl(getResources().getString(R.string.radio_playlist_url));
            uiHandler = new Handler();
            history = new History(mContext);
            history.read();
        } catch (Exception e) {
            Log.e(TAG, "error :" + e.toString());
        }

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);


        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        // Shown by the play button and by the focus-gain restart, and dismissed by the player
        // callbacks. Because it cannot be cancelled, the user waits for one of those callbacks.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        imgbtn_play = (ImageButton) view.findViewById(R.id.imgbtn_play);
        imgbtn_play.setOnClickListener(this);
        txt_title_radio = (TextView) view.findViewById(R.id.txt_title_radio);
        // Marquee scrolling only runs while the view is selected and single-line, which is why
        // setSelected(true) accompanies the ellipsize setting.
        txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt_title_radio.setSelected(true);
        txt_title_radio.setSingleLine(true);
        txt_title_radio.setFocusable(true);
        txt_title_radio.setMarqueeRepeatLimit(10);
        txt_title_radio.setHorizontallyScrolling(true);
        // A click applies the same marquee settings again, restarting the scroll if it stopped.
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
        // The observer's constructor calls initBar right away, so seek_bar_radio_activity and mgr
        // must already be assigned at this point. Registering on all of Settings.System with
        // descendants makes each notified settings change re-read the volume.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

        mTvTimmer = (TextView) view.findViewById(R.id.txt_timmer);
    }

    public void initAdvUI() {
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Only logs when asked to hide the ad; the view's visibility is left as it is.
     */
    @Override
    public void setVisibilityForAdView(boolean hideAd) {
        if (hideAd) {
            Log.e("PsetVisibilityForAdView", "setVisibilityForAdView");
        }
    }

    /**
     * The argument is ignored; what showMetaData displays depends only on
     * ManageUtils.SHOW_METADATA.
     */
    @Override
    public void setMetaData(boolean isToShow) {
        showMetaData();
    }

    /**
     * Chooses by the stored "metaenable" preference, which defaults to true when unset, so a fresh
     * install starts playback. Neither branch shows the wait dialog or releases audio focus.
     */
    public void startStopMusic() {
        if (Prefs.getValueBoolen(mContext, "metaenable", true)) {
            start();
            imgbtn_play.setTag("0");
            imgbtn_play.setImageResource(R.drawable.ic_stop);
            mActivity.mplaying = true;
        } else {
            stop();
            imgbtn_play.setTag("1");
            imgbtn_play.setImageResource(R.drawable.ic_play);
            mActivity.mplaying = false;
        }
    }

    public ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        return loader;
    }

    /**
     * Uses resId as the placeholder while loading, for an empty URI and on failure, and rounds
     * corners with a radius of 10. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    public DisplayImageOptions getDisplayOptions(Context context, int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new
                        RoundedBitmapDisplayer(10))
                .showImageOnFail(resId)
                .showImageForEmptyUri(resId)
                .showImageOnLoading(resId)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return options;
    }

    /**
     * The overload used for artist images. It has no placeholders and no rounding, and decodes at
     * power-of-two downsampling to keep bitmaps small.
     */
    public DisplayImageOptions getDisplayOptions(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return options;
    }


    @Override
    public void onClick(View v) {
        // Without a network it only shows the alert and leaves the button state unchanged.
        // Exceptions are logged so a failed toggle cannot crash the screen.
        if (v.getId() == R.id.imgbtn_play) {
            try {
                if (ValidationUtil.isNetworkAvailable(mContext)) {
                    if (imgbtn_play.getTag().equals("1")) {
                        // isProcess and the dialog are set before start(), so the first PCM feed,
                        // stop or error callback can clear them.
                        isProcess = true;
                        pd.show();
                        start();
                        imgbtn_play.setTag("0");
                        imgbtn_play.setImageResource(R.drawable.ic_stop);
                        mActivity.mplaying = true;
                    } else {
                        stop();
                        imgbtn_play.setTag("1");
                        imgbtn_play.setImageResource(R.drawable.ic_play);
                        mActivity.mplaying = false;
                        mAudioManager.abandonAudioFocus(this);
                    }
                } else {
                    ValidationUtil.showNoInternetAlert(mContext, mActivity);
                }
            } catch (Exception e) {
                Log.e(TAG, " play button :" + e.toString());
            }

        }
    }

    // ----------Start Radio Code ------------
    private MultiPlayer multiPlayer;

    /**
     * Acts only when a player exists. It then refreshes the notification as not playing, keeping
     * the last artist bitmap only if it came from a completed image load.
     */
    public void stop() {
        Log.e("onStop", "Stop call");
        if (multiPlayer != null) {
            multiPlayer.stop();
            multiPlayer = null;
            isProcess = false;
            if (mIsImageFromApi) {
                mActivity.generateNotification(mSongName, false, mSongBitmap, false);
            } else {
                mActivity.generateNotification(mSongName, false, null, false);
            }

        }
    }

    /**
     * Calling stop() first ensures that only one MultiPlayer decodes at a time. Focus is requested
     * and the noisy receiver registered before playback begins.
     */
    public void start() {
        stop();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        startPlayback();
        txt_metadata_url.setText("");
        // The two sizes are the audio buffer (1500 ms) and the decode buffer (700 ms). playAsync
        // returns at once and results arrive through the PlayerCallback methods.
        multiPlayer = new MultiPlayer(this, 1500, 700);
        multiPlayer.playAsync(getUrl());
    }

    /**
     * When no playlist has been downloaded yet, this starts a download and returns "", so a start
     * made before the download finishes gets no stream. Otherwise it returns the first playlist
     * entry and records it in history.
     */
    private String getUrl() {
        String ret = "";
        if (playList == null || playList.isEmpty()) {
            getStreamingUrl(getResources().getString(R.string.radio_playlist_url));
        } else {
            for (String url : playList) {
                Log.v("", "url :" + url);
                ret = playList.get(0);
                Log.v("ret", "ret :" + ret);
                history.addUrl(playList.get(0));
            }
        }
        Log.e("URL", ret);
        return ret;
    }

    //Play button   mute device experience
    private void startPlayback() {
        try {
            mContext.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    //	Play button   mute device experience
    private void stopPlayback() {
        try {
            mContext.unregisterReceiver(myNoisyAudioStreamReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * This downloads the playlist text at PLAYLIST_URL on a background thread and keeps every line
     * that contains an http URL. playList is replaced once the playlist was opened, by the entries
     * read before any read failure. After a malformed URL or a connection failure the background
     * step returns null and the previous list stays.
     */
    public void getStreamingUrl(final String PLAYLIST_URL) {
        Log.i("tag", "get streaming url");
        try {
            new AsyncTask<String, Void, LinkedList<String>>() {
                @Override
                protected LinkedList<String> doInBackground(String... params) {
                    LinkedList<String> urls = null;
                    Log.d("parser class..", "url :" + params[0]);
                    try {
                        // The URL is trimmed so stray whitespace in the string resource does not
                        // make it malformed.
                        URLConnection conn = new URL(params[0].trim()).openConnection();

                        if (conn != null) {
                            iStream = conn.getInputStream();
                            Log.e("PlayerFragment", "IF  " + conn);
                        } else {
                            Log.e("PlayerFragment", "ELSE  " + conn);
                        }

                        reader = new BufferedReader(new InputStreamReader(iStream));
                        // The first line is read only for the log and is dropped, so it can never
                        // become a playlist entry (for example, a "[playlist]" header).
                        Log.v("async task :", "reader 1:" + reader.readLine());
                        // The list is created only after the connection succeeded, so the earlier
                        // failures above return null and onPostExecute keeps the old playList.
                        urls = new LinkedList<String>();
                    } catch (MalformedURLException e) {
                        Log.e("PlayListParser", "Got MalformedURLException  = " + e.getMessage());
                        return urls;
                    } catch (IOException ex) {
                        Log.e("PlayListParser", "Got  IOException = " + ex.getMessage());
                        return urls;
                    }

                    // a failed read ends the playlist with the entries read so far
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines without "http" give an empty string and are skipped; the murl
                            // field keeps the last value parsed.
                            murl = parseLine(line);
                            if (murl != null && !murl.equals("")) {
                                Log.v("async task :", " murl 1:" + murl);
                                urls.add(murl);
                            }
                        }
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return urls;
                }

                @Override
                protected void onPostExecute(LinkedList<String> strings) {
                    super.onPostExecute(strings);
                    // onPostExecute runs on the UI thread, so getUrl never sees playList while it
                    // is being replaced.
                    if (strings != null) {
                        playList = strings;
                        Log.v("async task :", " murls 1:" + playList.size());
                    }
                }
            }.execute(PLAYLIST_URL);


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("PlayListParser", "Got  IOException = " + ex.getMessage());

        }


        // The task is still running at this point, so this logs murl as left by an earlier run, or
        // null on the first one.
        Log.i("tag", "url to stream :" + murl);
    }


    private String parseLine(String line) {
        String retUrl = null;
        if (line == null) {
            return retUrl;
        }

        line = line.trim();
        if (line.indexOf("http") >= 0) {
            retUrl = line.substring(line.indexOf("http"));
            Log.e("", "murl :" + retUrl);
            retUrl.replace("http://", "");


        } else {
            retUrl = "";
        }


        return retUrl;
    }


    /**
     * The bar range is the device's maximum for the stream, so progress maps directly onto volume
     * steps. FLAG_PLAY_SOUND plays a feedback tone on each change.
     */
    public void initBar(SeekBar bar, final int streamMusic) {
        bar.setMax(mgr.getStreamMaxVolume(streamMusic));
        bar.setProgress(mgr.getStreamVolume(streamMusic));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // With a device maximum of 15, bar positions 0 to 15 map one to one onto volume
                // steps.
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
     * Page 1 of the activity's pager holds the share screen.
     */
    private void sendDataOnShareScreen() {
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

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Player callbacks run on the decoder's thread, so every view update is posted through
     * uiHandler. The status reads buffering until the first PCM feed arrives.
     */
    @Override
    public void playerStarted() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                txt_status_radio_frag.setText(R.string.text_buffering);
                playerStarted = true;
                isProcess = false;
            }
        });
    }

    /**
     * Called repeatedly while decoding. The dialog is dismissed once audio is actually playing;
     * dismissing a dialog that is not showing does nothing.
     */
    @Override
    public void playerPCMFeedBuffer(final boolean isPlaying, final int audioBufferSizeMs, final int audioBufferCapacityMs) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (isPlaying) {
                    pd.dismiss();

                }
                isProcess = false;
                   txt_status_radio_frag.setText(R.string.text_playing);
            }
        });
    }

    /**
     * Also reached from playerException. It clears the dialog and isProcess so the next press
     * starts cleanly.
     */
    @Override
    public void playerStopped(int perf) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                txt_status_radio_frag.setText(R.string.text_stopped);
                playerStarted = false;
                pd.dismiss();
                isProcess = false;

            }
        });
    }

    /**
     * A failure clears the wait dialog and puts the button back on play. If the player had already
     * started, the status is sent through the same path as a normal stop.
     */
    @Override
    public void playerException(final Throwable t) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pd.dismiss();
                    isProcess = false;
                    // playerStopped posts its own runnable, so the stopped status appears on the
                    // next handler turn, after the button has been reset.
                    if (playerStarted)
                        playerStopped(0);
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mActivity.mplaying = false;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack atrack) {

    }

    /**
     * Called once per stream header or metadata field. Title keys update the title and start an
     * artist lookup, URL keys fill the metadata view, and genre fills the subtitle. Any other key
     * returns before anything is posted.
     */
    @Override
    public void playerMetadata(final String key, final String value) {

        System.out.println("playerMetadatakey  " + key);
        System.out.println("playerMetadatavalue" + value);


        final TextView ftv;

        if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {
            ftv = txt_title_radio;
            titleRadioData = value;
            // Marks the notification as processing until the artist lookup answers.
            isProcess = true;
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
            isProcess = false;
        } else if ("icy-genre".equals(key)) {
            ftv = txt_sub_title_radio;
            isProcess = false;
            subTitleRadioData = value;
        } else
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // With metadata display off, the views are reset to the app name instead of
                // showing the raw value.
                if (!ManageUtils.SHOW_METADATA) {
                    showMetaData();
                } else {
                    ftv.setText(value);
                }

                // mSongName takes the value of any handled key, including a URL or genre field,
                // and the notification shows that value.
                mSongName = value;
                mActivity.generateNotification(value, true, mSongBitmap, isProcess);
                // Only values containing "-", such as "Artist - Song", reach setRadioTitleUI.
                if (value != null && value.contains("-")) {
                    setRadioTitleUI(value);
                }

            }

        });


    }

    /**
     * Whatever the title text, the header is set to the station name.
     */
    private void setRadioTitleUI(String title) {

        String[] arrSong = title.split("-");
        String name = arrSong[0];
        String album = "";
        if (arrSong.length > 1) {

            album = arrSong[1];

        }
        mHeaderTitleView.setText(getString(R.string.station_name));
    }

    /**
     * When metadata is shown, it writes the last title and genre; before any metadata arrives they
     * are null, and setText(null) shows empty text.
     */
    private void showMetaData() {
        if (ManageUtils.SHOW_METADATA) {
            txt_title_radio.setText(titleRadioData);
            txt_sub_title_radio.setText(subTitleRadioData);
        } else {
            txt_title_radio.setText(R.string.app_name);
            txt_sub_title_radio.setText("");
        }
    }

    /**
     * Uses the text before the first "-" as the artist. For example, "Artist Name - Song" gives
     * "Artist Name ", whose trailing space is encoded as "+". A title with no dash is used whole.
     */
    private void makeArtistsProfileImagefromLastFmAPICall(String artistName) {


        String[] arrSong = artistName.split("-");
        String name = arrSong[0];
        String lFmurl = generateLastFmurl(name);
        new ApiGetCallingTask(mContext, lFmurl, new AsynchListener() {
            @Override
            public void onAsynchTaskStarted() {

            }

            @Override
            public void onAsynchTaskCompleted(String response) {
                // isProcess is cleared as soon as any response arrives. Responses with an "error"
                // key, or with no "artist" object, leave the notification unchanged. Parse
                // failures are only logged.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = null;
                    String imageKeyname = "";
                    isProcess = false;
                    if (jsonObject.has("error")) {
                        Log.d("", "Error " + response);

                    } else {
                        Log.e("playerresponse", "player====" + response);
                        if (jsonObject.has("artist")) {
                            jsonArray = jsonObject.getJSONObject("artist").getJSONArray("image");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Takes the URL from the first image entry whose size is
                                    // "mega"; entries of other sizes are ignored.
                                    if (jsonArray.getJSONObject(i).has("size") && jsonArray.getJSONObject(i).getString("size").equalsIgnoreCase("mega")) {
                                        imageKeyname = jsonArray.getJSONObject(i).getString("#text");
                                        break;
                                    }
                                }
                            }
                            if (imageKeyname.length() > 0) {
                                Log.e("displayImage", "" + imageKeyname);
                                // When SHOW_IMAGE is off, a found image is neither displayed nor
                                // passed to the notification.
                                if (ManageUtils.SHOW_IMAGE) {
                                    displayArtistsImageUI(imageKeyname);
                                }
                            } else {
                                // With no mega-sized image, the notification is refreshed without
                                // a picture, and stop() will not reuse the old bitmap.
                                mIsImageFromApi = false;
                                mActivity.generateNotification(mSongName, true, null, isProcess);
                            }

                        }
                    }
                } catch (Exception ex) {
                    Log.e("", " makeArtistsProfileImagefromLastFmAPICall Exception " + ex.toString());
                }
            }
        }).execute();

    }


    private String generateLastFmurl(String artistName) {
        String encodedName;
        try {
            // Every Java runtime supports UTF-8, so the unencoded fallback is not reached in
            // practice.
            encodedName = URLEncoder.encode(artistName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = artistName;
        }

        // Builds an artist.getinfo request that asks for JSON, using the API key from resources.
        String url = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + mContext.getResources().getString(R.string.last_fm_api_key) + "&format=json&artist=" + encodedName;
        return url;
    }

    private void displayArtistsImageUI(String imageUrl) {

        // The view is cleared before the new load, so the previous artist's image does not stay
        // visible while the next one loads.
        imgView_logo_radio.setImageResource(0);
        mLoader.displayImage(null, imgView_logo_radio, mOptions, null);

        mLoader.displayImage(imageUrl, imgView_logo_radio, mOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }


            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            // The loaded bitmap is kept for later notifications and for stop(). Failed or
            // cancelled loads leave the previous bitmap and flag as they were.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mSongBitmap = loadedImage;
                mIsImageFromApi = true;
                mActivity.generateNotification(mSongName, true, mSongBitmap, isProcess);
            }


            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    /**
     * Focus is not abandoned in these branches, so this listener can still receive a later gain.
     * Changes not listed here, such as a can-duck loss, leave playback running.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:

                // Playback resumes only if it was running when focus was lost.
                if (isRequredToPlayAgainONGain) {
                    Log.e("Audio", "audiogain");
                    pd.show();
                    isProcess = true;
                    start();
                    imgbtn_play.setTag("0");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    mActivity.mplaying = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("AUDIOFOCUS_LOSS", "loss");
                // A permanent loss records whether audio was playing from the activity's mplaying
                // flag.
                if (mActivity.mplaying) {
                    isRequredToPlayAgainONGain = true;
                } else {
                    isRequredToPlayAgainONGain = false;
                }

                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;


                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e("AUDIOFOCUS_TRANSIENT", "AUDIOFOCUS_TRANSIENT");
                Log.e("AUDIOFOCUS_TRANSIE ()", imgbtn_play.getTag().toString());
                // A transient loss records the same fact from the button tag, where "0" means
                // playing.
                if (imgbtn_play.getTag().toString().equalsIgnoreCase("0")) {
                    isRequredToPlayAgainONGain = true;
                } else {
                    isRequredToPlayAgainONGain = false;
                }

                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;


                Log.e("AUDIOFOCUS_TRANSIE ()1", "" + isRequredToPlayAgainONGain);

                break;

        }
    }

    /**
     * Receives countdown ticks through LocalBroadcastManager. Each tick copies the total seconds
     * and launched flag into the activity and shows the remaining time. A tick whose IsFMPlaying
     * is false, including one without that extra, since it defaults to false, stops playback,
     * hides the timer and resets the activity's flags.
     */
    private BroadcastReceiver timerHandlerReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "BroadcastReceiver() {...}.onReceive()");

                    // Get extra data included in the Intent
                    String message = intent.getStringExtra("CountDownTimerValue");
                    boolean isMPlaying = intent.getBooleanExtra("IsFMPlaying", false);
                    mActivity.mTotalSec = intent.getLongExtra("TotalSecond", 0);
                    mActivity.counterIsLaunched = intent.getBooleanExtra("IsTimerLaunched", false);
                    mTvTimmer.setVisibility(View.VISIBLE);
                    mTvTimmer.setText(message);
                    if (!isMPlaying) {
                        stop();

                        imgbtn_play.setTag("1");
                        mTvTimmer.setVisibility(View.GONE);
                        imgbtn_play.setImageResource(R.drawable.ic_play);
                        mTimervalue = true;
                        mActivity.mplaying = false;
                        mActivity.counterIsLaunched = false;
                    }
                }
            };

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Registers the network receiver on each resume; onDestroyView unregisters it.
     */
    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mMessageReceiver, intentFilter);
        super.onResume();
    }

    NetworkReceiver mMessageReceiver;

    /**
     * Unregisters the network receiver and the settings observer that onResume and init
     * registered.
     */
    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(mMessageReceiver);
        mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        super.onDestroyView();
    }

    /**
     * A lost connection stops playback only if it was playing, and sets needToStart. A regained
     * connection restarts only when needToStart is set and the player is still stopped, so a user
     * stop stays stopped.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status;
            if (checkInternet(context)) {
                status = "CONNECTED";
            } else {
                status = "NOTCONNECTED";
            }

            if (status.equalsIgnoreCase("NOTCONNECTED")) {
                if (imgbtn_play.getTag().equals("0")) {
                    Log.e("IMGBTN", "" + imgbtn_play.getTag());
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    PlayerFragment.this.stop();
                    imgbtn_play.setTag("1");
                    mActivity.mplaying = false;
                    needToStart = true;

                }
            } else if (status.equalsIgnoreCase("CONNECTED")) {
                if (needToStart) {
                    if (imgbtn_play.getTag().equals("1")) {
                        Log.e("IMGBTN", "" + imgbtn_play.getTag());
                        imgbtn_play.setImageResource(R.drawable.ic_stop);
                        PlayerFragment.this.start();
                        imgbtn_play.setTag("0");
                        mActivity.mplaying = true;
                        needToStart = false;
                    }
                }


            }
            Log.e("NetworReceiver", "" + status);
        }
    }

    /**
     * Delegates to NetworkUtil and returns its availability result.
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
     * Keeps the volume bar in step with the music stream. The constructor initialises the bar
     * immediately, so the seek bar must exist before construction. Each onChange re-reads the
     * maximum and the current volume.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
            initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);
        }
    }
}
