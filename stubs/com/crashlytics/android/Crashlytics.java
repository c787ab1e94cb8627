package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (crash report service, not served by any registry).
 */
public class Crashlytics {
}
