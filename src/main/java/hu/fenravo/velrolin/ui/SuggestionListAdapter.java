/*
 * List adapter that shows JSON suggestion objects, rendering each one's "name" and "info" fields
 * as HTML text. Rows are inflated once and then reused, with their child views cached in a
 * ViewHolder stored as the row's tag. A row's colour scheme depends on whether its info text
 * contains a hyphen.
 */
package hu.fenravo.velrolin.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.velrolin.R;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class SuggestionListAdapter extends BaseAdapter {
    private ArrayList<JSONObject> mItems;
    private LayoutInflater mInflater;

    public SuggestionListAdapter(Activity activity) {
        super();

        mInflater = activity.getLayoutInflater();
        mItems = new ArrayList<JSONObject>();
    }

    /**
     * Clears and notifies first so an attached list drops its rows, then releases the references.
     * The adapter cannot be used after this.
     */
    public void destroy() {
        mItems.clear();
        notifyDataSetChanged();

        mItems = null;
        mInflater = null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs are not stable across fillAdapter calls.
        return i;
    }

    private View newView(int position, View convertView) {
        ViewHolder holder = new ViewHolder();

        // Inflated without a parent; getView hands it back to the list, which attaches it.
        View v = mInflater.inflate(R.layout.search_result_item, null, false);
        v.setTag(holder);

        holder.image = (ImageView) v.findViewById(R.search_result_item.image);
        holder.arrow = (ImageView) v.findViewById(R.search_result_item.arrow);
        holder.name = (TextView) v.findViewById(R.search_result_item.name);
        holder.stock = (TextView) v.findViewById(R.search_result_item.stock);

        // The icons are hidden once at creation. bindView never shows them, so reused rows keep
        // them hidden.
        holder.image.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recycled rows keep their tag, so only a fresh row needs newView.
    	if (convertView == null) {
            convertView = newView(position, convertView);
        }

        bindView(convertView, position);
        return convertView;
    }

    private void bindView(View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        JSONObject object = mItems.get(position);

        // optString yields an empty string for a missing key, so a missing field shows blank text
        // instead of throwing.
        String name = object.optString("name");
        String stock = object.optString("info");

        holder.name.setText(Html.fromHtml(name));
        holder.stock.setText(Html.fromHtml(stock));

        Resources res = StaticContextApplication.getAppContext().getResources();
        // Any hyphen in the raw info text, markup included, selects orange text on white;
        // otherwise the blue scheme applies. Both branches set both colours because recycled rows
        // still carry the previous item's colours.
        if (stock.contains("-")) {
            holder.stock.setTextColor(res.getColor(R.color.textcolor_orange));
            v.setBackgroundColor(res.getColor(R.color.white));
        } else {
            holder.stock.setTextColor(res.getColor(R.color.suggestionFgBlue));
            v.setBackgroundColor(res.getColor(R.color.suggestionBgBlue));
        }
    }

    public String getNameFromView(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Returns the displayed text after HTML conversion, so a name stored as "A &amp; B" comes
        // back as "A & B".
        return holder.name.getText().toString();
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged, so the caller must call it for
     * the list to refresh.
     */
    public void fillAdapter(Collection<? extends JSONObject> c) {
        mItems.clear();
        mItems.addAll(c);
    }

    private static class ViewHolder {
        public ImageView image;
        public ImageView arrow;
        public TextView name;
        public TextView stock;
    }
}
