// Stand-in for the Google Analytics Android SDK v2 (not served by any registry): keeps the hits
// (screen views, transactions) in memory and logs each under the tag "GAStandIn"; sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final String mTrackingId;
    private final List<String> mHits = new ArrayList<String>();
    private boolean mStartSession;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setStartSession(boolean startSession) {
        mStartSession = startSession;
    }

    /**
     * Hits only go to memory and the log here; the real Tracker queues them for dispatch to Google
     * Analytics.
     */
    public void sendView(String screenName) {
        hit("view " + screenName);
    }

    public void sendTransaction(Transaction transaction) {
        hit("transaction " + transaction);
    }

    public void close() {
        Log.d(GoogleAnalytics.LOG_TAG, mTrackingId + " closed after " + getHits().size() + " hits");
    }

    /** The hits sent through this tracker, oldest first. */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(mHits);
    }

    private synchronized void hit(String hit) {
        if (mStartSession) {
            hit += " (session start)";
            mStartSession = false;
        }
        mHits.add(hit);
        Log.i(GoogleAnalytics.LOG_TAG, mTrackingId + ": " + hit);
    }
}
