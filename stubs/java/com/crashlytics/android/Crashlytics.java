package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no package registry serves: it only
 * lets the app hand a kit to Fabric.with. It reports nothing.
 */
public class Crashlytics {
}
