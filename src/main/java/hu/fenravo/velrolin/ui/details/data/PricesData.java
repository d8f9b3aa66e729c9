/*
 * Shows shop price offers. prepareView inflates the offer row and caches its child views in a
 * holder, and bindView fills in the logo, name, formatted price and top-seller marker from a JSON
 * row. Before download, the logo URL's size segment is rewritten to the configured icon size.
 * Section headers are not used, and the click listener is only stored for callers to read.
 */
package hu.fenravo.velrolin.ui.details.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;

import org.json.JSONObject;

public class PricesData extends AdapterData {

	private static class PriceViewHolder extends ViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView priceView;
		ImageView topRatedView;
	}

	/**
	 * Format pattern read once from resources; bindView passes the integer price into it.
	 */
	private String mPriceString;
	private View.OnClickListener mClickListener;

	public PricesData() {
		mPriceString = StaticContextApplication.getAppContext().getString(R.string.detailsPriceFormatText);
	}

	@Override
	public View prepareView(LayoutInflater inflater, View convertView, int position) {
		// A recycled view is reused only if its tag is this class's holder, because other
		// subclasses tag their views with different holders.
		if (convertView == null || !(convertView.getTag() instanceof PriceViewHolder)) {
			PriceViewHolder holder = new PriceViewHolder();
			convertView = inflater.inflate(hu.velrolin.R.layout.details_list_item_offers, null, false);
			convertView.setTag(holder);

			holder.logoView = (ImageView) convertView.findViewById(R.details_list_item_offers.image);
			holder.topRatedView = (ImageView) convertView.findViewById(R.details_list_item_offers.topSeller);
			holder.nameView = (TextView) convertView.findViewById(R.details_list_item_offers.name);
			holder.priceView = (TextView) convertView.findViewById(R.details_list_item_offers.stock);
		}
		return convertView;
	}

	@Override
	public void bindView(JSONObject item, ViewHolder baseHolder, int position) {
		PriceViewHolder holder = (PriceViewHolder) baseHolder;

		// optInt returns 0 for a missing key, so a row without shopTrusted hides the marker.
		int topSeller = item != null ? item.optInt("shopTrusted") : 0;
		int price = item != null ? item.optInt("price") : 0;
		int iconWidth = (int) StaticContextApplication.getAppContext().getResources()
				.getDimension(R.dimen.search_result_image_width);
		int iconHeight = (int) StaticContextApplication.getAppContext().getResources()
				.getDimension(R.dimen.search_result_image_height);
		String logoUrl = item != null ? item.optString("shopLogoUrl") : null;
		String name = item != null ? item.optString("name") : null;

		// Any commas the format produces are turned into spaces.
		String priceString = String.format(mPriceString, price).replace(',', ' ');
		// Every digits-x-digits group in the URL becomes the icon size; with dimensions of 80 and
		// 60, a 100x100 segment becomes 80x60. getDimension's float result is truncated by the int
		// cast.
		logoUrl = logoUrl.replaceAll("\\d+x\\d+", String.format("%dx%d", iconWidth, iconHeight)).replace("-transparent",
				"-ffffff");

		loadImageToView(holder.logoView, logoUrl);
		holder.nameView.setText(name);
		holder.priceView.setText(priceString);
		// INVISIBLE hides the marker but keeps its space in the layout.
		if (topSeller == 1)
			holder.topRatedView.setVisibility(View.VISIBLE);
		else
			holder.topRatedView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void bindSectionView(SectionIndexer indexer, ViewHolder holder, int position, int section,
			int positionInSection) {
	}

	@Override
	public String get(int section, String defaultString) {
		return null;
	}

	public View.OnClickListener getOnClickListener() {
		return mClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mClickListener = onClickListener;
	}

}
