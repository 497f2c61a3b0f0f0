/*
 * Stand-in for Crashlytics crash reporting (not served by the registry): it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
