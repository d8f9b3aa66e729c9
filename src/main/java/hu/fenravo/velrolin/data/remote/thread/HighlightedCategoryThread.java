/*
 * Requests the highlighted categories feed and posts the data.categories array to the handler as
 * the message object. A parse failure, a missing data object and a missing categories array all
 * lead to a null message object, so the receiver cannot tell them apart.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighlightedCategoryThread extends AbstractFeedThread {

    private static final String TAG = HighlightedCategoryThread.class.getName();

    public HighlightedCategoryThread(Handler handler, int processDataMessageId) {
        super(handler, processDataMessageId, Feed.HIGHLIGHTED_CATEGORIES);
    }

    @Override
    protected void processResult(String result, String url) {
        JSONObject rootObject = null;
        JSONObject dataObject = null;
        JSONArray highLightedCategoryArray = null;
        try {
            rootObject = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }
        if (rootObject != null) {
            dataObject = rootObject.optJSONObject("data");

        }
        if (dataObject != null) {
            highLightedCategoryArray = dataObject.optJSONArray("categories");
        }
        handler.sendMessage(Message.obtain(handler, processDataMessageId, highLightedCategoryArray));
    }

}
