/*
 * Reads the "android" object of a version reply into a new Version and posts it to the handler
 * under the given message id. The Version is sent in every case. If the text does not parse or has
 * no "android" object, its fields keep the values the Version constructor gives them.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.local.entity.Version;
import hu.fenravo.velrolin.data.remote.feed.Feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync thread for version update.
 */
public class VersionThread extends AbstractFeedThread implements Runnable {

    private static final String TAG = "ShopCompare-" + VersionThread.class.getSimpleName();

    public VersionThread(Handler handler, int processDataMessageId) {
        super(handler, processDataMessageId, Feed.VERSION);
    }

    @Override
    protected void processResult(String result, String url) {
        JSONObject resultObject = null;
        Version version = new Version();

        try {
            resultObject = new JSONObject(result);
        } catch (JSONException ex) {
            Log.e(TAG, "Can not parse the result string: " + result, ex);
        }

        if (resultObject != null) {
            JSONObject androidObject = resultObject.optJSONObject("android");
            if (androidObject != null) {
                // Missing keys read as "" for the strings and false for mandatory.
                version.version = androidObject.optString("version");
                version.mandatory = androidObject.optBoolean("mandatory");
                version.link = androidObject.optString("link");
                version.text = androidObject.optString("text");
            }
        }

        handler.sendMessage(Message.obtain(handler, processDataMessageId, version));
    }
}
