/*
 * Shows product rows: prepareView inflates the product row and caches its child views in a holder,
 * and bindView fills in the image, name and formatted minimum price from a JSON row. No section
 * headers are drawn.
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

public class ProductsData extends AdapterData {

	private static class ProductViewHolder extends ViewHolder {
		TextView nameView;
		TextView priceView;
		ImageView imageView;
	}

	private String mMinPriceString;

	public ProductsData() {
		mMinPriceString = StaticContextApplication.getAppContext().getString(R.string.detailsMinPriceFormatText);
	}

	@Override
	public View prepareView(LayoutInflater inflater, View convertView, int position) {
		// Reuses a recycled view only when its tag is this class's holder.
		if (convertView == null || !(convertView.getTag() instanceof ProductViewHolder)) {
			ProductViewHolder holder = new ProductViewHolder();
			convertView = inflater.inflate(hu.velrolin.R.layout.details_list_item_products, null, false);
			convertView.setTag(holder);

			holder.imageView = (ImageView) convertView.findViewById(R.details_list_item_products.image);
			holder.nameView = (TextView) convertView.findViewById(R.details_list_item_products.name);
			holder.priceView = (TextView) convertView.findViewById(R.details_list_item_products.price);
		}
		return convertView;
	}

	@Override
	public void bindView(JSONObject item, ViewHolder baseHolder, int position) {
		ProductViewHolder holder = (ProductViewHolder) baseHolder;

		String downloadUrl = item != null ? item.optString("primaryImage") : null;
		String productName = item != null ? item.optString("name") : null;
		// A row without minPrice gets 0, which is still formatted and shown.
		int minPrice = item != null ? item.optInt("minPrice") : 0;

		// Commas in the formatted price are turned into spaces.
		String minPriceString = String.format(mMinPriceString, minPrice).replace(',', ' ');

		// The base class records the view as pending until its download succeeds.
		loadImageToView(holder.imageView, downloadUrl);
		holder.nameView.setText(productName);
		holder.priceView.setText(minPriceString);
	}

	@Override
	public void bindSectionView(SectionIndexer indexer, ViewHolder holder, int position, int section,
			int positionInSection) {
	}

	@Override
	public String get(int section, String defaultString) {
		return null;
	}

}
