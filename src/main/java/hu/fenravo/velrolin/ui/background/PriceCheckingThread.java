/*
 * Background thread that scans the limitation list for items whose minimum price has fallen below
 * the user's limit. It reads all row IDs, then for each row parses the stored JSON details and
 * compares data.priceMin with the stored limit. It collects the rows that reached their limit and
 * were not warned yet. Those rows are written back with warned set through UserListManager, and
 * finish runs only once that write reports back; finish closes the helper and hands the collected
 * objects to the listener. An empty table and a missing column also end in finish, so the listener
 * hears back on those paths.
 */
package hu.fenravo.velrolin.ui.background;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseData;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceCheckingThread extends Thread {
    private static final String TAG = "Velrolin.hu-" + PriceCheckingThread.class.getSimpleName();
    /**
     * Created per thread and closed in finish, so each instance runs once.
     */
    private LimitationDatabaseHelper mHelper;
    /**
     * Holds the parsed details of each newly triggered item and goes to the listener as it is,
     * possibly empty.
     */
    private ArrayList<JSONObject> mObjects;
    private OnPriceCheckCompletedListener mOnPriceCheckCompletedListener;

    public PriceCheckingThread(Context context) {
        super();

        mHelper = new LimitationDatabaseHelper(context);
        mObjects = new ArrayList<JSONObject>();
    }

    @Override
    public void run() {
        // Reads out the whole list of DB and check for price of given article
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<LimitationDatabaseData> resultToUpdate = null;
        synchronized (mHelper.getLockableObject()) {
            Cursor cursor = mHelper.selectAllItem();
            if (cursor != null && cursor.moveToFirst()) {
                // Created only when the table has a row, so null later means nothing was stored
                // and the write-back step is skipped.
                resultToUpdate = new ArrayList<LimitationDatabaseData>();
                int idIndex = cursor.getColumnIndex(AbstractDatabaseHelper.KEY_ID_STR);
                do {
                    idList.add(cursor.getString(idIndex));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Iterate over them and update these DB items
        int length = idList.size();
        for (int i = 0; i < length; ++i) {
            String id = idList.get(i);
            synchronized (mHelper.getLockableObject()) {
                Cursor cursor = mHelper.selectItemById(id);
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(AbstractDatabaseHelper.KEY_ID_STR);
                    int resultIndex = cursor.getColumnIndex(AbstractDatabaseHelper.KEY_DETAILS_STR);
                    int limitIndex = cursor.getColumnIndex(LimitationDatabaseHelper.KEY_LIMIT_LNG);
                    int warnedIndex = cursor.getColumnIndex(LimitationDatabaseHelper.KEY_WARNED_BLN);

                    // The warned column is not part of this check.
                    if (idIndex < 0 || resultIndex < 0 || limitIndex < 0) {
                        Log.e(TAG, "Column of ID or CONTENT or LIMIT should not be lower than 0!!!");
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Closes the helper and still notifies the listener, which receives
                        // whatever was collected so far.
                        finish();
                        return;
                    }

                    do {
                        // Check whether the limit is reached or not
                        String strResult = cursor.getString(resultIndex);
                        long limit = cursor.getLong(limitIndex);
                        // Any stored value other than 1 counts as not warned.
                        boolean warned = (cursor.getInt(warnedIndex) == 1) ? true : false;

                        // Parse it
                        if (!TextUtils.isEmpty(strResult)) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject(strResult);
                            } catch (JSONException e) {
                                Log.e(TAG, "Can not parse the content for price checking", e);
                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so an unparsable row is skipped.
                                continue;
                            }

                            boolean isLimitReached = processContentWithLimit(result, limit);
                            // An item that is already flagged as warned is not reported again.
                            if (isLimitReached && !warned) {
                                mObjects.add(result);

                                // Only id and warned are filled in; this record serves to set the
                                // warned flag of that row.
                                LimitationDatabaseData data = new LimitationDatabaseData();
                                data.id = cursor.getString(idIndex);
                                data.warned = true;
                                resultToUpdate.add(data);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Checking is complete, finish and set warned = true
        if (resultToUpdate != null) {
            LimitationDatabaseData[] array = new LimitationDatabaseData[resultToUpdate.size()];
            // toArray returns Object[], so the elements are copied into a typed array of the same
            // length. An empty list gives an empty array, which still goes through
            // UserListManager.add.
            System.arraycopy(resultToUpdate.toArray(), 0, array, 0, array.length);
            UserListManager.add(mHelper, array, new UserListManager.OnActionCompletedListener() {
                @Override
                public void onActionCompleted(boolean isOK, long status) {
                    // finish waits for this callback whatever isOK and status report, so results
                    // are delivered only after the write attempt has ended.
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private void finish() {
        // Clean up first
        mHelper.close();
        mHelper = null;

        // Notify about finish and set the status
        if (mOnPriceCheckCompletedListener != null) {
            mOnPriceCheckCompletedListener.onPriceCheckCompleted(mObjects);
        }
    }

    /**
     * Worked example with a limit of 5000: a priceMin of 4999 returns true, 5000 returns false
     * because the comparison is strict, and a missing price returns false.
     */
    private boolean processContentWithLimit(JSONObject result, long limit) {
        JSONObject dataObject = (result != null) ? result.optJSONObject("data") : null;
        // A missing data object, a missing key or a non-numeric value all give -1, which never
        // counts as reached.
        int priceMin = dataObject != null ? dataObject.optInt("priceMin", -1) : -1;
        // Check if the price is set and under the given limitation
        return priceMin > -1 && priceMin < limit;
    }

    public OnPriceCheckCompletedListener getOnPriceCheckCompletedListener() {
        return mOnPriceCheckCompletedListener;
    }

    public void setOnPriceCheckCompletedListener(OnPriceCheckCompletedListener onPriceCheckCompletedListener) {
        this.mOnPriceCheckCompletedListener = onPriceCheckCompletedListener;
    }

    /* INTERFACE CLASSES */

    public static interface OnPriceCheckCompletedListener {
        public void onPriceCheckCompleted(ArrayList<JSONObject> objects);
    }
}
