/*
 * List adapter for history rows that reuses the base binding and then hides the completed view in
 * every row.
 */
package hu.fenravo.velrolin.ui.userlist.history;

import android.view.View;

import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListAdapter;

public class HistoryListAdapter extends UserListAdapter {

    public HistoryListAdapter(BaseListActivity context, Integer imageHolderId) {
        super(context, imageHolderId);
    }

    @Override
    protected void bindView(DatabaseData data, View view, int position) {
        super.bindView(data, view, position);
        UserListAdapter.ViewHolder tag = (UserListAdapter.ViewHolder) view.getTag();

        tag.completed.setVisibility(View.GONE);
    }

}
