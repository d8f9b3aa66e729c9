// Stand-in for the Google Analytics Android SDK v2 (not served by any registry): hands out Trackers
// that keep the hits in memory and log them; sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    static final String LOG_TAG = "GAStandIn";

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Does nothing here, whereas the real SDK turns on debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public void setDefaultTracker(Tracker tracker) {
    }
}
