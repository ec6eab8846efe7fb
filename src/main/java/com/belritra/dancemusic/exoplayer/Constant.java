/*
 * Shared intent strings: the command words, the broadcast action, the extra key and the stream and
 * image addresses. The broadcast action has the same value as STOP.
 */
package com.belritra.dancemusic.exoplayer;

public class Constant {

    public static String PLAY = "PLAY";
    public static String STOP = "STOP";
    public static String BROADCASTNAME = "STOP";
    public static String DATA = "DATA";
    public static String URL = "https://stream.example:8174/stream";
    public static String IMAGE = "https://cdn.example/images/radio-logo.png";
}
