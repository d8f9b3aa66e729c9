/*
 * Submits a barcode together with a name, URL-encoding only the name, and posts the status string
 * found under data.status. The message object is null when the response does not parse or has no
 * data object. When data is present but has no status key, org.json's optString yields an empty
 * string.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SendBarcodeThread extends AbstractFeedThread {

    public SendBarcodeThread(Handler handler, int processDataMessageId, String barcode, String name) {
        super(handler, processDataMessageId, String.format(Feed.SEND_BARCODE, barcode, URLEncoder.encode(name)));
    }

    @Override
    protected void processResult(String result, String url) {
        JSONObject rootObject = null;
        JSONObject dataObject = null;
        try {
            rootObject = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(getClass().getName(), "Can not parse the JSONObject from url: " + url, ex);
        }
        if (rootObject != null) {
            dataObject = rootObject.optJSONObject("data");
        }
        String status = null;
        if (dataObject != null) {
            status = dataObject.optString("status");
        }
        handler.sendMessage(Message.obtain(handler, processDataMessageId, status));
    }

}
