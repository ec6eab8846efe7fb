package com.belritra.dancemusic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "thayagamradio";
  // Field from product flavor: thayagamradio
  public static final String APPLICATION_ID = "com.belritra.thayagamradio";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.1";
}
