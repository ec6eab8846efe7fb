/*
 * Stand-in for the audiostream metadata retriever (not served by any registry here), a working
 * replacement: on a background thread it requests the stream asking for ICY metadata, hands the
 * icy-* header lists over once, then each StreamTitle as it comes, both on the main thread, until
 * stop().
 */
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudiostreamMetadataManager {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static AudiostreamMetadataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Reader reader;

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Starts reading the stream set by setUri, after stopping a reading that runs already.
     */
    public synchronized void start() {
        stop();
        reader = new Reader(uri.toString(), listener, userAgent);
        new Thread(reader, "AudiostreamMetadataManager").start();
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }
    }

    private class Reader implements Runnable {
        private final String uri;
        private final OnNewMetadataListener listener;
        private final UserAgent userAgent;
        private volatile boolean stopped;
        private volatile InputStream stream;

        Reader(String uri, OnNewMetadataListener listener, UserAgent userAgent) {
            this.uri = uri;
            this.listener = listener;
            this.userAgent = userAgent;
        }

        void stop() {
            stopped = true;
            InputStream in = stream;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void run() {
            try {
                URLConnection connection = new URL(uri).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setRequestProperty("User-Agent", userAgent.getValue());
                stream = connection.getInputStream();
                Map<String, List<String>> headers = connection.getHeaderFields();
                final List<String> name = header(headers, "icy-name");
                final List<String> description = header(headers, "icy-description");
                final List<String> br = header(headers, "icy-br");
                final List<String> genre = header(headers, "icy-genre");
                final List<String> audioInfo = header(headers, "ice-audio-info");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNewHeaders(uri, name, description, br, genre, audioInfo);
                    }
                });

                List<String> metaInterval = header(headers, "icy-metaint");
                if (metaInterval.isEmpty()) {
                    return;
                }
                readTitles(stream, Integer.parseInt(metaInterval.get(0).trim()));
            } catch (IOException | RuntimeException e) {
                // the stream ended, failed or was stopped
            } finally {
                stop();
            }
        }

        private void readTitles(InputStream in, int metaInterval) throws IOException {
            while (!stopped) {
                skipFully(in, metaInterval);
                int length = in.read() * 16;
                if (length < 0) {
                    return;
                }
                byte[] block = new byte[length];
                new DataInputStream(in).readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find()) {
                    final String title = matcher.group(1);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNewStreamTitle(uri, title);
                        }
                    });
                }
            }
        }

        private void skipFully(InputStream in, long count) throws IOException {
            byte[] skipped = new byte[4096];
            while (count > 0) {
                int read = in.read(skipped, 0, (int) Math.min(skipped.length, count));
                if (read < 0) {
                    throw new IOException("Stream ended");
                }
                count -= read;
            }
        }

        /**
         * Hands a callback to the main thread unless this reading was stopped meanwhile.
         */
        private void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        callback.run();
                    }
                }
            });
        }
    }

    private static List<String> header(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return new ArrayList<>(header.getValue());
            }
        }
        return new ArrayList<>();
    }
}
