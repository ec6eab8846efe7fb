/*
 * Fixed ids for the player service: the media session tag, the notification channels and the
 * notification ids, with playback using 1 and download using 2.
 */
package com.belritra.dancemusic.exoplayer;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public final class C {

    public static final String MEDIA_SESSION_TAG = "audio_demo";
    public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
    public static final int PLAYBACK_NOTIFICATION_ID = 1;
    public static final String DOWNLOAD_CHANNEL_ID = "download_channel";
    public static final int DOWNLOAD_NOTIFICATION_ID = 2;
}
