/*
 * Plays the radio stream in a foreground service. If the saved playing status is on when the
 * service is created, it builds an ExoPlayer over one cached progressive source from the
 * radio_play_url string and starts it. It also links the player to a media notification and a
 * media session. The station title, description, image URL and media id come from the Info passed
 * with a start command and kept in a static field, which the notification adapter and the queue
 * navigator read. Play state goes out as ACTION_PLAY_VIEW broadcasts and is also kept in the
 * static STATE. Local broadcasts carrying PLAY or STOP resume or pause the player, and any other
 * value stops the service.
 */
package com.belritra.dancemusic.exoplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.belritra.dancemusic.R;
import com.belritra.dancemusic.extra.SharePref;
import com.belritra.dancemusic.ui.PagerMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayerService extends Service {

    private PlayerNotificationManager playerNotificationManager;
    /**
     * Last image loaded by Glide. It is returned right away to the notification and used as the
     * media session icon, and it stays null until the first load finishes.
     */
    private Bitmap bitmap = null;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    /**
     * Static so that other classes can reach the player. It is null until onCreate runs with the
     * playing status on, and null again after dismissNotification releases it.
     */
    public static SimpleExoPlayer player;
    /**
     * Set by onStartCommand and read by the notification adapter and queue navigator. Those
     * readers that check for null fall back to the app name, an empty text or an empty URL.
     */
    public static Info info;
    public static final String ACTION_PLAY_VIEW = "com.belritra.radiomascandela.action.PLAY";
    public static final String ACTION_PAUSE = "com.belritra.radiomascandela.action.PAUSE";
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Opens PagerMainActivity. It is the notification's content intent and the target of the fav
     * custom action.
     */
    private PendingIntent pendingIntent;
    /**
     * Holds Player.STATE_READY while playing and Player.STATE_IDLE while paused. Both the player
     * listener and the broadcast receiver write it.
     */
    public static int STATE;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only by start intents and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When the saved status is false, nothing below is built: the player, session, connector
        // and notification stay null, and the receiver is never registered.
        if (SharePref.getInstance(this).getPlayingStatus()) {
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                    .setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();
            player.addListener(new AudioMetaDataListener());
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // The receiver listens only for the Constant.BROADCASTNAME action, whose value is
            // STOP.
            localBroadcastManager.registerReceiver(listener, new IntentFilter(Constant.BROADCASTNAME));

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
            // Reads go through the shared cache from DownloadUtil, with the upstream factory
            // filling it.
            DataSource.Factory factory = new CacheDataSource.Factory().setCache(DownloadUtil.getCache(this))
                    .setUpstreamDataSourceFactory(dataSourceFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            // The single stream source is wrapped in a concatenating source, which holds one item.
            ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(getString(R.string.radio_play_url))));

            concatenatingMediaSource.addMediaSource(mediaSource);
            player.setMediaSource(concatenatingMediaSource);
            // prepare followed by setPlayWhenReady(true) makes playback begin as soon as enough
            // data has buffered.
            player.prepare();
            player.setPlayWhenReady(true);
            Intent resultIntent = new Intent(this, PagerMainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // updates its extras.
            pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Context context = this;
            playerNotificationManager = new PlayerNotificationManager.Builder(context, C.PLAYBACK_NOTIFICATION_ID, C.PLAYBACK_CHANNEL_ID)
                    .setChannelNameResourceId(R.string.playback_channel_name).setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                        @Override
                        public String getCurrentContentTitle(Player player) {
                            // Without an info or a title, the notification shows the app name.
                            String string = context.getString(R.string.app_name);
                            if (AudioPlayerService.info != null) {
                                if (AudioPlayerService.info.getTitle() != null) {
                                    string = AudioPlayerService.info.getTitle();
                                }
                            }
                            return string;
                        }

                        @Nullable
                        @Override
                        public PendingIntent createCurrentContentIntent(Player player) {
                            return pendingIntent;
                        }

                        @Nullable
                        @Override
                        public String getCurrentContentText(Player player) {
                            String des = "";
                            if (AudioPlayerService.info != null) {
                                if (AudioPlayerService.info.getDescription() != null) {
                                    des = AudioPlayerService.info.getDescription();
                                }
                            }
                            return des;
                        }

                        @Nullable
                        @Override
                        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                            String url = "";
                            if (AudioPlayerService.info != null) {
                                if (AudioPlayerService.info.getUrl() != null) {
                                    url = AudioPlayerService.info.getUrl();
                                }
                            }
                            // Glide loads asynchronously, so this call returns the bitmap from an
                            // earlier load, or null the first time. The fresh image is handed to
                            // the callback once it has loaded.
                            Glide.with(context).asBitmap()
                                    .load(url).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    bitmap = resource;
                                    callback.onBitmap(resource);
                                }
                            });
                            return bitmap;
                        }
                    }).setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                @Override
                public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                        // Posting the notification makes the service foreground, using the same id
                        // and notification. The version check holds on every release from ECLAIR
                        // onward.
                        startForeground(notificationId, notification);
                    }
                }

                @Override
                public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                    // Clearing the saved status means a later onCreate will not start playback.
                    // The service stops and broadcasts DATA 2 so that views can show the stopped
                    // state.
                    SharePref.getInstance(context).setPlayingStatus(false);
                    AudioPlayerService.this.stopSelf();
                    stopSelf(notificationId);
                    stopForeground(true);
                    Intent intent = new Intent(ACTION_PLAY_VIEW);
                    intent.setAction(ACTION_PLAY_VIEW);
                    intent.putExtra(Constant.DATA, 2);
                    sendBroadcast(intent);
                }
            }).build();
            playerNotificationManager.setPlayer(player);
            // The session must exist before its token is given to the notification and before the
            // connector wraps it.
            mediaSession = new MediaSessionCompat(this, C.MEDIA_SESSION_TAG);
            mediaSession.setActive(true);
            /**
             * Enable to show playing control with notification scree lock (metadata)
             */
            playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());

            mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
                @Override
                public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {

                    // The description carries an empty extras bundle.
                    Bundle bundle = new Bundle();
                    // Reads info without a null check. The connector receives the player only in
                    // onStartCommand, and only once info is non-null, which comes before this
                    // callback is needed.
                    return new MediaDescriptionCompat.Builder().setMediaId(AudioPlayerService.info.getMediaId())
                            .setIconBitmap(bitmap)
                            .setTitle(AudioPlayerService.info.getTitle())
                            .setDescription(AudioPlayerService.info.getDescription())
                            .setExtras(bundle).build();
                }
            });
            // A live stream has no useful next, previous or seek, so navigation, fast-forward and
            // rewind are off.
            playerNotificationManager.setUseNextAction(false);
            playerNotificationManager.setUsePreviousAction(false);
            playerNotificationManager.setUseFastForwardAction(false);
            playerNotificationManager.setUseRewindAction(false);

            // The notification is ongoing while the player plays, as PlayerNotificationManager
            // decides it itself; it has no setter for that.
            playerNotificationManager.setColor(Color.WHITE);
            playerNotificationManager.setPlayer(player);
            playerNotificationManager.setSmallIcon(R.drawable.ic_music_note_black_24dp);

            /**
             * when exoPlayer changes status this method notify.
             */
            player.addListener(new Player.Listener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Log.d("data", timeline.toString());
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                    Log.d("DATA", "onTracksChanged");
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // An intent is built on every state change, but it is broadcast only in the
                    // READY branch.
                    Intent intent = new Intent(ACTION_PLAY_VIEW);
                    if (playbackState == Player.STATE_BUFFERING) {
                        Log.d("DATA", "Pause clicked");
                    }
                    if (playbackState == 10) {
                        Log.d("DATA", "Next clicked");
                    }
                    if (playbackState == 9) {
                        Log.d("DATA", "Previous clicked");
                    }
                    // READY is reached both on start and after buffering, so the report follows
                    // playWhenReady and a rebuffer reports playing again.
                    if (playbackState == Player.STATE_READY) {
                        Log.d("DATA", "STATE_PLAYING");
                        // With READY and playWhenReady true, the broadcast carries DATA 0 and
                        // STATE becomes STATE_READY. With READY and playWhenReady false, it
                        // carries DATA 1 and STATE becomes STATE_IDLE. Other states broadcast
                        // nothing.
                        if (playWhenReady) {
                            intent.setAction(ACTION_PLAY_VIEW);
                            intent.putExtra(Constant.DATA, 0);
                            sendBroadcast(intent);
                            STATE = Player.STATE_READY;
                        } else {
                            intent.setAction(ACTION_PLAY_VIEW);
                            intent.putExtra(Constant.DATA, 1);
                            sendBroadcast(intent);
                            STATE = Player.STATE_IDLE;
                        }
                    }
                    if (playbackState == Player.STATE_BUFFERING) {
                        Log.d("DATA", "STATE_PAUSED");
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.d("DATA", "onPlayerError");
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.d("DATA", "onPositionDiscontinuity");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.d("DATA", "onPlaybackParametersChanged");
                }
            });
        }

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        if (intent != null) {
            // Replaced on every start command that has an intent, so a command without the extra
            // sets info to null.
            info = (Info) intent.getSerializableExtra(Constant.DATA);
            // The player is attached to the session connector only when info is present, because
            // the queue navigator reads info directly.
            if (mediaSessionConnector != null && info != null) {
                mediaSessionConnector.setPlayer(player);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // then delivers a null intent, which leaves info as it is.
        return START_STICKY;
    }

    private void dismissNotification() {
        // All four objects exist only when onCreate built them. The session is released first,
        // then the connector and the notification are detached, and then the player is released
        // and the static field is cleared.
        if (mediaSession != null && mediaSessionConnector != null && playerNotificationManager != null && player != null) {
            mediaSession.release();
            mediaSessionConnector.setPlayer(null);
            playerNotificationManager.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        dismissNotification();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);
        super.onDestroy();
    }

    private class AudioMetaDataListener implements MetadataOutput, Player.Listener {

        @Override
        public void onMetadata(Metadata metadata) {
            if (metadata != null)
                for (int i = 0; i < metadata.length(); i++) {
                }
        }
    }

    private class customAction implements PlayerNotificationManager.CustomActionReceiver {
        @Override
        public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
            // The fav action fires pendingIntent and so opens the main activity. Its map key must
            // match the name returned by getCustomActions.
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_music_video_black_24dp, "fav", pendingIntent);
            Map<String, NotificationCompat.Action> actionMap = new HashMap<>();
            actionMap.put("fav", action);
            return actionMap;
        }

        @Override
        public List<String> getCustomActions(Player player) {
            List<String> listString = new ArrayList<>();
            listString.add("fav");
            Log.e("getCustomActions", "action: " + player.getCurrentWindowIndex());
            return listString;
        }

        @Override
        public void onCustomAction(Player player, String action, Intent intent) {
            Log.e("onCustomAction", "action: " + intent.getAction() + action);
        }
    }


    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching ignores case, so play resumes and stop pauses without releasing the player.
            // Any other value, such as EXIT, calls stopSelf, and onDestroy then releases
            // everything.
            String data = intent.getStringExtra(Constant.DATA);
            Log.d("AAAA", data);
            if (data.equalsIgnoreCase(Constant.PLAY)) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                    STATE = Player.STATE_READY;
                }
            } else if (data.equalsIgnoreCase(Constant.STOP)) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    STATE = Player.STATE_IDLE;
                }
            } else {
                stopSelf();
            }
        }
    };

}
