/*
 * Feeds the category list view. Each row shows the category name and, when known, its stock count
 * as styled text, plus a letter header on the first row of each section. Section lookups go
 * through an AllCategoriesIndexer built over this same list. notifyDataSetChanged rebuilds it, so
 * addAll must be followed by notifyDataSetChanged before rows are drawn. As scroll listener and
 * pinned-header adapter, it tells the PinnedHeaderListView whether the floating header is hidden,
 * shown or pushed up, and supplies its title and fade.
 */
package hu.fenravo.velrolin.ui.category.all;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Category;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.BaseListAdapter;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.view.PinnedHeaderListView;
import hu.fenravo.velrolin.ui.view.TextStyleSpan;

import java.util.ArrayList;
import java.util.Collection;

public class AllCategoriesListAdapter extends BaseListAdapter implements SectionIndexer, AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private static final String TAG = "Velrolin.hu-" + AllCategoriesListAdapter.class.getSimpleName();

    /**
     * Data holder list
     */
    private ArrayList<Category> list = new ArrayList<Category>();

    /**
     * Section header indexer
     */
    private SectionIndexer mIndexer;

    /**
     * Format string from resources. getView passes it the stock count as its one argument.
     */
    private String mStockCountText;

    /**
     * Header row cache
     */
    private SparseArray<String> mSectionTitleCache = new SparseArray<>();

    public AllCategoriesListAdapter(BaseListActivity activity) {
        super(activity, R.drawable.empty_thumbnail);
        mStockCountText = activity.getString(R.string.additional_categories_stock_count_text);
    }

    /**
     * Clean up datas
     */
    public void cleanUp() {
        // After this the list is null, so the adapter must not be queried again.
        clearCache();
        list.clear();
        list = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Category category = (Category) getItem(position);
        // Each new row view gets its own builder and two spans, which are reused on every later
        // bind of that view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_item, null, false);

            // Set vars
            Resources resources = StaticContextApplication.getStaticResources();
            viewHolder = new ViewHolder();
            viewHolder.header = (TextView) convertView.findViewById(R.category_item.header);
            viewHolder.content = (TextView) convertView.findViewById(R.category_item.content);
            viewHolder.contentBuilder = new SpannableStringBuilder();
            viewHolder.nameSpan = new TextStyleSpan(Typeface.DEFAULT, Color.parseColor("#6F6F6F"),
                    resources.getDimension(R.dimen.category_item_name_text_size));
            viewHolder.stockSpan = new TextStyleSpan(Typeface.DEFAULT_BOLD, Color.parseColor("#4C7099"),
                    resources.getDimension(R.dimen.category_item_name_text_size));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Fill the rows
        viewHolder.contentBuilder.clear();
        // Text and spans are both emptied because a recycled row still carries the previous
        // category's content.
        viewHolder.contentBuilder.clearSpans();
        viewHolder.contentBuilder.append(category.getName());
        int nextLength = viewHolder.contentBuilder.length();
        viewHolder.contentBuilder.setSpan(viewHolder.nameSpan, 0, nextLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.contentBuilder.append('\n');
        int stockCount = category.getStock();
        // A stock below 0 adds no count line, though the name is still followed by a newline.
        // Every comma in the formatted count becomes a space.
        if (stockCount > -1) {
            String stockCountText = String.format(mStockCountText, stockCount).replace(',', ' ');
            viewHolder.contentBuilder.append(stockCountText);
            viewHolder.contentBuilder.setSpan(viewHolder.stockSpan, nextLength,
                    viewHolder.contentBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        viewHolder.content.setText(viewHolder.contentBuilder, TextView.BufferType.SPANNABLE);
        // Set title
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            String title = mIndexer.getSections()[section].toString();
            if (!TextUtils.isEmpty(title)) {
                mSectionTitleCache.put(section, title);
                viewHolder.header.setText(title);
                viewHolder.header.setVisibility(View.VISIBLE);
            } else {
                viewHolder.header.setVisibility(View.GONE);
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Reusing the existing indexer clears its position cache along with the new data. The titles
     * cached from the old data are dropped too.
     */
    private void updateIndexer() {
        mSectionTitleCache.clear();
        if (mIndexer != null && mIndexer instanceof AllCategoriesIndexer) {
            ((AllCategoriesIndexer) mIndexer).setData(list);
        } else {
            mIndexer = getNewIndexer();
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int result;
        int size = list.size();
        // Indexer init?
        if (mIndexer == null || size == 0) {
            return PINNED_HEADER_GONE;
        }

        if (position < 0) {
            result = PINNED_HEADER_GONE;
        } else {
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            // 2: pushed up by the next section's header, 1: visible
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                result = PINNED_HEADER_PUSHED_UP;
            } else {
                result = PINNED_HEADER_VISIBLE;
            }
        }

        return result;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache cache =
                (PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache) header.getTag();
        // The title view, text colours and background are stored on the header's tag on first use.
        // The header view must be a TextView.
        if (cache == null) {
            cache = new PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache();
            cache.titleView = (TextView) header;
            cache.textColor = cache.titleView.getTextColors();
            cache.background = header.getBackground();
            header.setTag(cache);
        }

        int section = getSectionForPosition(position);
        // Falls back to the indexer's section letter when that section's first row has not been
        // drawn yet.
        String title = mSectionTitleCache.get(section, (String) mIndexer.getSections()[section]);
        cache.titleView.setText(title);
        // The alpha from the list view fades the title while it is being pushed up.
        cache.titleView.setTextColor(cache.textColor.withAlpha(alpha));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll repositions the pinned header for the new first visible row.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPositionForSection(int section) {
        int result = 0;
        // Negative sections give 0. The indexer is built lazily here when rows exist. With no
        // rows, it logs and gives 0.
        if (section >= 0) {
            if (mIndexer == null) {
                if (list.isEmpty()) {
                    Log.e(TAG, "No items for section???");
                    return 0;
                } else {
                    mIndexer = getNewIndexer();
                }
            }

            result = mIndexer.getPositionForSection(section);
        }

        return result;
    }

    private SectionIndexer getNewIndexer() {
        return new AllCategoriesIndexer(list);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Needs the indexer already built. Unlike getPositionForSection, this does not create one.
        return mIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    public void addAll(Collection<? extends Category> collection) {
        // Replaces rather than appends. Sections stay stale until notifyDataSetChanged runs.
        list.clear();
        list.addAll(collection);
    }

    @Override
    public void notifyDataSetChanged() {
        // Sections are rebuilt before observers are told of the change, so rows redrawn in
        // response see the new grouping.
        updateIndexer();
        super.notifyDataSetChanged();
    }

    /**
     * Stored as each row view's tag. Its builder and spans belong to that row alone.
     */
    private class ViewHolder {
        public TextView header, content;
        public SpannableStringBuilder contentBuilder;
        public TextStyleSpan nameSpan, stockSpan;
    }
}
