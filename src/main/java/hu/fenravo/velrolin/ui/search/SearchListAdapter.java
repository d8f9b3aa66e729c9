/*
 * Turns a list of JSON result objects into list rows that show a thumbnail, a name and a lowest
 * price, plus one extra paging row at the end while paging is on. A single advert view is built
 * once in the constructor and attached only to the row at position 2, moving between recycled rows
 * as the list scrolls. Items arrive through addJSONArray or fillAdapter and are removed by clear.
 * The paging flag only changes the row count and is read and written through synchronized methods.
 */
package hu.fenravo.velrolin.ui.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Search;
import hu.fenravo.velrolin.data.remote.advertisement.adverticum.AdverticumUtils;
import hu.fenravo.velrolin.data.remote.advertisement.adverticum.AdverticumWebViewClient;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.CheckableListAdapter;
import hu.fenravo.velrolin.ui.StaticContextApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListAdapter extends CheckableListAdapter {

	private boolean								onPaging;
	private ArrayList<JSONObject>					items		= new ArrayList<JSONObject>();
	private DecimalFormat						decimalFormat;
	private SearchListActivity.MODE				mode;
	private boolean hideZeroPrices;
	
	private View mAdvertView;

	public SearchListAdapter(BaseListActivity activity, boolean hideZeroPrices, SearchListActivity.MODE mode) {
		super(activity, R.drawable.empty_thumbnail);
		this.mode = mode;
		this.hideZeroPrices = hideZeroPrices;

		// Prices are grouped with a space in place of the default locale's separator, so 12345
		// shows as "12 345".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setGroupingSeparator(' ');
		decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(otherSymbols);
		mAdvertView = inflater.inflate(R.layout.advert_view, null);
		// When the advert page finishes loading, the list is notified so that the row holding the
		// advert is redrawn.
		AdverticumWebViewClient client = new AdverticumWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				notifyDataSetChanged();
				super.onPageFinished(view, url);
			}
		};
		WebView wv = (WebView) mAdvertView.findViewById(R.advert_view.webView);
		AdverticumUtils.setupWebView(wv, client, "YOUR_ADVERTICUM_ZONE_ID");
		wv.loadUrl(AdverticumUtils.URL);
	}

	@Override
	public void destroy() {
		clear();
		notifyDataSetChanged();
		super.destroy();
	}

	@Override
	public int getCount() {
		int count = items.size();
		// The extra position, present only while paging, is the paging row drawn by getView.
		return count + (isPaging() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// The paging row is inflated fresh each time and tagged with a string, so the instanceof
		// test below never reuses it as an item row.
		if (position >= items.size() || items.size() == 0) {
			result = inflater.inflate(R.layout.paging_item, null);
			result.setTag("paging");
		} else {
			JSONObject item = items.get(position);
			ViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				result = inflater.inflate(R.layout.search_result_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) result.findViewById(R.search_result_item.image);
				holder.name = (TextView) result.findViewById(R.search_result_item.name);
				holder.stock = (TextView) result.findViewById(R.search_result_item.stock);
				holder.advert = (LinearLayout) result.findViewById(R.search_result_item.advert);
				result.setTag(holder);
			} else {
				result = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			String name;
			String imageUrl;
			int lowestPrice;

			Log.e("", "Position " + position + " has " + holder.advert.getChildCount() + " advert child!");
			// A view can have only one parent. Every row other than position 2 empties its advert
			// container, in case it is a recycled row that held the shared advert. At position 2
			// the advert is shown if it is already there; otherwise it is detached from its
			// previous parent and then added.
			if(position != 2){
				holder.advert.removeAllViews();
			}else{
				if(holder.advert.getChildCount()>0){
					holder.advert.setVisibility(View.VISIBLE);
				}else{
					//Ha a szülőhöz már adtunk hozzá nézetet, a gyermekkel is veszünk ki a szülőből...
					if(mAdvertView.getParent() != null){
						((ViewGroup)mAdvertView.getParent()).removeAllViews();
					}
					holder.advert.addView(mAdvertView);
				}
			}

			// SEARCH items carry name, imageUrl and price, while other modes use title, image and
			// aggregate.minPrice. The opt calls give empty strings and 0 for missing keys, and a
			// missing aggregate also gives a price of 0.
			if (mode == SearchListActivity.MODE.SEARCH) {
				name = item.optString("name");
				imageUrl = item.optString("imageUrl");
				lowestPrice = item.optInt("price");
			} else {
				name = item.optString("title");
				imageUrl = item.optString("image");
				JSONObject aggregate = item.optJSONObject("aggregate");
				if (aggregate != null) {
					lowestPrice = aggregate.optInt("minPrice");
				} else {
					lowestPrice = 0;
				}
			}

			loadImageToView(holder.image, imageUrl);
			holder.name.setText(name);
			
			Context context = StaticContextApplication.getAppContext();
			// With hideZeroPrices on, a price of 0, including a missing one, shows the more-info
			// text. Otherwise 12345 becomes "12 345" followed by a space and the FTtol string.
			if (hideZeroPrices && lowestPrice == 0) {
				holder.stock.setText(context.getString(R.string.moreInfo));
			} else {
				String price = new StringBuilder()
					.append(decimalFormat.format(lowestPrice))
					.append(" ")
					.append(context.getString(R.string.FTtol))
					.toString();
				holder.stock.setText(price);
			}
		}
		return result;
	}

	private class ViewHolder {
		public LinearLayout advert;
		public ImageView image;
		public TextView name;
		public TextView stock;
	}

	public void addJSONArray(JSONArray items) {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				this.items.add(items.optJSONObject(i));
			}
			resetAllChecks();
			notifyDataSetChanged();
		}
	}

	public void clear() {
		items.clear();
		resetAllChecks();
		notifyDataSetChanged();
	}

	/**
	 * Each paging change notifies the list so the paging row appears or disappears.
	 */
	public synchronized void startPaging() {
		onPaging = true;
		notifyDataSetChanged();
	}
	
	public synchronized void stopPaging() {
		onPaging = false;
		notifyDataSetChanged();
	}
	
	public synchronized boolean isPaging() {
		return onPaging;
	}

	/**
	 * Unlike addJSONArray, this passes the item list to the search object and updates check
	 * states, without a notify call of its own.
	 */
	public void fillAdapter(Search search) {
		search.addAllInto(items);
		updateCheckStates();
	}

}
