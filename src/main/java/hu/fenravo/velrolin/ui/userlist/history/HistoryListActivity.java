/*
 * Screen listing the history table, built on UserListActivity. It hands the base its adapter
 * class, helper, reader thread, titles and remove prompt, adds details and remove entries to the
 * item context menu, and records a page visit on every resume. After the base click handling, the
 * clicked row is moved to the top of the list.
 */
package hu.fenravo.velrolin.ui.userlist.history;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.thread.DatabaseThread;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListActivity;

public class HistoryListActivity extends UserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, HistoryListAdapter.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.tagPageVisit(GoogleAnalytics.TAG_LAST_20, "YOUR_TRACKING_ID_LAST_20");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Création des menus contextuel
        menu.add(Menu.NONE, CM_DETAILS_MENU_ITEM, Menu.NONE, R.string.historyContextMenuDetailsText);
        menu.add(Menu.NONE, CM_REMOVE_MENU_ITEM, Menu.NONE, R.string.historyContextMenuDeleteText);
    }

    @Override
    protected String getSingleRemoveText() {
        return getString(R.string.historyDialogSingleRemoveAskText);
    }

    @Override
    protected void setUI() {
        mTitleText.setText(R.string.historyTitleText);
        mEmptyText.setText(R.string.historyEmptyListText);
    }

    /**
     * Creates a new helper on every call; the reader thread below gets its own instance, and the
     * shared static lock keeps them serialized.
     */
    @Override
    protected AbstractDatabaseHelper getDatabaseHelper() {
        return new HistoryDatabaseHelper(getApplicationContext());
    }

    @Override
    protected Thread getDatabaseReaderThread() {
        return new DatabaseThread (mHandler, MESSAGE_READ_DATABASE, this, getDatabaseHelper());
    }

    @Override
    protected void doClick(DatabaseData data, int pos) {
        super.doClick(data, pos);
        // moveToFirst reorders the adapter's data; without notifyDataSetChanged the visible list
        // would keep showing the old order.
        mAdapter.moveToFirst(pos);
        mAdapter.notifyDataSetChanged();
    }

}
