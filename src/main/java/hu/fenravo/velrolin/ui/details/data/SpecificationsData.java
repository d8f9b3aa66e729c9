/*
 * Shows specification rows of title and value, turning CRLF line breaks into HTML breaks and
 * showing an arrow for rows that have a "search" entry. bindSectionView shows a row's section
 * label as a header only on the first row of that section and caches the label by section index.
 * get returns that cached label later.
 */
package hu.fenravo.velrolin.ui.details.data;

import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import hu.velrolin.R;

import org.json.JSONObject;

public class SpecificationsData extends AdapterData {

	private static class SpecsViewHolder extends ViewHolder {
		TextView headerView;
		TextView titleView;
		TextView valueView;
		ImageView arrowView;
	}

	// cache for the sections
	private SparseArray<String> mSectionTitleCache = new SparseArray<String>();

	@Override
	public View prepareView(LayoutInflater inflater, View convertView, int position) {
		if (convertView == null || !(convertView.getTag() instanceof SpecsViewHolder)) {
			SpecsViewHolder holder = new SpecsViewHolder();
			convertView = inflater.inflate(hu.velrolin.R.layout.details_list_item_specs, null, false);
			convertView.setTag(holder);

			holder.headerView = (TextView) convertView.findViewById(R.details_list_item_specs.header);
			holder.arrowView = (ImageView) convertView.findViewById(R.details_list_item_specs.arrow);
			holder.titleView = (TextView) convertView.findViewById(R.details_list_item_specs.title);
			holder.valueView = (TextView) convertView.findViewById(R.details_list_item_specs.value);
		}
		return convertView;
	}

	@Override
	public void bindView(JSONObject item, ViewHolder baseHolder, int position) {
		SpecsViewHolder holder = (SpecsViewHolder) baseHolder;

		String title = item != null ? item.optString("title") : null;
		String value = item != null ? item.optString("value") : null;

		// Html.fromHtml collapses raw line breaks, so they become <br> tags before parsing.
		title = title.replace("\r\n", "<br>");
		value = value.replace("\r\n", "<br>");

		// has checks only that the key is present, so a JSON null value still shows the arrow.
		if (item.has("search"))
			holder.arrowView.setVisibility(View.VISIBLE);
		else
			holder.arrowView.setVisibility(View.INVISIBLE);

		holder.titleView.setText(Html.fromHtml(title));
		holder.valueView.setText(Html.fromHtml(value));
	}

	@Override
	public void bindSectionView(SectionIndexer indexer, ViewHolder baseHolder, int position, int section,
			int positionInSection) {
		// With no key there are no sections, and the header view is left as it was.
		if (mKey != null) {
			SpecsViewHolder holder = (SpecsViewHolder) baseHolder;
			// The header appears only on the row where its section starts; with a section starting
			// at 4, row 4 shows it and row 5 hides it.
			if (positionInSection == position) {
				String sectionTitle = indexer.getSections()[section].toString().trim();
				// Blank labels, such as those from rows that lack the key, hide the header and are
				// not cached.
				if (!TextUtils.isEmpty(sectionTitle)) {
					mSectionTitleCache.put(section, sectionTitle);
					holder.headerView.setText(sectionTitle);
					holder.headerView.setVisibility(View.VISIBLE);
				} else {
					holder.headerView.setVisibility(View.GONE);
				}
			} else {
				holder.headerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String get(int section, String defaultSectionLabel) {
		// The cache fills only as headers are bound, so a section not yet shown returns the
		// default label.
		return mSectionTitleCache.get(section, defaultSectionLabel);
	}

}
