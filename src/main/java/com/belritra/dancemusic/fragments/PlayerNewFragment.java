/*
 * Plays an internet radio stream on one pager page and keeps the play/stop button, status text,
 * metadata labels, artist picture and volume bar in step with the player. When the view is
 * created, a background task fetches a playlist and keeps the http URLs it finds; start() later
 * hands the first one to a MultiPlayer, whose callbacks arrive off the UI thread and are posted to
 * a Handler. Play state lives in the play button's tag ("0" while playing, "1" while stopped) and
 * is mirrored into the host activity's mplaying flag. Clicks, a play broadcast, headset unplug,
 * audio focus, connectivity and a timer broadcast each update the tag, the icon and that flag
 * together. Stream titles trigger an artist web lookup, and the image it returns is loaded into
 * the logo view.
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
import android.net.ConnectivityManager;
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
import com.belritra.dancemusic.extra.ValidationUtil;
import com.belritra.dancemusic.interfaces.AccessFragmentViews;
import com.belritra.dancemusic.ui.PagerMainActivity;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own PlayerCallback and audio focus listener, so start() passes this both to
 * MultiPlayer and to requestAudioFocus; onCreate also stores it as its own AccessFragmentViews.
 */
public class PlayerNewFragment extends Fragment implements AccessFragmentViews,
        View.OnClickListener, PlayerCallback, AudioManager.OnAudioFocusChangeListener {

    private LinearLayout mBackLayout;
    private TextView mHeaderTitleView;
    /// sharing
    private LinearLayout mShareLayout;
    /**
     * Stream URLs parsed from the playlist; null until a background fetch returns a list, and
     * replaced by each later fetch that returns one.
     */
    private List<String> playList;
    private BufferedReader reader;

    /**
     * Set by the playerStarted callback and cleared by playerStopped; playerException reads it to
     * decide whether to show the stopped status.
     */
    private boolean playerStarted;
    /**
     * Created in init on the thread running onCreateView, so Runnables posted from player
     * callbacks run on the UI thread, where views may be touched.
     */
    private Handler uiHandler;
    private String MODULE = "PlayerFragment";
    private String TAG = "";
    private PagerMainActivity mActivity;
    private LinearLayout activity_player;
    public static String PACKAGE_NAME;
    public ImageButton imgbtn_play;

    private boolean mTimervalue = false;
    private RelativeLayout mRelativeBlur = null;
    String murl = null;
    private boolean isProcess = false;
    private AudioManager mgr = null;
    public SeekBar seek_bar_radio_activity;

    /**
     * Set only when a connectivity loss stops a playing stream, so reconnecting restarts playback
     * only in that case and not after a user stop.
     */
    private boolean needToStart = false;
    NetworkReceiver mMessageReceiver;
    private PendingIntent pendingSwitchIntent;

    /**
     * Assigned in onCreateView and again in each start(); used to request and abandon audio focus.
     */
    private AudioManager mAudioManager;

    /**
     * Toggles playback on the PLAY action broadcast exactly as the button does, but without the
     * network check or progress dialog that onClick uses; registered in onCreateView and removed
     * in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("receive==", "receive");

            if (intent.getAction().
                    equalsIgnoreCase("com.belritra.radiomascandela.action.PLAY")) {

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
                }
            }

        }
    };

    // set receiver for unplug headset
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered by startPlayback on each start; when output becomes noisy, for example when
     * headphones are unplugged, it stops the stream and shows the play icon.
     */
    BroadcastReceiver myNoisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                //pause the player
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;
            }
        }
    };
    /**
     * The ImageLoader singleton, initialised in initHeaderUI before any artist image is displayed.
     */
    private ImageLoader mLoader;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private TextView txt_status_radio_frag,
            txt_metadata_url, txt_title_radio, txt_sub_title_radio, txt_timer;
    RoundedImageView imgView_logo_radio;
    private Bitmap mSongBitmap;
    private TextView mTvTimmer = null;
    private ProgressDialog pd;
    private String titleRadioData;
    private String subTitleRadioData;
    private String mSongName;
    /**
     * True after an artist image finishes loading; false when a lookup response carries no image
     * of size mega.
     */
    private boolean mIsImageFromApi = false;
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Receives the URL that getUrl picks from the playlist.
     */
    private History history;
    InputStream iStream;
    private long total_seconds;

    public PlayerNewFragment() {
        // Required empty public constructor
    }

    public AccessFragmentViews accessFragmentViews;
    public AdView mAdView;

    /**
     * Creates the fragment with no arguments bundle; all setup happens in the lifecycle methods.
     */
    public static PlayerNewFragment newInstance() {
        PlayerNewFragment fragment = new PlayerNewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and activity are captured here; the cast throws ClassCastException if the host
        // is not a PagerMainActivity.
        mContext = getContext();
        mActivity = (PagerMainActivity) getActivity();
        accessFragmentViews = this;
        mMessageReceiver = new NetworkReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop the player, give up audio focus, then drop each receiver;
        // stopPlayback swallows the exception raised when no start() ever registered the noisy
        // receiver.
        stop();
        mAudioManager.abandonAudioFocus(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(timerHandlerReceiver);
        mContext.unregisterReceiver(mReceiver);
        stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // URL.setURLStreamHandlerFactory may be set only once per JVM, and any later call throws
        // an Error; catching Throwable lets a recreated view, or the second attempt in init, just
        // log it.
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    // Only the icy scheme gets a custom handler; returning null leaves every other
                    // protocol to the default handlers.
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
        View view = inflater.inflate(R.layout.activity_player, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        MobileAds.initialize(mContext, getString(R.string.banner_id));
        // initHeaderUI and init must both run before showMetaData, which writes to title views
        // that init looks up.
        initHeaderUI(view);
        init(view);
        // The banner is shown and loaded only when the activity's SHOW_AD flag is set.
        if (mActivity.manageUtils.SHOW_AD)
            initAdvUI();

        showMetaData();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Countdown updates from the sleep timer arrive as local broadcasts handled by
        // timerHandlerReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver,
                new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(timerHandlerReceiver,
                new IntentFilter("com.belritra.radiomascandela.ui.intent.action.TIMER_COUNT_RESPONSE"));
        // The play action is registered on the context, not the local manager, so it can come from
        // outside the app's local broadcasts; onDestroy unregisters it.
        mContext.registerReceiver(mReceiver, new IntentFilter("com.belritra.radiomascandela.action.PLAY"));
        return view;
    }

    private void initHeaderUI(View view) {

        // The back control delegates to the activity's back handling.
        mBackLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFHBack);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        mHeaderTitleView = (TextView) view.findViewById(R.id.textViewFHTitle);
        imgView_logo_radio = (RoundedImageView) view.findViewById(R.id.imgView_logo_radio);
        mHeaderTitleView.setText(mContext.getResources().getString(R.string.app_name));

        mShareLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFHShare);
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnShareScreen();
            }
        });

        // The loader and display options must be set here, because displayArtistsImageUI uses
        // both.
        mLoader = getImageLoader(mContext);
        mOptions = getDisplayOptions(mContext);

        Intent switchIntent = new Intent("com.example.app.ACTION_PLAY");

        pendingSwitchIntent = PendingIntent.getBroadcast(mContext, 100, switchIntent, 0);
    }

    private void init(View view) {

        // Kept for initBar, which reads and writes the music stream volume through it.
        mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        try {
            // The fetch is asynchronous and only starts here, so playList can still be null when
            // play is pressed; getUrl handles that case.
            getStreamingUrl(getResources().getString(R.string.radio_playlist_url));
            uiHandler = new Handler();
            history = new History(mContext);
            // History is read before getUrl can add URLs to it.
            history.read();
        } catch (Exception er) {
            Log.e(TAG, "error :" + er.toString());
        }
        // toggling keypad
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard; with HIDE_IMPLICIT_ONLY it hides a keyboard that was shown
        // implicitly.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        try {
            // After onCreateView has installed the factory, this second call throws and only logs.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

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
        // This dialog cannot be cancelled by the user; it is dismissed by playerPCMFeedBuffer once
        // audio is playing, or by playerStopped or playerException.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        imgbtn_play = (ImageButton) view.findViewById(R.id.imgbtn_play);
        imgbtn_play.setOnClickListener(this);
        txt_title_radio = (TextView) view.findViewById(R.id.txt_title_radio);
        // A marquee scrolls only while the view is selected and single-line, hence setSelected and
        // setSingleLine along with the ellipsize mode.
        txt_title_radio.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt_title_radio.setSelected(true);
        txt_title_radio.setSingleLine(true);
        txt_title_radio.setFocusable(true);
        txt_title_radio.setMarqueeRepeatLimit(10);
        txt_title_radio.setHorizontallyScrolling(true);

        // Clicking the title reapplies the marquee settings, which restarts scrolling if the view
        // lost its selected state.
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

        // The observer's constructor calls initBar, so seek_bar_radio_activity must already be
        // looked up; with descendants enabled, any Settings.System change re-syncs the volume bar.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

        mTvTimmer = (TextView) view.findViewById(R.id.txt_timmer);


    }

    public void initAdvUI() {
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
    }


    @Override
    public void setVisibilityForAdView(boolean isVisible) {
        if (isVisible) {
            Log.e("PsetVisibilityForAdView", "setVisibilityForAdView");
        }
    }

    @Override
    public void setMetaData(boolean showMetaData) {
        showMetaData();
    }

    /**
     * Starts or stops from the stored "metaenable" preference, which defaults to true, so a
     * missing preference starts playback; unlike onClick it skips the network check and the
     * progress dialog.
     */
    public void startStopMusic() {
        boolean isStartOnStart = mActivity.myPrefs1.getValueBoolen(mContext, "metaenable", true);
        if (isStartOnStart) {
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

    /**
     * Returns the process-wide ImageLoader singleton after initialising it with the default
     * configuration for this context.
     */
    public ImageLoader getImageLoader(Context context) {
        final ImageLoader loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        return loader;
    }

    /**
     * Rounded-corner options with a 10 px corner radius that show the placeholder drawable while
     * loading, on failure and for an empty URI.
     */
    public DisplayImageOptions getDisplayOptions(Context context,
                                                 int placeholder) {

        return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnLoading(placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Options used for artist images: power-of-two downsampling and RGB_565, which uses 2 bytes
     * per pixel instead of the 4 of ARGB_8888, with memory and disk caching.
     */
    public DisplayImageOptions getDisplayOptions(Context context) {

        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * A tag of "1" means stopped, so a click starts the stream and shows the stop icon; otherwise
     * it stops and abandons audio focus. Without a network, only the no-internet alert is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_play:

                try {

                    if (ValidationUtil.isNetworkAvailable(mContext)) {

                        if (imgbtn_play.getTag().equals("1")) {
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

                } catch (Exception er) {
                    Log.e(TAG, " play button :" + er.toString());
                }
                break;
        }
    }

    /**
     * Non-null only between start() and stop(); stop() releases it so that a new one can be
     * created.
     */
    private MultiPlayer multiPlayer;


    /**
     * Safe to call repeatedly: with no player it does nothing, and isProcess is cleared only when
     * a player was actually stopped.
     */
    public void stop() {
        Log.e("onStop", "Stop call");
        if (multiPlayer != null) {
            multiPlayer.stop();
            multiPlayer = null;
            isProcess = false;
        }
    }

    /**
     * Calling stop() first keeps at most one MultiPlayer alive. Audio focus is requested with this
     * fragment as the listener before playback starts.
     */
    public void start() {
        stop();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        startPlayback();

        // Clears the stream URL label so the previous station's value is not shown before new
        // metadata arrives.
        txt_metadata_url.setText("");
        multiPlayer = new MultiPlayer(this, 1500, 700);
        // playAsync plays on the player's own thread, and its callbacks reach this fragment from
        // there; getUrl may return an empty string when the playlist has not arrived yet.
        multiPlayer.playAsync(getUrl());
    }

    /**
     * Returns the first playlist entry. When no playlist is loaded yet, it starts another fetch
     * and returns "", so this start gets an empty URL and a later start can use the fetched list.
     */
    private String getUrl() {
        String ret = "";
        if (playList != null && !playList.isEmpty()) {
            for (String url : playList) {
                Log.v("", "url :" + url);
                ret = playList.get(0);
                Log.v("ret", "ret :" + ret);
                {
                    history.addUrl(playList.get(0));
                }
            }
        } else getStreamingUrl(getResources().getString(R.string.radio_playlist_url));

        Log.e("URL", ret);

        return ret;
    }

    /**
     * Registers the becoming-noisy receiver for this playback; any exception from registration is
     * swallowed.
     */
    private void startPlayback() {
        try {
            mContext.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which is why the exception is swallowed here.
     */
    private void stopPlayback() {
        try {
            mContext.unregisterReceiver(myNoisyAudioStreamReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the playlist on a background thread and keeps every non-empty result of parseLine.
     * onPostExecute runs on the main thread and replaces playList only when a list came back, so a
     * failed fetch keeps the previous list.
     */
    public void getStreamingUrl(String urls) {
        Log.i("tag", "get streaming url");
        try {
            new AsyncTask<String, Void, LinkedList<String>>() {
                @Override
                protected LinkedList<String> doInBackground(String... params) {
                    Log.d("parser class..", "url :" + params[0]);
                    // Stays null when opening or reading fails before the list is created, which
                    // tells onPostExecute to keep the old playlist.
                    LinkedList<String> resultList = null;

                    try {
                        URL url = new URL(params[0].trim());
                        URLConnection urlConnection = url.openConnection();

                        if (urlConnection != null) {
                            iStream = urlConnection.getInputStream();
                            Log.e("PlayerFragment", "IF  " + urlConnection);
                        } else {
                            Log.e("PlayerFragment", "ELSE  " + urlConnection);
                        }
                        reader = new BufferedReader(new InputStreamReader(iStream));

                        // This readLine inside the log call consumes the first line, so parsing
                        // starts at the second line and the first is never parsed.
                        Log.v("async task :", "reader 1:" + reader.readLine());

                        resultList = new LinkedList<String>();


                        while (true) {
                            // A line that fails to read is logged and ends the loop, as does the
                            // null that readLine returns at end of stream.
                            try {
                                String line = reader.readLine();
                                if (line == null) break;
                                murl = parseLine(line);
                                if (murl != null && !murl.equals("")) {
                                    Log.v("async task :", " murl 1:" + murl);
                                    resultList.add(murl);
                                }


                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }


                        }
                        reader.close();

                    } catch (MalformedURLException e) {
                        Log.e("PlayListParser", "Got MalformedURLException  = " + e.getMessage());
                    } catch (IOException e) {
                        Log.e("PlayListParser", "Got  IOException = " + e.getMessage());
                    }


                    return resultList;
                }

                protected void onPostExecute(LinkedList<String> resultList) {
                    super.onPostExecute(resultList);
                    // An I/O error after the list was created still returns the URLs collected up
                    // to that point.
                    if (resultList != null) {
                        playList = resultList;
                        Log.v("async task :", " murls 1:" + playList.size());
                    }


                }
            }.execute(urls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlayListParser", "Got  IOException = " + e.getMessage());
        }
        // This runs as soon as the task is queued, so murl still holds what an earlier fetch left,
        // or null.
        Log.i("tag", "url to stream :" + murl);
    }

    /**
     * Returns the text from the first "http" to the end of the trimmed line, so an "https" URL is
     * kept whole too. A line with no "http" gives "", which the caller drops.
     */
    private String parseLine(String line) {
        if (line == null)
            return null;
        line = line.trim();
        String murls = "";
        // File line normally look like this: File1=http://192.168.0.100:8000/
        if (line.indexOf("http") >= 0) {
            murls = line.substring(line.indexOf("http"));
            Log.e("", "murl :" + murls);
            String url = murls.replace("http://", "");
        }
        return murls;
    }


    /**
     * Sets the bar's range and position from the current stream volume. The listener ignores
     * fromUser, so any progress change, including one made by a later initBar call, is written
     * back as the volume with FLAG_PLAY_SOUND.
     */
    public void initBar(SeekBar bar, final int streamMusic) {
        bar.setMax(mgr.getStreamMaxVolume(streamMusic));
        bar.setProgress(mgr.getStreamVolume(streamMusic));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mgr.setStreamVolume(streamMusic, progress,
                        AudioManager.FLAG_PLAY_SOUND);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(Uri uri) {


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Player callbacks run on the player thread, so view and state updates are posted to
     * uiHandler.
     */
    @Override
    public void playerStarted() {
        uiHandler.post(new Runnable() {
            public void run() {
                txt_status_radio_frag.setText(R.string.text_buffering);
                playerStarted = true;
                isProcess = false;
            }
        });
    }

    /**
     * Called repeatedly while audio is fed. The dialog is dismissed once isPlaying is true, but
     * the status reads "playing" on every call, even while still buffering.
     */
    @Override
    public void playerPCMFeedBuffer(final boolean isPlaying, final int audioBufferSizeMs, final int audioBufferCapacityMs) {

        uiHandler.post(new Runnable() {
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
     * The perf argument is not used; the progress dialog is dismissed here as well, so a stop that
     * happens during startup does not leave it showing.
     */
    @Override
    public void playerStopped(int perf) {
        uiHandler.post(new Runnable() {
            public void run() {
                txt_status_radio_frag.setText(R.string.text_stopped);

                playerStarted = false;
                pd.dismiss();
                isProcess = false;
            }
        });
    }

    /**
     * Any player error sends the UI back to the stopped state on the UI thread; exceptions thrown
     * while doing so are swallowed.
     */
    @Override
    public void playerException(final Throwable t) {
        uiHandler.post(new Runnable() {
            public void run() {
                try {
                    pd.dismiss();
                    isProcess = false;

                    // The button goes back to play; the stopped status is applied only if the
                    // player had reached playerStarted.
                    if (playerStarted) {
                        playerStopped(0);
                    }
                    imgbtn_play.setTag("1");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    mActivity.mplaying = false;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Runs on the player thread. Title keys go to the title view and start an artist lookup, URL
     * keys go to the metadata URL view, genre goes to the subtitle, and any other key is ignored.
     */
    @Override
    public void playerMetadata(final String key, final String value) {
        System.out.println("playerMetadatakey  " + key);

        System.out.println("playerMetadatavalue" + value);

        TextView tv;
        if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {
            tv = txt_title_radio;
            titleRadioData = value;
            isProcess = true;
            if (value != null) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        // The lookup reads the titleRadioData field when the Runnable runs, so if
                        // titles arrive close together it uses the newest one.
                        makeArtistsProfileImagefromLastFmAPICall(titleRadioData);
                    }
                });
            }
        } else if ("StreamUrl".equals(key) || "icy-url".equals(key)) {
            tv = txt_metadata_url;
            isProcess = false;
        } else if ("icy-genre".equals(key)) {
            tv = txt_sub_title_radio;
            subTitleRadioData = value;
            isProcess = false;
        } else return;

        final TextView ftv = tv;

        uiHandler.post(new Runnable() {
            public void run() {
                // With metadata hidden, the stored title is not shown; showMetaData puts the app
                // name back instead.
                if (!mActivity.manageUtils.SHOW_METADATA) {
                    showMetaData();
                } else {
                    ftv.setText(value);
                }
                mSongName = value;
                // A null value for a handled key is shown as empty and changes no header.
                if (value != null && value.contains("-")) {
                    setRadioTitleUI(value);
                }
            }
        });
    }

    /**
     * Only values containing "-" reach this method; the header is set to the station_name string
     * whatever the split parts hold.
     */
    private void setRadioTitleUI(String title) {
        String[] titleName = title.split("-");
        String station_Name = titleName[0];
        if (titleName.length > 1) {
            String artist_name = titleName[1];
        }
        String chennel_name = getString(R.string.station_name);
        mHeaderTitleView.setText(chennel_name);

    }

    /**
     * When metadata is enabled, it shows the last stored title and genre, which stay null, and so
     * display as empty text, until metadata arrives; otherwise it shows the app name and an empty
     * subtitle.
     */
    private void showMetaData() {
        if (mActivity.manageUtils.SHOW_METADATA) {
            txt_title_radio.setText(titleRadioData);
            txt_sub_title_radio.setText(subTitleRadioData);
        } else {
            txt_title_radio.setText(R.string.app_name);
            txt_sub_title_radio.setText("");
        }
    }

    private void makeArtistsProfileImagefromLastFmAPICall(String mTitleData) {
        // split full title using - and take the part at index 0, which is the artist name
        String artistName = mTitleData.split("-")[0];
        String requestUrlPath = generateLastFmurl(artistName);

        // The callback parses the response as JSON; a parse failure or a missing "image" array is
        // caught and only logged.
        ApiGetCallingTask task = new ApiGetCallingTask(mContext, requestUrlPath, new AsynchListener() {

            @Override
            public void onAsynchTaskStarted() {
            }

            @Override
            public void onAsynchTaskCompleted(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    isProcess = false;
                    if (responseObj.has("error")) {
                        Log.d("", "Error " + response);
                    } else {
                        Log.e("playerresponse", "player====" + response);

                        // its an success response
                        if (responseObj.has("artist")) {
                            JSONObject artistsObj = responseObj.getJSONObject("artist");
                            JSONArray imageArray = artistsObj.getJSONArray("image");
                            String mImageUrl = "";
                            // find image with size mega in array
                            if (imageArray != null && imageArray.length() > 0) {
                                // Takes the first entry whose size is "mega" (case ignored); if
                                // none matches, mImageUrl stays empty and the logo is left as it
                                // is.
                                for (int i = 0; i < imageArray.length(); i++) {
                                    if (imageArray.getJSONObject(i).has("size") && imageArray.getJSONObject(i).getString("size").equalsIgnoreCase("mega")) {
                                        mImageUrl = imageArray.getJSONObject(i).getString("#text");
                                        break;
                                    }
                                }
                            }
                            // show image on UI
                            if (mImageUrl.length() > 0) {
                                Log.e("displayImage", "" + mImageUrl);
                                // Images are shown only when the static SHOW_IMAGE flag in
                                // ManageUtils is set.
                                if (ManageUtils.SHOW_IMAGE)
                                    displayArtistsImageUI(mImageUrl);
                            } else {
                                mIsImageFromApi = false;
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("", " makeArtistsProfileImagefromLastFmAPICall Exception " + e.toString());
                }
            }
        });
        task.execute();
    }

    /**
     * The API key comes from string resources, and Uri.encode escapes the artist name so that
     * spaces or "&" in it cannot break the query string.
     */
    private String generateLastFmurl(String artistName) {
        String request_url = "http://ws.audioscrobbler.com/2.0/?method=" +
                "artist.getinfo&api_key=" +
                mContext.getResources().getString(R.string.last_fm_api_key) +
                "&format=" +
                "json" +
                "&artist=" +
                Uri.encode(artistName);
        return request_url;
    }

    private void displayArtistsImageUI(String mImageUrl) {

        // The logo is cleared and a null-URI display is issued before the new load, so the
        // previous artist's picture is not left showing while the new one loads.
        imgView_logo_radio.setImageResource(0);
        mLoader.displayImage(null, imgView_logo_radio, mOptions, null);
        mLoader.displayImage(mImageUrl, imgView_logo_radio, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The loaded bitmap is kept, and the flag records that the logo now shows a
                // looked-up image.
                mSongBitmap = bitmap;
                mIsImageFromApi = true;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }

        });

    }


    /**
     * Records whether playback was on when focus was lost, so that AUDIOFOCUS_GAIN restarts the
     * stream only in that case.
     */
    boolean isRequredToPlayAgainONGain = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                Log.e("AUDIOFOCUS_TRANSIENT", "AUDIOFOCUS_TRANSIENT");
                Log.e("AUDIOFOCUS_TRANSIE ()", imgbtn_play.getTag().toString());
                if (imgbtn_play.getTag().toString().equalsIgnoreCase("0")) {
                    isRequredToPlayAgainONGain = true;
                } else {
                    isRequredToPlayAgainONGain = false;
                }
                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;
                Log.e("AUDIOFOCUS_TRANSIE ()1", isRequredToPlayAgainONGain + "");
                // Pause playback
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus restarts the stream with the progress dialog, just as a play
                // click does.
                if (isRequredToPlayAgainONGain) {
                    Log.e("Audio", "audiogain");
                    pd.show();
                    isProcess = true;
                    start();
                    imgbtn_play.setTag("0");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    mActivity.mplaying = true;
                }
                // Resume playback
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("AUDIOFOCUS_LOSS", "loss");
                if (mActivity.mplaying) {
                    isRequredToPlayAgainONGain = true;
                } else {
                    isRequredToPlayAgainONGain = false;
                }

                stop();
                imgbtn_play.setTag("1");
                imgbtn_play.setImageResource(R.drawable.ic_play);
                mActivity.mplaying = false;

                // Stop playback
                break;
        }
    }

    /**
     * Shows each countdown value from the timer broadcast. If IsFMPlaying is false, or the extra
     * is missing and defaults to false, it stops playback, hides the countdown and marks the timer
     * as no longer launched.
     */
    private BroadcastReceiver timerHandlerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver() {...}.onReceive()");

            String mCountDownValue = intent.getStringExtra("CountDownTimerValue");
            boolean mFMPlayingStatus = intent.getBooleanExtra("IsFMPlaying", false);
            mActivity.mTotalSec = intent.getLongExtra("TotalSecond", 0);
            mActivity.counterIsLaunched = intent.getBooleanExtra("IsTimerLaunched",
                    false);
            mTvTimmer.setVisibility(View.VISIBLE);
            mTvTimmer.setText(mCountDownValue);

            if (!mFMPlayingStatus) {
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
     * The connectivity receiver is registered on each resume and unregistered in onDestroyView.
     */
    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mMessageReceiver, filter);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // These unregistrations pair with the registrations made in onResume and init.
        mContext.unregisterReceiver(mMessageReceiver);
        mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        super.onDestroyView();
    }

    /**
     * A lost connection stops a playing stream and sets needToStart. A restored connection
     * restarts playback only when needToStart is set and the button shows stopped, then clears the
     * flag.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = checkInternet(context);
            String status = (isConnected ? "CONNECTED" : "NOTCONNECTED");
            if (status.equalsIgnoreCase("NOTCONNECTED")) {
                if (imgbtn_play.getTag().equals("0")) {
                    Log.e("IMGBTN", imgbtn_play.getTag() + "");
                    imgbtn_play.setImageResource(R.drawable.ic_play);
                    stop();
                    imgbtn_play.setTag("1");
                    mActivity.mplaying = false;
                    needToStart = true;
                }
            } else if (status.equalsIgnoreCase("CONNECTED")) {
                if (needToStart && imgbtn_play.getTag().equals("1")) {
                    Log.e("IMGBTN", imgbtn_play.getTag() + "");
                    imgbtn_play.setImageResource(R.drawable.ic_stop);
                    start();
                    imgbtn_play.setTag("0");
                    mActivity.mplaying = true;
                    needToStart = false;
                }

            }
            Log.e("NetworReceiver", status + "");
        }
    }

    /**
     * Returns whatever NetworkUtil reports for current network availability.
     */
    boolean checkInternet(Context context) {
        NetworkUtil ng = new NetworkUtil(context);
        if (ng.isNetworkAvailable())
            return true;
        else
            return false;
    }

    /**
     * Sharing is done by moving the activity's pager to page index 1 with a smooth scroll.
     */
    private void sendDataOnShareScreen() {
        mActivity.mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {

    }

    //  Observing volume change and  change UI
    public class SettingsContentObserver extends ContentObserver {

        /**
         * Syncs the volume bar once at construction, so the bar matches the current volume before
         * any settings change arrives.
         */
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
            // Any Settings.System change, volume included, re-reads the music stream volume into
            // the bar.
            initBar(seek_bar_radio_activity, AudioManager.STREAM_MUSIC);
        }
    }
    // end volume change


}
