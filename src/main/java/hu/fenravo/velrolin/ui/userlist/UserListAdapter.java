package hu.fenravo.velrolin.ui.userlist;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.CheckableListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A CheckableListAdapter which wraps around a DatabaseData and could be used to show the user's
 * lists in a ListView.
 */
public abstract class UserListAdapter extends CheckableListAdapter {
    private static final String TAG = "Velrolin.hu-" + UserListAdapter.class.getSimpleName();

    private ArrayList<DatabaseData> mItems;
    private int mMode;
    // the "from" text for prices, eg. "from 30000 Ft" instead of simple price e.g. "30000 Ft"
    private String mPricePosttag;

    protected UserListAdapter(BaseListActivity activity, int drawableId) {
        super(activity, drawableId);

        mItems = new ArrayList<DatabaseData>();
        mPricePosttag = activity.getString(R.string.FTtol);
    }

    /**
     * The count of the items.
     * 
     * @return The count of the items
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Get one of the items.
     * 
     * @param position The position of the wanted item
     * @return The DatabaseData item which wraps around the essential informations
     */
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The id of an item. Leave the default value which just is an alias of the given position.
     * 
     * @param position The position of the wanted item
     * @return The id of the given item
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across reloads or moveToFirst().
        return position;
    }

    /**
     * Add an item to the Adapter.
     * 
     * @param object The DatabaseData item to add
     */
    public void add(DatabaseData object) {
        mItems.add(object);
    }

    /**
     * Replace the Adapter's items with the given ones.
     * 
     * @param data An ArrayList of DatabaseData items to show
     */
    public void addAll(ArrayList<DatabaseData> data) {
        // This replaces the whole list. Checks are reset because the positions they refer to no
        // longer match.
        mItems.clear();
        mItems.addAll(data);

        resetAllChecks();
        notifyDataSetChanged();
    }

    /**
     * Clear the items list.
     */
    public void clear() {
        mItems.clear();
    }

    /**
     * Remove an item from the Adapter.
     * 
     * @param position The position of the deleted item
     */
    public void removeItem(int position) {
        mItems.remove(position);
    }

    /**
     * The view holder class.
     */
    protected static class ViewHolder {
        public ImageView image;
        public TextView text;
        public TextView price;
        public CheckBox completed;
        public ImageView arrow;
    }

    /**
     * Load required UI components and bind them to a ViewHolder.
     */
    protected View newView() {
        final ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the list supplies the layout params when it adds the row.
        View v = inflater.inflate(R.layout.user_list_item, null, false);
        v.setTag(holder);

        holder.image = (ImageView) v.findViewById(R.user_list_item.image);
        holder.text = (TextView) v.findViewById(R.user_list_item.name);
        holder.price = (TextView) v.findViewById(R.user_list_item.stock);
        holder.completed = (CheckBox) v.findViewById(R.user_list_item.completed);
        holder.arrow = (ImageView) v.findViewById(R.user_list_item.arrow);

        return v;
    }

    /**
     * Get an item's view or its corresponding new View instance.
     * 
     * @param position The position of the requested item
     * @param convertView The View instance of the item
     * @param parent The parent view
     * @return The View instance of the given item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        if (convertView == null) {
            v = newView();
        } else {
            v = convertView;
        }

        // fill the empty layout with the real data
        final DatabaseData data = (DatabaseData) getItem(position);

        // Recycled views still carry the previous item's content, so bindView() must overwrite
        // every field.
        bindView(data, v, position);

        return v;
    }

    /**
     * Fill a view according to the given DatabaseData.
     * 
     * @param data The item to show
     * @param v The View which holds a ViewHolder as its tag
     * @param position The position of the item
     */
    protected void bindView(DatabaseData data, View v, int position) {
        String imageUrl = data.imageUrl;
        
        // Without a stored image URL, data.datasheet.primaryImage from the JSON content is used.
        if (TextUtils.isEmpty(imageUrl)) {
            JSONObject contentJson = null;
            
            try {
                contentJson = new JSONObject(data.content);
            } catch (Exception ex) {
                // Null or malformed content is caught here and leaves contentJson null, so no
                // image URL is found.
                Log.e(TAG, "Can not parse the content: " + data.content, ex);
            }
            
            JSONObject dataJson = contentJson != null ? contentJson.optJSONObject("data") : null;
            JSONObject datasheetJson = dataJson != null ? dataJson.optJSONObject("datasheet") : null;
            // optString yields an empty string when the key is missing; loadImageToView() then
            // gets that empty value.
            imageUrl = datasheetJson != null ? datasheetJson.optString("primaryImage") : null;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();

        loadImageToView(holder.image, imageUrl);

        holder.text.setText(data.name);

        // Groups digits with a space, e.g. 30000 becomes "30,000" and then "30 000". The
        // replacement only applies when the default locale's grouping separator is a comma.
        final String price = String.format("%,d", data.minPrice).replace(',', ' ');

        // For example, 30000 is shown as "30 000 " followed by the "from" price tag.
        holder.price.setText(new StringBuilder(price).append(" ")
                .append(mPricePosttag).toString());
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    /**
     * Move a list item to the first position.
     * 
     * @param position The position of the item to move
     */
    public void moveToFirst(int position) {
        // ArrayList.remove throws for an out-of-range position. The null check only skips null
        // elements.
        final DatabaseData selectedItem = mItems.remove(position);

        if (selectedItem != null) {
            mItems.add(0, selectedItem);
        }
    }
}
