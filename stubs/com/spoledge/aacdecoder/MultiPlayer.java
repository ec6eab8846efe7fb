/*
 * Stand-in for the aacdecoder library (not served by any registry here): a working replacement
 * of MultiPlayer's stream side. On its own thread it opens the URL asking for ICY metadata,
 * reports the icy-* headers and every in-band StreamTitle / StreamUrl, and tells when its buffer
 * holds the audio the capacity asks for. Decoding the audio to PCM and playing it are the device's
 * part and are not rebuilt: the AudioTrack is created and handed over, but nothing is written to
 * it.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final Pattern METADATA_FIELD = Pattern.compile("(\\w+)='(.*?)';");
    private static final int DEFAULT_BITRATE_KBPS = 128;
    private static final int SAMPLE_RATE = 44100;

    private final PlayerCallback callback;
    private final int audioBufferCapacityMs;
    private volatile boolean stopped;
    private volatile InputStream stream;

    /**
     * decodeBufferCapacityMs is ignored in this stub; the library uses it to size its decoding
     * buffer.
     */
    public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    public void playAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }, "MultiPlayer").start();
    }

    /**
     * Ends the playback; the player's thread then reports playerStopped.
     */
    public void stop() {
        stopped = true;
        InputStream in = stream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void play(String url) {
        AudioTrack audioTrack = null;
        try {
            if (url == null || url.trim().isEmpty()) {
                throw new IllegalArgumentException("No stream URL to play");
            }
            URLConnection connection = new URL(url.trim()).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            stream = connection.getInputStream();
            if (stopped) {
                stream.close();
            }
            callback.playerStarted();

            int metaInterval = 0;
            int bitrateKbps = DEFAULT_BITRATE_KBPS;
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                String key = header.getKey();
                if (key == null || !key.toLowerCase().startsWith("icy-")) {
                    continue;
                }
                key = key.toLowerCase();
                String value = header.getValue().get(0);
                if (key.equals("icy-metaint")) {
                    metaInterval = Integer.parseInt(value.trim());
                } else if (key.equals("icy-br")) {
                    bitrateKbps = Integer.parseInt(value.trim().split(",")[0]);
                }
                callback.playerMetadata(key, value);
            }

            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
            callback.playerAudioTrackCreated(audioTrack);

            readStream(stream, metaInterval, bitrateKbps);
            // perf is always 0 in this stub, while the library passes the share of the playing
            // time that decoding took.
            callback.playerStopped(0);
        } catch (Throwable t) {
            if (stopped) {
                callback.playerStopped(0);
            } else {
                callback.playerException(t);
            }
        } finally {
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }

    /**
     * Reads the audio until the stream ends or stop() closes it, passing each metadata block on.
     */
    private void readStream(InputStream in, int metaInterval, int bitrateKbps) throws IOException {
        long bytesPerSecond = bitrateKbps * 1000L / 8;
        long bufferedBytes = 0;
        boolean feeding = false;
        byte[] buffer = new byte[4096];
        int untilMetadata = metaInterval;
        while (!stopped) {
            int want = metaInterval > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length;
            int read = in.read(buffer, 0, want);
            if (read < 0) {
                return;
            }
            bufferedBytes += read;
            int bufferedMs = (int) (bufferedBytes * 1000 / bytesPerSecond);
            if (!feeding && bufferedMs >= audioBufferCapacityMs) {
                feeding = true;
                // Reported only once here, when the buffered time first reaches the capacity; in
                // the library this callback is made periodically during playback.
                callback.playerPCMFeedBuffer(true, bufferedMs, audioBufferCapacityMs);
            }
            if (metaInterval > 0) {
                untilMetadata -= read;
                if (untilMetadata == 0) {
                    readMetadata(in);
                    untilMetadata = metaInterval;
                }
            }
        }
    }

    private void readMetadata(InputStream in) throws IOException {
        int length = in.read() * 16;
        if (length <= 0) {
            return;
        }
        byte[] block = new byte[length];
        new DataInputStream(in).readFully(block);
        Matcher matcher = METADATA_FIELD.matcher(new String(block, StandardCharsets.UTF_8).trim());
        while (matcher.find()) {
            if (matcher.group(1).equals("StreamTitle") || matcher.group(1).equals("StreamUrl")) {
                callback.playerMetadata(matcher.group(1), matcher.group(2));
            }
        }
    }
}
