/*
 * Callbacks for ApiGetCallingTask: a start notice before the request, then the body.
 */
package com.belritra.dancemusic.extra;

public interface AsynchListener {
    void onAsynchTaskCompleted(String result);

    void onAsynchTaskStarted();
}
