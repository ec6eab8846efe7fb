/*
 * Process-wide mutable boolean switches, with only metadata switched on initially.
 */
package com.belritra.dancemusic.extra;

public class ManageUtils {
    public static boolean SHOW_IMAGE = false;

    public static boolean SHOW_METADATA = true;
    public static boolean ISPLAYINGTEXT = false;
    public static boolean SHOW_AD = false;
}
