/*
 * Fetches a detail feed from the given URL and posts the parsed JSON object to the handler, or
 * null when the response does not parse; none of its fields are read here.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class DetailThread extends AbstractFeedThread {

    private static final String TAG = DetailThread.class.getName();

    public DetailThread(Handler handler, int processDataMessageId, int position, String url) {
        super(handler, processDataMessageId, url);
    }

    @Override
    protected void processResult(String result, String url) {
        JSONObject object = null;
        try {
            object = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }
        handler.sendMessage(Message.obtain(handler, processDataMessageId, object));
    }

}
