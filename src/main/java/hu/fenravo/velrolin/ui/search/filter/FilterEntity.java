/*
 * Carries a Group and its IntervalChild through a parcel as one object. Each is written with
 * writeParcelable and read back with this class's loader, so both go through Child's CREATOR and
 * come back as the right subclass. A null field is written as null and comes back as null.
 */
package hu.fenravo.velrolin.ui.search.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An interval filter group and its child, passed to FilterDialogActivity and back.
 */
public class FilterEntity implements Parcelable {

	public Group			group;
	public IntervalChild	child;

	public FilterEntity() {
	}

	private FilterEntity(Parcel parcel) {
		ClassLoader loader = FilterEntity.class.getClassLoader();
		// Read order must match writeToParcel: group before child.
		group = parcel.readParcelable(loader);
		child = parcel.readParcelable(loader);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(group, flags);
		dest.writeParcelable(child, flags);
	}

	public static final Parcelable.Creator<FilterEntity> CREATOR = new Parcelable.Creator<FilterEntity>() {

		@Override
		public FilterEntity createFromParcel(Parcel source) {
			return new FilterEntity(source);
		}

		@Override
		public FilterEntity[] newArray(int size) {
			return new FilterEntity[size];
		}
	};
}
