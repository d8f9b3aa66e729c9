/*
 * Runs a keyword search for one page and converts the response into a Search. The Search carries a
 * display title, an info message, the total, the redirect pair, the success flag and the result
 * objects, and is then posted to the handler. The title text comes from app string resources
 * through the application context held by StaticContextApplication. If the response has no data
 * object, null is posted.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Search;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.ui.StaticContextApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchThread extends AbstractFeedThread {

    private static final String TAG = SearchThread.class.getName();
    private static final String STATUS_OK = "success";
    /**
     * When true, the title omits the hit count.
     */
    private boolean mSuggestion;

    public SearchThread(Handler handler, int processDataMessageId, String searchedKeyWord, int page, int mpp,
            boolean suggestion, String sorter) {
    	super(handler, processDataMessageId, String.format(Feed.SEARCH,
                searchedKeyWord, page, mpp, sorter));
        mSuggestion = suggestion;
    }

    @Override
    protected void processResult(String result, String url) {
        JSONObject rootObject = null;
        JSONObject dataObject = null;
        String searchTitleText = null;
        String searchInfoText = null;
        Search search = null;
        boolean status = false;
        String searchText = null;
        int total = 0;
        String redirectType = null;
        String redirectUrl = null;
        try {
            rootObject = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }
        if (rootObject != null) {
            dataObject = rootObject.optJSONObject("data");

        }
        if (dataObject != null) {
            // status is read from the root object, beside data, and is true only for success in
            // any letter case.
            status = STATUS_OK.equalsIgnoreCase(rootObject.optString("status"));
            searchText = dataObject.optString("searchText");
            redirectUrl = dataObject.optString("redirectUrl");
            redirectType = dataObject.optString("redirectType");
            searchInfoText = dataObject.optString("message");
            total = dataObject.optInt("total");
            Context context = StaticContextApplication.getAppContext();
            // Suggestions and barcode searches use the title format with only the search text; all
            // other searches also insert total.
            if (mSuggestion || searchText.startsWith(Feed.BARCODE_PREFIX)) {
                searchTitleText = context.getString(R.string.searchResultTitleText);
                searchTitleText = String.format(searchTitleText, searchText);
            } else {
                searchTitleText = context.getString(R.string.searchResultTitleTextWithFound);
                searchTitleText = String.format(searchTitleText, searchText, total);
            }
            if (searchInfoText != null) {
              // Strips one leading <p> and one trailing </p> independently; e.g. <p>No match</p>
              // becomes No match, and <p></p> becomes empty.
              boolean startsWith = searchInfoText.startsWith("<p>");
              boolean endsWith = searchInfoText.endsWith("</p>");
              searchInfoText = searchInfoText.substring((startsWith ? 3 : 0), searchInfoText.length() - (endsWith ? 4 : 0));
            }

            // Every comma in the finished title, including any in the search text, turns into a
            // space.
            searchTitleText = searchTitleText.replace(',', ' '); 

            search = new Search(searchTitleText, searchInfoText, total);
            search.setRedirection(redirectType, redirectUrl);
            search.setStatus(status);
            
            JSONArray array = dataObject.optJSONArray("result");
            for (int i = 0, len = (array != null ? array.length() : 0); i < len; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    search.add(object);
                }
            }
        }
        handler.sendMessage(Message.obtain(handler, processDataMessageId, search));
    }

}
