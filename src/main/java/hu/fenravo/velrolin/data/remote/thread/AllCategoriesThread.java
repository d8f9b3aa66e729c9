/*
 * Downloads the full category list, turns each object in data.categories into a Category with
 * name, URL and product count, sorts them by name and posts the list to the handler. Sorting uses
 * a RuleBasedCollator built from a resource rule string. If that string cannot be parsed, it falls
 * back to the default locale collator. A list is always posted, empty when the response is missing
 * or malformed, so the receiver cannot tell a failure from an empty feed.
 */
package hu.fenravo.velrolin.data.remote.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Category;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.ui.StaticContextApplication;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCategoriesThread extends AbstractFeedThread {

    private static final String TAG = AllCategoriesThread.class.getName();

    private Collator mCollator;

    public AllCategoriesThread(Handler handler, int processDataMessageId) {
        super(handler, processDataMessageId, Feed.ALL_CATEGORIES);

        try {
            // The rules come from a string resource; a ParseException falls back to the default
            // collator below.
            mCollator = new RuleBasedCollator(StaticContextApplication.getStaticString(R.string.collator));
        } catch (final ParseException ex) {
            Log.e(TAG, "Can not parse the hungarian collator string", ex);
            mCollator = Collator.getInstance();
            mCollator.setDecomposition(Collator.NO_DECOMPOSITION);
            mCollator.setStrength(Collator.TERTIARY);
        }
    }

    @Override
    protected void processResult(String result, String url) {
        final ArrayList<Category> list = new ArrayList<Category>();
        JSONObject root = null;

        try {
            // A null or malformed result throws here and is caught, leaving root null so the code
            // below yields an empty list.
            root = new JSONObject(result);
        } catch (Exception ex) {
            Log.e(TAG, "Can not parse the JSONObject from url: " + url, ex);
        }

        final JSONObject data = root != null ? root.optJSONObject("data") : null;
        final JSONArray categories = data != null ? data
                .optJSONArray("categories") : null;
        // A missing data object or categories array gives a length of 0, so no entries are read.
        final int len = categories != null ? categories.length() : 0;

        for (int i = 0; i < len; ++i) {
            final JSONObject cat = categories.optJSONObject(i);
            // Entries that are not JSON objects are skipped instead of failing the whole list.
            if (cat != null) {
                final String name = cat.optString("name");
                final String href = cat.optString("url");
                // -1 marks a missing count, so a real count of 0 stays distinct.
                final int productCount = cat.has("activeDatasheetCount") ? cat.optInt("activeDatasheetCount") : -1;

                final Category c = new Category();
                c.setName(name);
                c.setUrl(href);
                c.setProductCount(productCount);
                list.add(c);
            }
        }

        // Names missing from the feed are the empty string from optString, so they never reach the
        // collator as null.
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                final String aName = a.getName();
                final String bName = b.getName();
                return mCollator.compare(aName, bName);
            }

        });

        // The list travels as the message's obj and is handled on the handler's own thread with
        // processDataMessageId as its what value.
        handler.sendMessage(Message.obtain(handler, processDataMessageId, list));
    }
}
