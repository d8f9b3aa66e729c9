/*
 * Holds the JSON rows of a details list and leaves inflating and binding each row to subclasses,
 * which fetch images through loadImageToView. Each image view handed to the downloader goes into a
 * shared set and leaves it only when its fetch reports success, so processMissingImageItems can
 * request the rest again. searchForSections reads the rows in their current order, so a sort
 * changes the labels it returns. Paging is tracked with a flag, a maximum item count and a page
 * counter that subclasses can use when building request parameters.
 */
package hu.fenravo.velrolin.ui.details.data;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONObject;

public abstract class AdapterData implements ImageDownloader.OnFetchingCompleteListener {

	public static class ViewHolder {
	}

	/**
	 * Static, so every instance shares it; the first constructor to run loads it using the current
	 * activity.
	 */
	private static Animation refreshAnimation;

	private boolean isPaging;
	protected View mHeaderView;
	protected ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	protected String mKey;
	protected int mMaxItemCount;
	protected int mPageCount = 1;

	/**
	 * Views whose image has not yet been fetched successfully; every access locks the set itself.
	 */
	private HashSet<ImageView> missingImageViews;
	private ImageDownloader imgLoader;

	public AdapterData() {
		Activity activity = StaticContextApplication.getCurrentActivityContext();
		// Instance fields are still null at this point, so these two branches always run; only the
		// static animation is shared between instances.
		if (imgLoader == null) {
			imgLoader = new ImageDownloader(R.drawable.empty_thumbnail);
			imgLoader.setListener(this);
		}
		if (missingImageViews == null) {
			missingImageViews = new HashSet<ImageView>();
		}
		if (refreshAnimation == null) {
			refreshAnimation = AnimationUtils.loadAnimation(activity, R.anim.refresh);
		}
	}

	/**
	 * After this, getCount returns 0 and isEmpty returns true, because both check for the null
	 * list.
	 */
	public void cleanUp() {
		mItems.clear();
		mItems = null;
		clearCache();
	}

	public abstract View prepareView(LayoutInflater inflater, View convertView, int position);

	public void applyRefreshAnimation(ImageView v) {
		v.startAnimation(refreshAnimation);
	}

	/**
	 * The lock is held for the whole loop, so removals in onFetchingComplete wait until it ends;
	 * any exception stops the loop and is only logged.
	 */
	public void processMissingImageItems() {
		synchronized (missingImageViews) {
			try {
				for (ImageView view : missingImageViews) {
					requestImage(view);
				}
			} catch (Exception e) {
				Log.e(AdapterData.this.getClass().getName(), "processMissingImageItems", e);
			}
		}
	}

	public void requestImage(ImageView view) {
		String url = (String) view.getTag();
		imgLoader.download(url, view);
	}

	/**
	 * Only a successful fetch removes the view, so failed views stay queued for a later
	 * processMissingImageItems pass.
	 */
	@Override
	public void onFetchingComplete(ImageView view, boolean result) {
		if (result) {
			synchronized (missingImageViews) {
				missingImageViews.remove(view);
			}
		}
	}

	/**
	 * The URL is stored as the view's tag so requestImage can repeat the request later; a null URL
	 * leaves the view untouched and out of the set.
	 */
	protected void loadImageToView(ImageView view, String url) {
		if (url != null) {
			view.setTag(url);

			synchronized (missingImageViews) {
				missingImageViews.add(view);
			}
			imgLoader.download(url, view);
		}
	}

	public void clearCache() {
		if (missingImageViews != null) {
			synchronized (missingImageViews) {
				missingImageViews.clear();
			}
		}
		if (imgLoader != null) {
			imgLoader.clearVirtualCache();
		}
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	public JSONObject getItem(int position) {
		return mItems.get(position);
	}

	public void add(JSONObject item) {
		mItems.add(item);
	}

	public void add(int index, JSONObject item) {
		mItems.add(index, item);
	}

	public void insert(int index, JSONObject item) {
		mItems.add(index, item);
	}

	public void changeData(Collection<? extends JSONObject> items) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public void clear() {
		mItems.clear();
	}

	public boolean isEmpty() {
		return mItems != null ? mItems.isEmpty() : true;
	}

	/**
	 * Adds a label whenever a row's mKey value differs, ignoring case, from the last label in the
	 * list, so only consecutive runs merge; values A, a, B, A give A, B, A. Rows without the key
	 * get optString's empty string and form their own run.
	 */
	public void searchForSections(ArrayList<String> sections) {
		for (JSONObject object : mItems) {
			String item = object.optString(mKey);
			boolean startsNewSection = false;
			if (item != null) {
				startsNewSection = sections.isEmpty()
						|| !item.equalsIgnoreCase(sections.get(sections.size() - 1));
				if (startsNewSection) {
					sections.add(item);
				}
			}
		}
	}

	public abstract String get(int section, String defaultValue);

	public void sort(Comparator<JSONObject> comparator) {
		Collections.sort(mItems, comparator);
	}

	public void setHeaderView(View headerView) {
		this.mHeaderView = headerView;
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public abstract void bindView(JSONObject item, ViewHolder holder, int position);

	public abstract void bindSectionView(SectionIndexer indexer, ViewHolder holder, int position, int section,
			int positionInSection);

	public void setMaxCount(int max) {
		this.mMaxItemCount = max;
	}

	public boolean isPaging() {
		return isPaging;
	}

	public void startPaging() {
		isPaging = true;
	}

	public void stopPaging() {
		isPaging = false;
	}

	/**
	 * False when no maximum is set (0 or less); a maximum of 50 with 20 rows gives true.
	 */
	public boolean hasMoreItems() {
		return mMaxItemCount > 0 && mItems.size() < mMaxItemCount;
	}

	public String getPagingParameters() {
		return null;
	}

	/**
	 * mPageCount starts at 1, so the first call makes it 2.
	 */
	public void loadingNextPage() {
		mPageCount++;
	}
}
