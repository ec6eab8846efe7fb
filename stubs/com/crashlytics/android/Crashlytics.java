/*
 * Stand-in for Crashlytics (see io.fabric.sdk.android.Fabric): the kit handed to Fabric.with,
 * which reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
