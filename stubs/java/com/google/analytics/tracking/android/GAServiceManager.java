// Stand-in for the Google Analytics Android SDK v2 (not served by any registry): the hit dispatcher.
// Hits are only kept and logged by Tracker, so there is never anything to dispatch.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {

    private static GAServiceManager sInstance;

    private int mDispatchPeriod;

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    public void setDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
    }

    /**
     * Only logs here; the real SDK's dispatch sends the queued hits to Google Analytics.
     */
    public void dispatch() {
        Log.d(GoogleAnalytics.LOG_TAG, "dispatch (period " + mDispatchPeriod + " s): nothing is sent");
    }
}
