/*
 * Backs a sectioned list, with pinned headers and paging, by several AdapterData sets; only the
 * set at index mSelected is shown. Counting, view creation and binding go to the selected set, and
 * a DetailsListIndexer built from that set and its key supplies the sections. notifyDataSetChanged
 * rebuilds or refreshes the indexer, so callers set data, change selection, then notify. Scrolling
 * to the last row starts paging and asks DetailsActivity for the next page.
 */
package hu.fenravo.velrolin.ui.details;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.BaseListAdapter;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.details.data.AdapterData;
import hu.fenravo.velrolin.ui.view.PinnedHeaderListView;

import org.json.JSONObject;

public class DetailsListAdapter extends BaseListAdapter implements SectionIndexer,
																   AbsListView.OnScrollListener,
																   PinnedHeaderListView.PinnedHeaderAdapter {
	private static final String TAG = "PriceCompare-" + DetailsListAdapter.class.getSimpleName();
	
	/**
	 * Every method assumes mSelected is a valid index into this array; it is also the lock object
	 * for indexer updates.
	 */
	public AdapterData[] mData;
	private SectionIndexer mIndexer;
	/**
	 * Starts at 0, the first data set.
	 */
	private int mSelected;
	
	protected DetailsListAdapter(BaseListActivity activity, int imageHolderResourceId) {
		super(activity, imageHolderResourceId);
	}//DetailsListAdapter
	
	/**
	 * Releases every set and drops the array before notifying, so the list then reports zero rows.
	 */
	public void cleanUp() {
		if(mData != null) {
			for(AdapterData item: mData) {
				item.cleanUp();
			}
			mData = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mData != null && mData[mSelected] != null) {
			count = mData[mSelected].getCount();
		}
		if(count != 0) {
			// One extra row for the paging indicator, added only when rows exist: 20 items while
			// paging gives 21, and 0 items gives 0.
			count += mData[mSelected].isPaging() ? 1 : 0;
		}
		return count;
	}//getCount

	@Override
	public Object getItem(int position) {
		return mData[mSelected].getItem(position);
	}//getItem

	@Override
	public long getItemId(int position) {
		return position;
	}//getItemId
	
	private View prepareView(View view, int position) {
		return mData[mSelected].prepareView(inflater, view, position);
	}//prepareView

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int count = 0;
		if(mData != null && mData[mSelected] != null) {
			count = mData[mSelected].getCount();
			// Positions at or past the data count can only be the paging row, which is inflated
			// fresh and tagged "paging" instead of holding a ViewHolder.
			if(position < count) {
				view = prepareView(view, position);
				AdapterData.ViewHolder holder = (AdapterData.ViewHolder) view.getTag();
				JSONObject json = (JSONObject) getItem(position);
				int section = getSectionForPosition(position);
				int sectionPosition = getPositionForSection(section);
				bindView(json, holder, position);
				bindSectionView(holder, position, section, sectionPosition);
			} else {
				view = inflater.inflate(R.layout.paging_item, null);
				view.setTag("paging");
			}//if...else
		}//if
		return view;
	}//getView
	
	private void bindView(JSONObject json, AdapterData.ViewHolder holder, int position) {
		mData[mSelected].bindView(json, holder, position);
	}//bindView
	
	private void bindSectionView(AdapterData.ViewHolder holder, int position, int section, int sectionPosition) {
		mData[mSelected].bindSectionView(mIndexer, holder, position, section, sectionPosition);
	}//bindSectionView
	
	public void changeSelection(int selected) {
		mSelected = selected;
	}//changeSelection

	public void setData(AdapterData... items) {
		mData = items;
	}//setData
	
	@Override
	public void notifyDataSetChanged() {
		updateIndexer();
		super.notifyDataSetChanged();
	}//notifyDataSetChanged
	
	private void updateIndexer() {
		// Replaces a missing or foreign indexer, otherwise reuses it by resetting it to the
		// selected set and its key.
		if(mIndexer == null || !(mIndexer instanceof DetailsListIndexer)) {
			mIndexer = getNewIndexer();
		} else if(mData != null) {
			synchronized (mData) {
				String key = mData[mSelected].getKey();
				((DetailsListIndexer)mIndexer).setData(mData[mSelected], key);
			}//synchronized
		}
	}//updateIndexer
	
	@Override
	public int getPinnedHeaderState(int position) {
		int answer = PINNED_HEADER_GONE;
		if(mData != null && mIndexer != null) {
			int count = 0;
			String key = null;
			synchronized (mData) {
				count = mData[mSelected].getCount();
				key = mData[mSelected].getKey();
			}
			// An empty key means the set has no sections, so no header is pinned.
			if(!TextUtils.isEmpty(key)) {
				// The position is moved back by one before indexing, so list position 0 never pins
				// a header.
				position--;
				if(position >= 0) {
					int section = getSectionForPosition(position); 
					String title = mIndexer.getSections()[section].toString();
					title = title.trim();
					if(count == 0 || position < 0 || TextUtils.isEmpty(title)) {
						answer = PINNED_HEADER_GONE;
					} else {
						int nextSectionPosition = getPositionForSection(section + 1);
						// The row just before the next section start pushes the header up; for
						// example, if the next section starts at 5, position 4 is PUSHED_UP and
						// position 3 is VISIBLE.
						if(nextSectionPosition != -1 && position == nextSectionPosition - 1) {
							answer = PINNED_HEADER_PUSHED_UP;
						} else {
							answer = PINNED_HEADER_VISIBLE;
						}
					}//if...else
				}//if
			}//if
		}//if
		return answer;
	}//getPinnedHeaderState
	
	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		position--;
		if(position >= 0) {
			// On first use the title view, its original colours and background are cached in the
			// header view's tag, so later calls only change the text and alpha.
			PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache cache = (PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache)headerView.getTag();
			if (cache == null) {
				cache = new PinnedHeaderListView.PinnedHeaderAdapter.PinnedHeaderCache();
				cache.titleView = (TextView)headerView;
				cache.textColor = cache.titleView.getTextColors();
				cache.background = headerView.getBackground();
				headerView.setTag(cache);
	        }//if
			
			int section = getSectionForPosition(position);
			String originalTitle = (String) mIndexer.getSections()[section];
			// The selected set supplies the display text for the section, with the indexer's
			// section title passed in as the second argument.
			String title = mData[mSelected].get(section, originalTitle);
			
			cache.titleView.setText(title);
			cache.titleView.setTextColor(cache.textColor.withAlpha(alpha));
		}//if
	}//configurePinnedHeader
	
	/* Scrolling */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
		// Fires when the last visible row is the last row; the isPaging check stops repeat
		// requests while the list stays at the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount){
            //Paging
            if(!isEmpty() && !isPaging() && hasMoreItems()) {
            	startPaging();
        		loadMoreItem();
            }//if
        }//if
	}//onScroll
	
	private void loadMoreItem() {
		mData[mSelected].loadingNextPage();
		Activity currentActivity = StaticContextApplication.getCurrentActivityContext();
		// The next page is requested only when the current activity is a DetailsActivity;
		// otherwise only the set's state changes.
		if(currentActivity instanceof DetailsActivity) {
			((DetailsActivity)currentActivity).loadMoreItem();
		}//if
	}//loadMoreItem
	
	private boolean isPaging() {
		return mData[mSelected].isPaging();
	}//isPaging	
	
	private boolean hasMoreItems() {
		return mData[mSelected].hasMoreItems();
	}//hasMoreItems
	
	/**
	 * Marks the set as paging and notifies, which adds the paging row counted in getCount;
	 * stopPaging removes it.
	 */
	public synchronized void startPaging() {
		mData[mSelected].startPaging();	
		notifyDataSetChanged();
	}//startPaging
	
	public synchronized void stopPaging() {
		mData[mSelected].stopPaging();	
		notifyDataSetChanged();
	}//stopPaging
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	/* Scrolling - END */

	/* Indexing */
	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		// Returns 0 when there is no data or the section is negative; the indexer is created here
		// on demand if it is still null and the set has items.
		if(mData != null && section >= 0) {
			if(mIndexer == null) {
				boolean isEmpty = true;
				synchronized (mData) {
					isEmpty = mData[mSelected].isEmpty();
				}//synchronized
				if(isEmpty) {
					//Can't get section position when list is empty
					Log.e(TAG, "No items for section???");
				} else { //if..else
					mIndexer = getNewIndexer();
					position = mIndexer.getPositionForSection(section);
				}//if...else
			} else { //if...else
				position = mIndexer.getPositionForSection(section);
			}//if...else
		}//if
		return position;
	}//getPositionForSection
	
	private SectionIndexer getNewIndexer() {
		SectionIndexer indexer = null;
		// With no data the current indexer, possibly null, is kept.
		if(mData == null) {
			indexer = mIndexer;
		} else {
			synchronized (mData) {
				String key = mData[mSelected].getKey();
				indexer = new DetailsListIndexer(mData[mSelected], key);	
			}
		}
		return indexer;
	}//getNewIndexer

	@Override
	public int getSectionForPosition(int position) {
		// Needs an indexer to exist already, created by notifyDataSetChanged or
		// getPositionForSection.
		return mIndexer.getSectionForPosition(position);
	}//getSectionForPosition
	
	@Override
	public Object[] getSections() {
		return mIndexer.getSections();
	}//getSections
	/* Indexing - END */

	public View getHeaderView() {
		return mData[mSelected].getHeaderView();
	}//getHeaderView

	public int getSelected() {
		return mSelected;
	}//getSelected
	
	public int getDataCount() {
		// Null-safe: with no data the count is 0 and getDataItem returns null.
		return mData != null ? mData.length: 0;
	}//getDataCount
	
	public AdapterData getDataItem(int index) {
		return mData != null ? mData[index] : null;
	}//getDataItem
	
}//class
