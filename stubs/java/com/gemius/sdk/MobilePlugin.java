// Stand-in for the Gemius audience-measurement SDK's MobilePlugin service (not served by any
// registry): logs each script identifier it is started with under the tag "GemiusStandIn"; sends nothing.
package com.gemius.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MobilePlugin extends Service {

    public static final String IDENTIFIER = "com.gemius.sdk.IDENTIFIER";
    public static final String SHARED_PREFS_NAME = "com.gemius.sdk.MobilePlugin";
    public static final String SERVERPREFIX = "serverprefix";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i("GemiusStandIn", "page view " + intent.getStringExtra(IDENTIFIER));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
