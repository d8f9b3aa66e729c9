/*
 * Shows the full category list. When the adapter is empty on resume, it shows a progress dialog
 * and starts a daemon loader thread. The thread's reply comes back through a Handler to a static
 * callback, which fills the adapter and hides the dialog. Tapping a row opens the search list in
 * category mode for that category's URL, unless the device is offline. In onDestroy the callback
 * is detached from the activity, so a reply that arrives late is dropped instead of reaching a
 * destroyed screen.
 */
package hu.fenravo.velrolin.ui.category.all;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Category;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.data.remote.thread.AllCategoriesThread;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.util.Utils;

import java.util.ArrayList;

public class AllCategoriesActivity extends BaseListActivity {

    /**
     * List view adapter
     */
    private AllCategoriesListAdapter mAdapter;

    /**
     * Handler receiving the thread's answer
     */
    private Handler mHandler;

    /**
     * Callback receiving the thread's answer
     */
    private FeedCallback mCallback;

    /**
     * The only message code handed to the loader. The list is filled only for this code, but the
     * progress dialog is hidden for any message.
     */
    private static final int MESSAGE_ALL = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_list);

        mAdapter = new AllCategoriesListAdapter(this);
        mCallback = new FeedCallback(this);
        // The Handler is bound to the looper of the thread running onCreate, so the loader's reply
        // is handled on the UI thread, where the adapter may be changed.
        mHandler = new Handler(mCallback);

        setUpScreen(mAdapter, R.layout.common_header);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.tagPageVisit(GoogleAnalytics.TAG_CATEGORIES, GemiusTags.TAG_CATEGORIES);

        // Loads only while nothing is shown, so coming back to the screen keeps the loaded list.
        // An empty result means a new load on every resume.
        if (mAdapter.isEmpty()) {
            startReading();
        }
    }

    @Override
    protected void onStop() {
        mAdapter.clearCache();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mAdapter.cleanUp();
        mAdapter.destroy();
        mAdapter = null;
        mHandler = null;
        // After this, handleMessage sees a null activity and drops any reply still on its way from
        // the loader thread.
        mCallback.cleanUp();
        mCallback = null;

        super.onDestroy();
    }

    /**
     * Do asynchron loading
     */
    private void startReading() {
        showProgressDialog();

        AllCategoriesThread thread = new AllCategoriesThread(mHandler, MESSAGE_ALL);
        thread.setDaemon(true);
        // Priority 4 is one below Thread.NORM_PRIORITY, so loading yields to normal-priority
        // threads.
        thread.setPriority(4);
        thread.start();
    }

    public void fillAdapter(ArrayList<Category> categoryList) {
        mAdapter.addAll(categoryList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (!Utils.isOnline()) {
            Utils.showNoConnectionDialog(this);
        } else {
            Category category = (Category) mAdapter.getItem(position);

            Intent intent = new Intent(getApplicationContext(), SearchListActivity.class);
            // The mode is passed as its ordinal int, so the receiving screen must map it back
            // using the same enum order.
            intent.putExtra(SearchListActivity.INTENT_MODE, SearchListActivity.MODE.CATEGORY.ordinal());
            intent.putExtra(SearchListActivity.INTENT_URL, category.getUrl());
            Utils.startActivity(AllCategoriesActivity.this, intent);

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling any dialog that reports to this listener closes the whole screen.
        finish();
    }

    /**
     * Callback for the loading thread
     */
    private static class FeedCallback implements Handler.Callback {

        private AllCategoriesActivity mActivity;

        public FeedCallback(AllCategoriesActivity activity) {
            mActivity = activity;
        }

        public void cleanUp() {
            mActivity = null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (mActivity == null || mActivity.isFinishing()) {
                return true;
            }

            if (msg.what == MESSAGE_ALL) {
                ArrayList<Category> categoryList = (ArrayList<Category>) msg.obj;
                mActivity.fillAdapter(categoryList);
            }

            mActivity.hideProgressDialog();
            // Returning false lets the Handler run its own handleMessage as well. True is returned
            // only when the activity is gone or finishing.
            return false;
        }

    }
}
