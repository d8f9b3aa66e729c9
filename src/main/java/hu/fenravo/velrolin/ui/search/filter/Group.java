package hu.fenravo.velrolin.ui.search.filter;

import android.os.Parcel;

import hu.fenravo.velrolin.ui.util.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A filter node which describes groupable possibilities, with resolution.
 */
public class Group extends Child {
    /**
     * Order of this list is the display order; sortChildren() rearranges it in place.
     */
    public ArrayList<Child> children = new ArrayList<Child>();
    public int resolution;
    public String sortMode;

    /**
     * Create an empty group.
     */
    public Group() {
    }

    /**
     * Return the children-count.
     */
    public int getChildrenCount() {
        return children.size();
    }

    /**
     * Add a child.
     */
    public void addChild(Child child) {
        children.add(child);
    }

    /**
     * Add children.
     */
    public void addChildren(Collection< ? extends Child> children) {
        this.children.addAll(children);
    }

    /**
     * Return a child for a specific position.
     */
    public Child getChild(int i) {
        return children.get(i);
    }

    /**
     * Get resolution.
     */
    public int getResolution() {
        return resolution;
    }

    /**
     * Create a group with the given parcel.
     */
    public Group(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel() writes them: the superclass fields,
        // resolution, sortMode, the child count, then each child. Changing either side alone
        // breaks unparcelling.
        super(parcel);

        resolution = parcel.readInt();
        sortMode = parcel.readString();
        int size = parcel.readInt();

        for (int i = 0; i < size; ++i) {
            // Children are read with this class's loader, so every child type must be loadable by
            // it.
            Child child = parcel.readParcelable(getClass().getClassLoader());
            children.add(child);
        }
    }

    /**
     * Sort the children according to {@link #sortMode}.
     */
    public void sortChildren() {
        // An unrecognised or null sortMode makes every comparison return 0. Collections.sort is
        // stable, so the children then keep their current order.
        Comparator comparator = new Comparator(sortMode);
        Collections.sort(children, comparator);
    }

    /**
     * Returns with the values of its children.
     */
    @Override
    public String getValue() {
        final StringBuilder sb = new StringBuilder();
        final int childrenCount = getChildrenCount();

        for (int j = 0; j < childrenCount; ++j) {
            Child child = getChild(j);
            // Each child decides whether it contributes. IntervalChild appends "low-high, " only
            // when its range was narrowed and appends nothing otherwise.
            child.appendValue(sb);
        }

        final int length = sb.length();

        // Drops the trailing ", " separator left by the last appended child, e.g. "10-20, 5-8, "
        // becomes "10-20, 5-8". If nothing was appended, the empty string is returned.
        return length > 0 ? sb.substring(0, length - 2) : sb.toString();
    }

    /**
     * Append the value to the given string-builder.
     */
    @Override
    public void appendValue(StringBuilder sb) {
        // Like the other children, a group with a value appends it followed by ", ".
        final String value = getValue();

        if (value.length() > 0) {
            sb.append(value);
            sb.append(", ");
        }
    }

    /**
     * Write this group to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(resolution);
        dest.writeString(sortMode);

        final int size = children.size();

        dest.writeInt(size);

        for (int i = 0; i < size; ++i) {
            // Each child writes its own state, with flags 0; the constructor reads them back in
            // the same order.
            dest.writeParcelable(children.get(i), 0);
        }
    }

    /**
     * A comaparator which knows how to compare the children.
     */
    private static class Comparator implements java.util.Comparator<Child> {

        private String mCompareMode;

        public Comparator(String compareMode) {
            this.mCompareMode = compareMode;
        }

        @Override
        public int compare(Child lChild, Child rChild) {
            int compare = 0;

            // Mode names are matched case-insensitively. "count" and "numeric" share the same
            // ordering.
            if ("alphanumeric".equalsIgnoreCase(mCompareMode)) {
                compare = compareByAlphanumeric(lChild, rChild);
            } else if ("count".equalsIgnoreCase(mCompareMode)
                    || "numeric".equalsIgnoreCase(mCompareMode)) {
                compare = compareByCount(lChild, rChild);
            }

            return compare;
        }

        /**
         * Compares two children by their titles according to the natural order.
         */
        public int compareByAlphanumeric(Child lChild, Child rChild) {
            // Uses the collator of the default locale, so the title order follows the device
            // language.
            Collator collator = Collator.getInstance();

            return Utils.compareNatural(lChild.title, rChild.title, false,
                    collator);
        }

        /**
         * Compares two children by their counts, but if their counts are equal,
         * compares them by their titles instead.
         */
        public int compareByCount(Child lChild, Child rChild) {
            // Higher counts come first, e.g. counts 5 and 3 put the 5 before the 3. Equal counts
            // fall back to natural title order.
            return lChild.count == rChild.count ? compareByAlphanumeric(lChild, rChild)
                    : lChild.count < rChild.count ? 1 : -1;
        }
    }
}
