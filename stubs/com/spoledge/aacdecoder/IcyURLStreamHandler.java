/*
 * Stand-in for the aacdecoder library (not served by any registry here): the handler the app
 * installs for icy:// URLs. An ICY stream is plain HTTP, so the URL is opened as http://.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // The connection here is plain HTTP, while the library's own connection also accepts an
        // "ICY 200 OK" status line.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
