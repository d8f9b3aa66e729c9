/*
 * List adapter that shows each limitation row's warned state. After the base binding it paints the
 * row blue when warned and white otherwise, ticks the completed marker to match, and hides the
 * arrow.
 */
package hu.fenravo.velrolin.ui.userlist.limitation;

import android.content.res.Resources;
import android.view.View;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListAdapter;

public class LimitationListAdapter extends UserListAdapter {

    public LimitationListAdapter(BaseListActivity context, Integer imageHolderId) {
        super(context, imageHolderId);
    }

    @Override
    protected void bindView(DatabaseData data, View view, int position) {
        super.bindView(data, view, position);
        UserListAdapter.ViewHolder tag = (UserListAdapter.ViewHolder) view.getTag();
        // Expects rows created as LimitationDatabaseData, which is what the limitation helper's
        // getNewDatabaseData returns; any other type throws ClassCastException.
        LimitationDatabaseData limitationData = (LimitationDatabaseData) data;

        Resources resources = StaticContextApplication.getAppContext().getResources();

        // Ha a korlátról már figyelmeztettünk: kiemelt háttér, jelölő
        int resourceColor = limitationData.warned ? resources.getColor(R.color.limitBgBlue) : resources.getColor(R.color.white);
        // A color is set on every bind, so a recycled view does not keep the previous row's
        // highlight.
        view.setBackgroundColor(resourceColor);

        // Jelölő
        tag.completed.setChecked(limitationData.warned);
        tag.arrow.setVisibility(View.GONE);

    }

}
