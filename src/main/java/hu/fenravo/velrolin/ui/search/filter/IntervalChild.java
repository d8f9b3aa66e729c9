package hu.fenravo.velrolin.ui.search.filter;

import android.os.Parcel;

/**
 * Special child which deals with valueHigh as an interval between the user selected values.
 */
public class IntervalChild extends Child {
    // the minimum value
    public int minValue;
    // the maximum value
    public int maxValue;
    // the selected low value
    public int valueLow;
    // the selected high value
    public int valueHigh;

    public IntervalChild() {
    }

    public IntervalChild(Parcel in) {
        super(in);

        // The read order must stay identical to writeToParcel(): min, max, low, high, after the
        // superclass fields.
        minValue = in.readInt();
        maxValue = in.readInt();
        valueLow = in.readInt();
        valueHigh = in.readInt();
    }

    /**
     * Returns the selected range in the form "low-high".
     */
    @Override
    public String getValue() {
        // For example, valueLow 1000 and valueHigh 5000 give "1000-5000".
        return new StringBuilder(String.valueOf(valueLow)).append('-')
                .append(valueHigh).toString();
    }

    /**
     * Append the value only if it differs in the minValue OR maxValue.
     */
    @Override
    public void appendValue(StringBuilder sb) {
        // An untouched range contributes nothing to the parent's value. For example, with min 0
        // and max 100, a selection of 10..100 appends "10-100, ".
        if (valueLow != minValue || valueHigh != maxValue) {
            final String value = getValue();

            sb.append(value);
            sb.append(", ");
        }
    }

    /**
     * Reset the range.
     */
    @Override
    public void reset() {
        // After a reset the range equals its bounds, so appendValue() appends nothing.
        valueLow = minValue;
        valueHigh = maxValue;
    }

    /**
     * Write the node to parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeInt(valueLow);
        dest.writeInt(valueHigh);
    }
}
