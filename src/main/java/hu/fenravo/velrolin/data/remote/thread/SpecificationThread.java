/*
 * Fetches a category's JSON feed to learn which properties can be searched, then marks each line
 * of the given SpecificationsData with a search parameter built from its raw value. The message
 * sent afterwards carries no object. The result is the change made to the SpecificationsData
 * objects, which the receiver reads after the message arrives. When the response does not parse,
 * the data is left unchanged but the message is still sent.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.ui.details.data.SpecificationsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecificationThread extends AbstractFeedThread {

    private static final String TAG = DetailThread.class.getName();
    private SpecificationsData mSpecificationData;

    public SpecificationThread(Handler handler, int processDataMessageId, String categoryBlock,
    		SpecificationsData data) {
        // The feed URL is the category block with Feed.JSON_FORMAT appended.
        super(handler, processDataMessageId, categoryBlock + Feed.JSON_FORMAT);
        mSpecificationData = data;
    }

    @Override
    protected void processResult(String feedResponse, String url) {
        JSONObject object = null;
        try {
            object = new JSONObject(feedResponse);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }
        if (object != null) {
            JSONObject dataObject = object.optJSONObject("data");
            JSONObject categoryObject = null;
            JSONArray clusterArray = null;
            if (dataObject != null) {
                categoryObject = dataObject.optJSONObject("category");
            }
            if (categoryObject != null) {
                clusterArray = categoryObject.optJSONArray("clusters");
            }
            ArrayList<String> propertySlugs = new ArrayList<String>();
            for (int i = 0, len = (clusterArray != null ? clusterArray.length() : 0); i < len; i++) {
                JSONObject clusterObject = clusterArray.optJSONObject(i);
                String propertySlug = clusterObject.optString("propertySlug");
                propertySlugs.add(propertySlug);
            }
            checkSpecificationLines(propertySlugs);
        }
        handler.sendMessage(Message.obtain(handler, processDataMessageId));
    }

    /**
     * Check all of the specification line. If its slug is contained in the propertySlugs list,
     * create a search feed parameter variable.
     * @param propertySlugs
     */
    private void checkSpecificationLines(ArrayList<String> propertySlugs) {
        // A null SpecificationsData makes the loop run zero times.
        for (int i = 0, len = (mSpecificationData != null ? mSpecificationData.getCount() : 0); i < len; i++) {
            JSONObject specificationObject = mSpecificationData.getItem(i);
            String search = null;
            String slug = specificationObject.optString("slug");
            // Only lines whose slug equals a cluster propertySlug exactly, case included, get a
            // value; all others are given a null search.
            if (propertySlugs.contains(slug)) { 
                JSONObject rawObject = specificationObject.optJSONObject("rawValue");
                Object value = rawObject != null ? rawObject.opt("urlEncoded") : null;
                search = slug + "=" + getEncodedValue(value);
            }
            try {
                // In org.json, put with a null value removes the key, so a non-matching line ends
                // up with no search entry at all.
                specificationObject.put("search", search);
            } catch (Exception e) {
                Log.e(TAG, "Can not put the search text of " + search + " into the JSONObject!", e);
            }
        }
    }

    /**
     * Joins a JSONArray with hyphens, e.g. [a, b, c] gives a-b-c and an empty array gives an empty
     * string. A String is returned as is, and any other type or null gives null, which the
     * caller's concatenation turns into slug=null.
     */
    private String getEncodedValue(Object object) {
        String result = null;
        if (object instanceof JSONArray) {
            result = "";
            JSONArray array = (JSONArray) object;
            for (int i = 0, len = (array != null ? array.length() : 0); i < len; i++) {
                String value = array.optString(i);
                result += value;
                if (i < len - 1) {
                    result += "-";
                }
            }
        } else {
            if (object instanceof String) {
                result = (String) object;
            }
        }
        return result;
        
    }
}
