/*
 * Parses a JSON suggestion reply and posts the matches to a handler as one list. The constructor
 * puts the search text into the Feed.SUGGESTION pattern. processResult reads data.result and
 * passes its categories array, then its products array, to processArray, which rewrites each
 * object's name and appends it to the shared list. The list is posted under the given message id
 * even when parsing fails or keys are missing, in which case it is empty.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.fenravo.velrolin.data.remote.feed.Feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads search suggestions for the given (URL encoded) search text.
 */
public class SuggestionThread extends AbstractFeedThread {
	private static final String TAG = SuggestionThread.class.getName();

	public SuggestionThread(Handler handler, int processDataMessageId, String forSearch) {
		// The text is placed in the URL as given, so callers pass it already URL-encoded.
		super(handler, processDataMessageId, String.format(Feed.SUGGESTION, forSearch));
	}


	/*
	 * (non-Javadoc)
	 * @see hu.fenravo.velrolin.data.remote.thread.AbstractFeedThread#processResult(java.lang.String
	 * , java.lang.String)
	 */
	@SuppressWarnings({ "synthetic-access", "nls" })
	@Override
	protected void processResult(String result, String url) {
		// The list is created up front so the handler always receives a list, never null.
		ArrayList<JSONObject> suggestionResults = new ArrayList<JSONObject>();
		JSONObject jsonObject = null;
		JSONObject object = null;

		try {
			jsonObject = new JSONObject(result);
		} catch (Exception e) {
			Log.e(TAG, "Can not parse the JSONObject from url: " + url, e); //$NON-NLS-1$
		}
		if (jsonObject != null) {
			object = jsonObject.optJSONObject("data");
		}
		if (object != null) {
			JSONObject resultObject = object.optJSONObject("result");

			// Categories are added before products, so they come first in the posted list.
			processArray(resultObject, "categories", suggestionResults);
			processArray(resultObject, "products", suggestionResults);
		}
		handler.sendMessage(Message.obtain(handler, processDataMessageId, suggestionResults));
	}


	/**
	 * Adds the objects of the given array to the results, replacing the
	 * strong tags in their names with b tags.
	 */
	@SuppressWarnings({ "synthetic-access", "nls" })
	private void processArray(JSONObject resultObject, String arrayToken, ArrayList<JSONObject> suggestionResults) {
		if (resultObject != null) {
			JSONArray resultArray = resultObject.optJSONArray(arrayToken);
			int length = 0;
			if (resultArray != null) {
				length = resultArray.length();
			}
			for (int i = 0; i < length; i++) {
				JSONObject object = resultArray.optJSONObject(i);
				if (object != null) {
					String name = object.optString("name");
					// The pattern also matches closing tags, so "<strong>ab</strong>c" becomes
					// "<b>ab</b>c"; a missing name reads as "" and is written back as "".
					name = name.replaceAll("strong>", "b>");
					try {
						object.put("name", name);
					} catch (JSONException ex) {
						Log.e(TAG, "Can not replace the STRONG tag with the B tag in the JSONObject", ex);
					}
					suggestionResults.add(object);
				}
			}
		}
	}
}
