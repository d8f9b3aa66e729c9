/*
 * Base of the parcelable filter tree nodes. writeToParcel writes a type tag ahead of the shared
 * fields, and the single CREATOR reads that tag to pick Group, IntervalChild or CheckChild. The
 * chosen subclass's parcel constructor calls the one here to read the shared fields before reading
 * its own. Write and read order must stay in step: tag, title, slug, unit, count, then the
 * subclass fields.
 */
package hu.fenravo.velrolin.ui.search.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the filter nodes (Group, CheckChild, IntervalChild).
 */
public abstract class Child implements Parcelable {

	/**
	 * Tag values must match between writeToParcel and CREATOR.
	 */
	private static final int TYPE_GROUP		= 0;
	private static final int TYPE_CHECK		= 1;
	private static final int TYPE_INTERVAL	= 2;

	public String	title;
	public String	slug;
	public String	unit;
	public int		count;

	public Child() {
	}

	/**
	 * Reads the fields of this class only; the type tag has already been read by CREATOR.
	 */
	public Child(Parcel parcel) {
		title = parcel.readString();
		slug = parcel.readString();
		unit = parcel.readString();
		count = parcel.readInt();
	}

	/**
	 * Returns the selected value as text.
	 */
	public abstract String getValue();

	/**
	 * Appends the selected value and ", " to the builder, if there is one.
	 */
	public abstract void appendValue(StringBuilder builder);

	/**
	 * Clears the selection.
	 */
	public void reset() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the type tag, then the fields of this class. Subclasses write their own fields after
	 * calling this.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The subclasses have no CREATOR of their own: the inherited one reads the tag to know
		// which subclass to create.
		if (this instanceof Group) {
			dest.writeInt(TYPE_GROUP);
		} else if (this instanceof IntervalChild) {
			dest.writeInt(TYPE_INTERVAL);
		} else {
			// Any subclass other than Group and IntervalChild is tagged as a check child.
			dest.writeInt(TYPE_CHECK);
		}
		dest.writeString(title);
		dest.writeString(slug);
		dest.writeString(unit);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {

		@Override
		public Child createFromParcel(Parcel source) {
			switch (source.readInt()) {
			case TYPE_GROUP:
				return new Group(source);
			case TYPE_INTERVAL:
				return new IntervalChild(source);
			// Unknown tags also fall back to CheckChild, matching the write side.
			default:
				return new CheckChild(source);
			}
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};
}
