/*
 * Sends page views and transactions to Google Analytics through the shared static tracker in
 * GoogleAnalytics, and page visits to Gemius by starting its plugin service with the tag as an
 * extra. initializate builds and registers the tracker and seeds the Gemius server prefix.
 * ensureGATracker calls it lazily with the application context whenever the tracker is null, so
 * tagging works before explicit setup and again after dispose. dispose flushes queued hits, then
 * closes and clears the tracker.
 */
package hu.fenravo.velrolin.data.remote.tagging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.gemius.sdk.MobilePlugin;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Transaction;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.StaticContextApplication;

public class TagManager {

    private static final String SERVER_PREFIX = "pro";

    /**
     * Either tag may be null or empty to skip that service; the two are sent independently.
     */
    public static void tagPageVisit(final String googleanalyticsTag, final String gemiusTag) {
        ensureGATracker();
        if (!TextUtils.isEmpty(googleanalyticsTag)) {
            synchronized (GoogleAnalytics.GATracker) {
                GoogleAnalytics.GATracker.sendView(googleanalyticsTag);
            }
        }

        if (!TextUtils.isEmpty(gemiusTag)) {
            Context ctx = StaticContextApplication.getAppContext();
            Intent gemiusIntent = new Intent("com.gemius.sdk.MOBILEPLUGIN", null, ctx, MobilePlugin.class);
            gemiusIntent.putExtra(MobilePlugin.IDENTIFIER, gemiusTag);
            ctx.startService(gemiusIntent);
        }
    }

    public static void initializate(final Context context) {
        final Resources r = context.getResources();
        // The dispatch period comes from an integer resource and applies to the library's shared
        // service manager.
        GAServiceManager.getInstance().setDispatchPeriod(r.getInteger(R.integer.ga_dispatchPeriod));
        GoogleAnalytics.GATracker = GoogleAnalytics.getInstance(context).getTracker(GoogleAnalytics.TRACKER_ID);
        GoogleAnalytics.GATracker.setStartSession(true);
        GoogleAnalytics.getInstance(context).setDebug(r.getBoolean(R.bool.ga_debug));
        GoogleAnalytics.getInstance(context).setDefaultTracker(GoogleAnalytics.GATracker);

        SharedPreferences prefs = context.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Writes the prefix only when no value is stored yet, so an existing setting is never
        // overwritten.
        if (!prefs.contains(MobilePlugin.SERVERPREFIX)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(MobilePlugin.SERVERPREFIX, SERVER_PREFIX);
            edit.commit();
        }
    }

    public static void dispose() {
        // Dispatching before close sends any queued hits; nulling the field makes the next tagging
        // call rebuild the tracker.
        GAServiceManager.getInstance().dispatch();
        GoogleAnalytics.GATracker.close();
        GoogleAnalytics.GATracker = null;
    }

    public static void sendTransaction(final Transaction tr) {
        ensureGATracker();
        synchronized (GoogleAnalytics.GATracker) {
            GoogleAnalytics.GATracker.sendTransaction(tr);
        }
    }

    /**
     * Uses the application context, so it can run from any caller without a Context of its own.
     */
    private static void ensureGATracker() {
        if (GoogleAnalytics.GATracker == null) {
            initializate(StaticContextApplication.getAppContext());
        }
    }
}
