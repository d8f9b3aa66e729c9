/*
 * Static entry points that read, add and remove saved items through an AbstractDatabaseHelper.
 * Every cursor query and every insert or delete runs inside a synchronized block on the helper's
 * lock object, so concurrent callers on one table run one at a time. Adding runs on a new
 * background daemon thread, while reads and removal run on the caller's thread. Add and remove
 * both report back through OnActionCompletedListener. The callback is posted to the current
 * activity's UI thread when one is alive; otherwise it is called directly on the working thread.
 */
package hu.fenravo.velrolin.ui.userlist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * A felhasználó mentett adatait kezelő statikus osztály.
 */
public class UserListManager {

    /**
     * Returns at once and the inserts happen later on the new thread, so the listener, if given,
     * is the only sign of completion.
     */
    public static final void add(AbstractDatabaseHelper helper, DatabaseData[] data, OnActionCompletedListener listener) {
        AddRunnable task = new AddRunnable();
        task.setHelper(helper);
        task.setContents(data);
        task.setListener(listener);
        Thread t = new Thread(task);
        t.setDaemon(true);
        // NORM_PRIORITY - 1 is priority 4, one step below the default; as a daemon the thread does
        // not keep the JVM alive.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    /**
     * Returns the details column of the row with the given id, or null when the cursor is null,
     * has no rows or lacks that column. The cursor is closed inside the lock whenever one was
     * returned.
     */
    public static final String loadDetails(AbstractDatabaseHelper helper, Context context, String dataId) {
        String details = null;
        synchronized (helper.getLockableObject()) {
            Cursor c = helper.selectItemById(dataId);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(AbstractDatabaseHelper.KEY_DETAILS_STR);
                if (idx > -1) {
                    details = c.getString(idx);
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return details;
    }

    /**
     * Counts rows in the full select; a null or empty cursor gives 0.
     */
    public static final int size(AbstractDatabaseHelper helper) {
        int sz = 0;
        synchronized (helper.getLockableObject()) {
            Cursor c = helper.selectAllItem();
            if (c != null && c.moveToFirst()) {
                sz = c.getCount();
            }
            if (c != null) {
                c.close();
            }
        }
        return sz;
    }

    /**
     * Runs on the calling thread. For each id it first deletes the cached image files for links
     * found in the row's details, then deletes the row under the lock. With no current activity,
     * or one that is finishing, nothing is removed and the listener gets (false, 0).
     */
    public static final void remove(AbstractDatabaseHelper helper, String[] dataIds, OnActionCompletedListener listener) {
        Activity context = StaticContextApplication.getCurrentActivityContext();

        if (context == null || context.isFinishing()) {
            if (listener != null) {
                listener.onActionCompleted(false, 0);
            }
            return;
        }

        long deleted = 0;

        for (String dataId : dataIds) {
            // Pull the image links
            ArrayList<String> links = Utils.pullLinks(loadDetails(helper, context, dataId));
            // Each cached image is a private app file named after the decimal String.hashCode of
            // its link plus "_cache": the link "abc" maps to the file "96354_cache". A failed delete
            // is ignored.
            for (String link : links) {
                // Delete the cached images
                String imageName = String.valueOf(link.hashCode()) + "_cache";
                File file = context.getFileStreamPath(imageName);
                file.delete();
            }
            synchronized (helper.getLockableObject()) {
                // Sums whatever delete returns, so the reported success means the total over all
                // ids is above zero.
                deleted += helper.delete(dataId);
            }
        }

        Log.e("", "Removed " + deleted + " row(s)");

        if (listener != null) {
            if (context != null && !context.isFinishing()) {
                context.runOnUiThread(new UIRunnable(listener, deleted > 0, deleted));
            } else {
                listener.onActionCompleted(deleted > 0, deleted);
            }
        }

    }

    /**
     * True when the id query yields at least one row.
     */
    public static final boolean contains(AbstractDatabaseHelper helper, String dataId) {
        boolean result = false;
        synchronized (helper.getLockableObject()) {
            Cursor c = helper.selectItemById(dataId);
            if (c != null && c.moveToFirst()) {
                result = true;
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * For remove, success is count > 0 and count is the deleted total. For add, success is sent as
     * true and count is the number of inserts that did not return -1.
     */
    public interface OnActionCompletedListener {
        public void onActionCompleted(boolean success, long count);
    }

    /**
     * Holds a finished result so runOnUiThread can deliver it to the listener on the UI thread.
     */
    private static class UIRunnable implements Runnable {

        private OnActionCompletedListener mListener;

        private boolean mSuccess;

        private long mCount;

        public UIRunnable(OnActionCompletedListener listener, boolean success, long count) {
            mListener = listener;
            mSuccess = success;
            mCount = count;
        }

        @Override
        public void run() {
            mListener.onActionCompleted(mSuccess, mCount);
        }

    }


    /**
     * Work item for add. All three setters must be called before the thread starts, since run
     * iterates mData and locks on mHelper directly.
     */
    private static class AddRunnable implements Runnable {

        private DatabaseData[] mData;

        private AbstractDatabaseHelper mHelper;

        private OnActionCompletedListener mListener;

        @Override
        public void run() {
            long inserted = 0;
            boolean success = true;

            for (DatabaseData dbData : mData) {
                synchronized (mHelper.getLockableObject()) {
                    // Each insert takes the lock separately, so other callers can interleave
                    // between rows; an insert returning -1 is not counted.
                    inserted += mHelper.insert(dbData) > -1 ? 1 : 0;
                }

            }

            if (mListener != null) {
                // The activity is looked up after the inserts finish, so the callback goes to
                // whichever activity is current at that moment.
                Activity activity = StaticContextApplication.getCurrentActivityContext();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new UIRunnable(mListener, success, inserted));
                } else {
                    mListener.onActionCompleted(success, inserted);
                }
            }
        }

        public void setHelper(AbstractDatabaseHelper helper) {
            mHelper = helper;
        }

        public void setContents(DatabaseData[] data) {
            mData = data;
        }

        public void setListener(OnActionCompletedListener listener) {
            mListener = listener;
        }
    }

}
