/*
 * Adds per-position check state to BaseListAdapter. Row checkboxes get the shared
 * CheckedChangeListener and an Integer position as their tag. Each toggle updates a boolean array
 * and a running count, and the new count goes to the optional OnCheckCountChangedListener.
 * updateCheckStates or resetAllChecks must run after the item count changes so the array covers
 * every position. checkAll and getCheckedPositions work on the array's current length.
 */
package hu.fenravo.velrolin.ui;

import android.widget.CompoundButton;

public abstract class CheckableListAdapter extends BaseListAdapter {

    public interface OnCheckCountChangedListener {

        /**
         * Invoked when the number of checked items changes.
         * 
         * @param checkCount
         *            the number of items currently counted as checked.
         */
        public void onCheckCountChanged(int checkCount);

    }

    /**
     * Holds the adapter only until destroy calls cleanUp.
     */
    private static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        CheckableListAdapter mAdapter;

        public CheckedChangeListener(CheckableListAdapter adapter) {
            mAdapter = adapter;
        }

        public void cleanUp() {
            mAdapter = null;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mAdapter.onCheckedChanged(buttonView, isChecked);
        }

    }

    private CheckedChangeListener mCheckboxListener;
    private boolean[] mCheckedStates;
    private int mCheckCount;
    private OnCheckCountChangedListener mOnCheckCountChangedListener;

    protected CheckableListAdapter(BaseListActivity activity, int imageHolderResourceId) {
        super(activity, imageHolderResourceId);
        mCheckboxListener = new CheckedChangeListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        mCheckboxListener.cleanUp();
        mCheckboxListener = null;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons without a position tag are ignored. The count is adjusted by one instead of
        // recounted: with 2 checked, checking position 4 gives 3. The position must lie inside the
        // array.
        Integer position = (Integer) buttonView.getTag();
        if (position != null) {
            mCheckCount += isChecked ? 1 : -1;
            mCheckedStates[position] = isChecked;
            if (mOnCheckCountChangedListener != null) {
                mOnCheckCountChangedListener.onCheckCountChanged(mCheckCount);
            }
        }
    }

    public void resetAllChecks() {
        // Sized from the current getCount with every entry false; listeners hear 0 and the refresh
        // redraws the checkboxes.
        mCheckedStates = new boolean[getCount()];
        mCheckCount = 0;
        if (mOnCheckCountChangedListener != null) {
            mOnCheckCountChangedListener.onCheckCountChanged(mCheckCount);
        }
        notifyDataSetChanged();
    }

    public void checkAll(boolean check) {
        // With no array yet the length is 0, so the count becomes 0 whatever the argument. With 5
        // states, checkAll(true) gives a count of 5.
        int length = mCheckedStates != null ? mCheckedStates.length : 0;
        for (int i = 0; i < length; i++) {
            mCheckedStates[i] = check;
        }
        mCheckCount = check ? length : 0;
        if (mOnCheckCountChangedListener != null) {
            mOnCheckCountChangedListener.onCheckCountChanged(mCheckCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts first, then fills an exact-size array in ascending order: states {true, false, true}
     * give {0, 2}. With no array the result is empty.
     */
    public int[] getCheckedPositions() {
        int[] ret;
        if (mCheckedStates != null) {
            int size = 0, length = mCheckedStates != null ? mCheckedStates.length : 0;
            for (int i = 0; i < length; i++) {
                if (mCheckedStates[i]) {
                    size++;
                }
            }
            ret = new int[size];
            for (int i = 0, j = 0; i < length; i++) {
                if (mCheckedStates[i]) {
                    ret[j++] = i;
                }
            }
        } else {
            ret = new int[0];
        }
        return ret;
    }

    /**
     * Keeps existing states by position and leaves new rows unchecked. For example, 3 states grown
     * to 5 items leave the last two false; states past a shrunk item count are dropped.
     */
    protected void updateCheckStates() {
        if (mCheckedStates != null) {
            boolean[] newStates = new boolean[getCount()];
            int length = Math.min(mCheckedStates.length, newStates.length);
            for (int i = 0; i < length; i++) {
                newStates[i] = mCheckedStates[i];
            }
            mCheckedStates = newStates;
        } else {
            mCheckedStates = new boolean[getCount()];
        }
    }

    /**
     * Needs the array initialized and the position inside it.
     */
    public boolean isChecked(int position) {
        return mCheckedStates[position];
    }

    /**
     * Rows attach this listener to their checkboxes; it is null after destroy.
     */
    public CheckedChangeListener getCheckboxListener() {
        return mCheckboxListener;
    }

    public OnCheckCountChangedListener getOnCheckCountChangedListener() {
        return mOnCheckCountChangedListener;
    }

    public void setOnCheckCountChangedListener(
            OnCheckCountChangedListener onCheckCountChangedListener) {
        mOnCheckCountChangedListener = onCheckCountChangedListener;
    }

}
