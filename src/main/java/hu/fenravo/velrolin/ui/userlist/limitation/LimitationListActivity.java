/*
 * Screen listing the saved price limits, built on UserListActivity. It supplies the limitation
 * adapter class, helper, titles, remove prompt and context-menu entries, and logs a page visit on
 * each resume. Unlike the history screen, the list is loaded by a PriceObserverThread rather than
 * a DatabaseThread.
 */
package hu.fenravo.velrolin.ui.userlist.limitation;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.thread.PriceObserverThread;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.UserListActivity;

public class LimitationListActivity extends UserListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, LimitationListAdapter.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.tagPageVisit(GoogleAnalytics.TAG_LIMITATIONS, "YOUR_TRACKING_ID_LIMITATIONS");
    }

    @Override
    protected void setUI() {
        mTitleText.setText(R.string.limitTitleText);
        mEmptyText.setText(R.string.limitEmptyListText);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Création des menus contextuel
        menu.add(Menu.NONE, CM_DETAILS_MENU_ITEM, Menu.NONE, R.string.limitContextMenuDetailsText);
        menu.add(Menu.NONE, CM_REMOVE_MENU_ITEM, Menu.NONE, R.string.limitContextMenuDeleteText);
    }

    @Override
    protected String getSingleRemoveText() {
        return getString(R.string.limitDialogSingleRemoveAskText);
    }

    /**
     * A fresh helper per call, all sharing the limitation lock.
     */
    @Override
    protected AbstractDatabaseHelper getDatabaseHelper() {
        return new LimitationDatabaseHelper(getApplicationContext());
    }

    @Override
    protected Thread getDatabaseReaderThread() {
        // Gets its own helper instance and reports through mHandler with MESSAGE_READ_DATABASE.
        return new PriceObserverThread(mHandler, MESSAGE_READ_DATABASE, this, getDatabaseHelper());
    }
}
