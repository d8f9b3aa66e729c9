package hu.fenravo.velrolin.ui.details;

import android.widget.SectionIndexer;

import hu.fenravo.velrolin.ui.details.data.AdapterData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Section index over AdapterData rows, built from runs of equal values of one JSON field. The
 * binary search in getPositionForSection only works if rows are sorted in the same order as
 * mSections.
 */
public class DetailsListIndexer implements SectionIndexer {

	private int mSectionLength;
	private String[] mSections;
	private AdapterData mDataObject;
	private String mKey;

	/**
	 * dataObj must not be null, because setData reads its sections at once.
	 */
	public DetailsListIndexer(AdapterData dataObj, String key) {
		setData(dataObj, key);
	}

	public int getPositionForSection(int section) {
		int position = 0;

		if (mDataObject != null) {
			// Section 0 and anything below it map to the first row. Sections past the end are
			// clamped to the last one.
			if (section <= 0) {
				position = 0;
			} else {
				if (section >= mSectionLength)
					section = mSectionLength - 1;

				int count = mDataObject.getCount();
				int start = 0;
				int end = count;
				position = start + ((end - start) / 2);

				if (count == 0)
					position = 0; // no data, so no position
				else {
					// Binary search for the first row whose key matches the section. If none
					// matches, it ends where that section would be.
					String section_item = mSections[section];

					while (position < end) {
						JSONObject rowObject = mDataObject.getItem(position);
						String item = rowObject.optString(mKey);
						// Ordering is by index in mSections, not alphabetical. Keys found in no
						// section get -1, so they sort before every section.
						int comparison = compareWith(section_item, item);
						if (comparison != 0) { // section is not current item
							if (comparison < 0) { // section item is smaller than item
								end = position;
							} else { // section item is bigger than item
								start = position + 1;
								// The section lies past every row, so the answer is count, one
								// past the last position.
								if (start >= count) {
									position = count;
									break; // break out of the while loop
								}
							}
							position = start + ((end - start) / 2);
						}
						// if you come here then section_item equals the item at the current position
						else {
							// However an earlier item may belong to the same section, so keep
							// narrowing the range to find its first position.
							if (start == position) {
								break; // break out of the while loop
							} else {
								// set max as current position
								end = position;
								position = start + ((end - start) / 2);
							}
						}
					}
				}
			}
		}
		return position;
	}

	public int getSectionForPosition(int position) {
		int section = 0;
		if (mDataObject != null) {
			if (mDataObject.getCount() <= 0)
				section = 0;
			else {
				// for all items in the list in the specified position
				JSONObject rowObject = mDataObject.getItem(position);
				String item = rowObject.optString(mKey);
				// Linear, case-insensitive scan for the first matching section. Rows whose key
				// matches no section fall back to section 0.
				for (int i = 0; i < mSectionLength; i++) {
					String item_section = mSections[i];
					// search for the section matching the item
					if (item_section.equalsIgnoreCase(item)) {
						// return that section
						section = i;
						break;
					}
				}
			}
		}
		return section;
	}

	public Object[] getSections() {
		return mSections;
	}

	public int compareWith(String item1, String item2) {
		int index1 = indexOf(item1);
		int index2 = indexOf(item2);
		return index1 == index2 ? 0 : (index1 < index2 ? -1 : 1);
	}

	private int indexOf(String item) {
		int result = -1;
		for (int i = 0; i < mSections.length; i++) {
			if (item != null && item.equalsIgnoreCase(mSections[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Sections come from the data object's own key (setKey), while lookups here use the key given
	 * to this method. Both should name the same field.
	 */
	public void setData(AdapterData dataObj, String key) {
		mDataObject = dataObj;
		mKey = key;
		ArrayList<String> sections = new ArrayList<String>();
		mDataObject.searchForSections(sections);
		Object[] objectArray = sections.toArray();
		mSections = new String[objectArray.length];
		mSectionLength = mSections.length;
		System.arraycopy(sections.toArray(), 0, mSections, 0, objectArray.length);
	}
}
