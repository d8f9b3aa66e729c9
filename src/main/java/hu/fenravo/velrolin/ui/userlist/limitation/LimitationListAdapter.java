package hu.fenravo.velrolin.ui.userlist.limitation;

import android.content.Context;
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
    protected void bindView(DatabaseData bData, View view, int position) {
        super.bindView(bData, view, position);
        UserListAdapter.ViewHolder tag = (UserListAdapter.ViewHolder) view.getTag();
        // Assumes every row came from LimitationDatabaseHelper. Any other DatabaseData type throws
        // ClassCastException here.
        LimitationDatabaseData lbData = (LimitationDatabaseData) bData;

        Context context = StaticContextApplication.getAppContext();
        Resources resources = context.getResources();

        // Ha a korlátról már figyelmeztettünk: kiemelt háttér, jelölő
        int resourceColor = lbData.warned ? resources.getColor(R.color.limitBgBlue) : resources.getColor(R.color.white);
        view.setBackgroundColor(resourceColor);

        // Jelölő
        tag.completed.setChecked(lbData.warned);
        tag.arrow.setVisibility(View.GONE);

    }

}
