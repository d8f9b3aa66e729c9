/*
 * Shows a two-level filter list inside one flat ListView. While mSelectedGroup is -1, each row is
 * a group with its title and current value; after expandGroup, the rows become the checkable
 * children of that group. getCount, getItem and getView all branch on that field, so a position
 * means a group index or a child index depending on the mode. Check state lives in the CheckChild
 * objects and changes either through checkChild or through a checkbox listener bound to each child
 * row.
 */
package hu.fenravo.velrolin.ui.search.filter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.CheckableListAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filter list adapter
 * 
 */
public class FilterListAdapter extends CheckableListAdapter {

	// ----------- Member variables ------------------------------------------------------

	private ArrayList<Group> mGroups = new ArrayList<Group>();
	private String mCountText;
	/**
	 * Only stored and returned; nothing else in this class reads it.
	 */
	private int mTotal;

	/**
	 * A static listener that reaches the adapter through a field, which destroy clears with
	 * cleanUp.
	 */
	private CheckedChangeListener mCheckedChangeListener;
	// -1 while no group is opened
	private int mSelectedGroup;

	//----------- Constructor and destroy method -----------------------------------------

	public FilterListAdapter(BaseListActivity baseActivity) {
		super(baseActivity, 0);
		mCountText = baseActivity.getString(R.string.filterCountText);
		mCheckedChangeListener = new CheckedChangeListener(this);
		mSelectedGroup = -1;
	}

	@Override
	public void destroy() {
		mCheckedChangeListener.cleanUp();
		mCheckedChangeListener=null;
		super.destroy();
	}

	//----------- ListAdapter overridden methods --------------------------------------------

	@Override
	public int getCount() {
		return mSelectedGroup == -1 ?
				getGroupCount() : getChildrenCount(mSelectedGroup);
	}

	public int getGroupCount() {
		return mGroups.size();
	}

	public int getChildrenCount(int groupPosition) {
		Group group = mGroups.get(groupPosition);
		return group.getChildrenCount();
	}

	@Override
	public Object getItem(int position) {
		return mSelectedGroup == -1 ?
				getGroup(position) : getChild(mSelectedGroup, position);
	}

	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		Group group = mGroups.get(groupPosition);
		return group.getChild(childPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and they mean different items in group mode and child mode.
		return false;
	}

	/*
	 * Row of a group with its title and selected values
	 */
	private View getGroupView(int groupPosition, View convertView) {
		// getItem returns a Group here only because getView calls this method while no group is
		// open.
		Group group = (Group) getItem(groupPosition);
		GroupViewHolder groupHolder;
		if(convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
			convertView = inflater.inflate(R.layout.filter_item, null);
			groupHolder = new GroupViewHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.filter_item.name);
			groupHolder.selectedValues = (TextView) convertView.findViewById(R.filter_item.values);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		String value = group.getValue();
		groupHolder.title.setText(group.title);
		groupHolder.selectedValues.setText(value);
		// An empty value hides the second line entirely instead of leaving a blank gap.
		if(TextUtils.isEmpty(value)) {
			groupHolder.selectedValues.setVisibility(View.GONE);
		} else {
			groupHolder.selectedValues.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/*
	 * Row of a checkable child of the opened group
	 */
	private View getChildView(int childPosition, View convertView) {
		// Every child of an opened group must be a CheckChild, or this cast fails.
		CheckChild child = (CheckChild) getItem(childPosition);
		CheckChildViewHolder childHolder;
		if(convertView == null || !(convertView.getTag() instanceof CheckChildViewHolder)) {
			convertView = inflater.inflate(R.layout.filter_check_item, null);
			childHolder = new CheckChildViewHolder();
			childHolder.check = (CheckBox) convertView.findViewById(R.filter_check_item.check);
			childHolder.title = (TextView) convertView.findViewById(R.filter_check_item.name);
			childHolder.count = (TextView) convertView.findViewById(R.filter_check_item.count);
			convertView.setTag(childHolder);
		} else {
			childHolder = (CheckChildViewHolder) convertView.getTag();
		}
		// The listener is detached before setChecked so that rebinding a recycled row does not
		// fire it. The tag still points at the child shown before, whose check would otherwise be
		// overwritten. The tag is set to the new child only afterwards, and the listener reads it
		// on real taps.
		childHolder.check.setOnCheckedChangeListener(null);
		childHolder.check.setChecked(child.checked);
		childHolder.check.setOnCheckedChangeListener(mCheckedChangeListener);
		childHolder.check.setTag(child);
		childHolder.title.setText(child.title + (TextUtils.isEmpty(child.unit) ? "" : " " + child.unit));
		String countText = String.format(mCountText, child.count);
		// Commas in the formatted count become spaces, so a grouped 1,250 shows as 1 250.
		childHolder.count.setText(countText.replace(',', ' '));
		return convertView;
	}

	/**
	 * @return true if a group is opened
	 */
	public boolean isGroupOpened() {
		return mSelectedGroup > -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mSelectedGroup == -1 ?
				getGroupView(position, convertView) : getChildView(position, convertView);
	}

	//----------- Own public methods ----------------------------------------------------------------
	
	public void fillAdapter(Collection<? extends Group> c) {
		// Replaces the groups without notifying and leaves mSelectedGroup as it was; callers must
		// call notifyDataSetChanged.
		mGroups.clear();
		mGroups.addAll(c);
	}

	/**
	 * Checks/unchecks check item
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return true if child is a CheckChild
	 */
	public boolean checkChild(int groupPosition, int childPosition) {
		boolean checkable;
		Group group = mGroups.get(groupPosition);
		Child child = group.getChild(childPosition);
		// The assignment inside the test records whether the child is checkable. Other child types
		// are left alone, and false is returned with no redraw.
		if(checkable = child instanceof CheckChild) {
			CheckChild check = (CheckChild) child;
			check.checked = !check.checked;
			notifyDataSetChanged();
		}
		return checkable;
	}

	/**
	 * Checks/unchecks check item of actually open group
	 * 
	 * @param childPosition
	 */
	public void checkChild(int childPosition) {
		// A group must be open; with mSelectedGroup at -1 the list lookup throws.
		checkChild(mSelectedGroup, childPosition);
	}

	/**
	 * Expands the specified group
	 * 
	 * @param groupPosition
	 */
	public void expandGroup(int groupPosition) {
		// Switches the list into child mode, so positions from then on index this group's
		// children.
		mSelectedGroup = groupPosition;
		notifyDataSetChanged();
	}

	/**
	 * Collapses open group
	 */
	public void collapseGroup() {
		mSelectedGroup = -1;
		notifyDataSetChanged();
	}

	//----------- OnCheckedChangeListener methods ----------------------------------------------------------------

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unlike checkChild, this only stores the new state and does not notify, since the
		// checkbox already shows it.
		CheckChild check = (CheckChild) buttonView.getTag();
		check.checked = isChecked;
	}

	// ----------- Getters and setters ----------------------------------------------------------------

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	// ---------- View holders ---------------------------------------------------------------------------------

	private class GroupViewHolder {
		public TextView title;
		public TextView selectedValues;
	}

	private class CheckChildViewHolder {
		public CheckBox check;
		public TextView title;
		public TextView count;
	}

	//----------- Event listeners ----------------------------------------------------

	private static class BaseListener {
		/**
		 * Cleared by cleanUp. The static class holds the adapter only through this field, so
		 * clearing it releases the adapter.
		 */
		protected FilterListAdapter mAdapter;

		public BaseListener(FilterListAdapter adapter) {
			mAdapter = adapter;
		}

		public void cleanUp() {
			mAdapter = null;
		}
	}

	private static class CheckedChangeListener extends BaseListener implements CompoundButton.OnCheckedChangeListener {
		public CheckedChangeListener(FilterListAdapter adapter) {
			super(adapter);
		}

		/* (non-Javadoc)
		 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Forwards to the adapter; it must not fire after destroy, when mAdapter is null.
			mAdapter.onCheckedChanged(buttonView, isChecked);
		}
	}
}
