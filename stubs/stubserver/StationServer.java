/*
 * Stand-in for the servers the app names and that can't be reached here: the station
 * (R.string.radio_play_url and radio_playlist_url) and last.fm's artist.getinfo. One small HTTP
 * server on this machine, reached as the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so it
 * sees absolute request URIs and answers by path:
 * - /stream: the live stream, Shoutcast-style: icy-* headers, silent MPEG audio frames at
 *   real-time pace after a first burst, and, when asked for with "Icy-MetaData: 1", a StreamTitle
 *   block after every icy-metaint bytes, the titles taken in turn from titles.txt;
 * - /playlist: a playlist for the older MultiPlayer screens, a header line and the stream's URL;
 * - /2.0/?method=artist.getinfo&api_key=..&artist=..: last.fm's answer for the artists in
 *   artists.txt ("name=picture", an artist without a picture getting empty image urls), error 6
 *   for any other artist and error 10 without a key;
 * - /images/*.png: the artist image those answers name.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StationServer {

    private static final String[] IMAGE_SIZES = {"small", "medium", "large", "extralarge", "mega"};
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo: 417 bytes a frame, 1152 samples. */
    private static final byte[] SILENT_FRAME = silentFrame();
    private static final double FRAME_SECONDS = 1152 / 44100.0;
    private static final int BURST_FRAMES = 115;
    private static final int META_INTERVAL = 32000;

    private final int port;
    private final List<String> titles = lines("titles.txt");
    private final List<String> artists = lines("artists.txt");

    private StationServer(int port) {
        this.port = port;
    }

    /**
     * Starts the server on the port the http.proxyPort setting names, in the background. A server
     * already listening there (started by another class loader of this JVM) is left to serve.
     */
    public static void start() throws IOException {
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException alreadyRunning) {
            return;
        }
        final StationServer server = new StationServer(port);
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                server.serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "StationServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket ignored = socket; OutputStream out = socket.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            // The target runs from the first space to the last " HTTP/": an unencoded artist name
            // keeps its spaces.
            int end = requestLine.lastIndexOf(" HTTP/");
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, end > 0 ? end : requestLine.length());
            String path = target.replaceFirst("^https?://[^/]*", "");
            String query = "";
            if (path.contains("?")) {
                query = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }

            if (path.equals("/stream")) {
                stream(out, "1".equals(headers.get("icy-metadata")));
            } else if (path.equals("/playlist")) {
                respond(out, "200 OK", "audio/x-scpls",
                        ("[playlist]\nFile1=http://localhost:" + port + "/stream\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/2.0/")) {
                respond(out, "200 OK", "application/json", artistInfo(parameters(query)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                respond(out, "200 OK", "image/png", read("artist.png"));
            } else {
                respond(out, "404 Not Found", "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private void stream(OutputStream out, boolean withMetadata) throws IOException, InterruptedException {
        StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\n")
                .append("Content-Type: audio/mpeg\r\n")
                .append("icy-name: Dance Music Radio\r\n")
                .append("icy-description: Non-stop dance music\r\n")
                .append("icy-genre: Dance\r\n")
                .append("icy-br: 128\r\n");
        if (withMetadata) {
            head.append("icy-metaint: ").append(META_INTERVAL).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));

        long started = System.nanoTime();
        int untilMetadata = META_INTERVAL;
        int nextTitle = 0;
        for (long frame = 0; ; frame++) {
            long due = started + (long) ((frame - BURST_FRAMES) * FRAME_SECONDS * 1e9);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            }
            int offset = 0;
            while (offset < SILENT_FRAME.length) {
                int count = withMetadata ? Math.min(untilMetadata, SILENT_FRAME.length - offset) : SILENT_FRAME.length;
                out.write(SILENT_FRAME, offset, count);
                offset += count;
                untilMetadata -= count;
                if (withMetadata && untilMetadata == 0) {
                    out.write(metadataBlock(titles.get(nextTitle++ % titles.size())));
                    untilMetadata = META_INTERVAL;
                }
            }
            out.flush();
        }
    }

    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';StreamUrl='';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private String artistInfo(Map<String, String> parameters) {
        if (!parameters.containsKey("api_key") || parameters.get("api_key").isEmpty()) {
            return "{\"error\":10,\"message\":\"Invalid API key - You must be granted a valid key by last.fm\"}";
        }
        String wanted = parameters.containsKey("artist") ? parameters.get("artist").trim() : "";
        for (String line : artists) {
            String artist = line.substring(0, line.indexOf('='));
            String picture = line.substring(line.indexOf('=') + 1);
            if (artist.equalsIgnoreCase(wanted)) {
                // The answer holds only the name and the images, while last.fm's artist.getinfo
                // also returns fields such as url, stats, similar, tags and bio.
                StringBuilder json = new StringBuilder("{\"artist\":{\"name\":\"").append(artist).append("\",\"image\":[");
                for (int i = 0; i < IMAGE_SIZES.length; i++) {
                    String url = picture.isEmpty() ? "" : "http://images.lastfm.example/images/" + picture + "-" + IMAGE_SIZES[i] + ".png";
                    json.append(i > 0 ? "," : "").append("{\"#text\":\"").append(url)
                            .append("\",\"size\":\"").append(IMAGE_SIZES[i]).append("\"}");
                }
                return json.append("]}}").toString();
            }
        }
        return "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";
    }

    private static Map<String, String> parameters(String query) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    private static byte[] silentFrame() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        return frame;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }

    private static List<String> lines(String name) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line : new String(read(name), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Missing data file " + name, e);
        }
        return lines;
    }
}
