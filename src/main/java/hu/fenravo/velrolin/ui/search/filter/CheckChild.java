/*
 * A filter option that is either checked or not; its value is its title, and it adds to a joined
 * value string only while checked.
 */
package hu.fenravo.velrolin.ui.search.filter;

import android.os.Parcel;

/**
 * Filter group's child
 * 
 */
public class CheckChild extends Child {

	public boolean	checked;

	public CheckChild() {
	}

	/**
	 * Reads the checked flag after the base fields, in the same order that writeToParcel writes
	 * them.
	 */
	public CheckChild(Parcel parcel) {
		super(parcel);
		checked = parcel.readInt() == 1;
	}

	/* (non-Javadoc)
	 * @see hu.fenravo.velrolin.ui.search.filter.Child#getValue()
	 */
	@Override
	public String getValue() {
		return title;
	}

	/* (non-Javadoc)
	 * @see hu.fenravo.velrolin.ui.search.filter.Child#reset()
	 */
	@Override
	public void reset() {
		checked = false;
	}

	/* (non-Javadoc)
	 * @see hu.fenravo.velrolin.ui.search.filter.Child#appendValue(java.lang.StringBuilder)
	 */
	@Override
	public void appendValue(StringBuilder builder) {
		if(!checked) {
			return;
		}
		String value = getValue();
		// Each checked child adds its title and a ", " separator, so two checked children give "A,
		// B, ".
		builder.append(value).append(", ");
	}

	/* (non-Javadoc)
	 * @see hu.fenravo.velrolin.ui.search.filter.Child#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(checked ? 1 : 0);
	}
}
