/*
 * Draws an extra header view over a ListView. onMeasure measures the header with the list's specs,
 * and onLayout places it at the top and calls configureHeaderView. That method asks the
 * PinnedHeaderAdapter for the state of the first visible position, then moves, fades, shows or
 * hides the header. dispatchDraw draws it after the rows so it lies on top. The header is only
 * drawn, never added as a child, and it works only when a header view is set and the adapter
 * implements PinnedHeaderAdapter. configureHeaderView is public so it can also be called between
 * layouts.
 */
package hu.fenravo.velrolin.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that keeps the header of the current section pinned to its top. The next section's
 * header pushes it up, fading it out.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * The adapter tells the list the state of the pinned header and fills it in.
	 */
	public interface PinnedHeaderAdapter {

		/**
		 * States from getPinnedHeaderState: hidden, shown at the top, or shown and pushed up by
		 * the next section's row.
		 */
		int PINNED_HEADER_GONE			= 0;
		int PINNED_HEADER_VISIBLE		= 1;
		int PINNED_HEADER_PUSHED_UP		= 2;

		/**
		 * Returns the header state for the given (first visible) list position.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Fills the header for the position; alpha is 0..255.
		 */
		void configurePinnedHeader(View header, int position, int alpha);

		/**
		 * Views of the header, kept in its tag by the adapter.
		 */
		class PinnedHeaderCache {
			public TextView			titleView;
			public ColorStateList	textColor;
			public Drawable			background;
		}
	}

	private static final int MAX_ALPHA = 255;

	/**
	 * Null when the adapter does not implement PinnedHeaderAdapter, which turns the pinned header
	 * off.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the view drawn as pinned header (not a child of the list); null for none.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A new header stays hidden until the next layout configures it.
		mHeaderViewVisible = false;

		// The fading edge would show through the header.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured like a child, using the list's own specs and padding.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Put back at the top on every layout, before the state may move it up.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the header for the first visible position (header rows of the list
	 * included).
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		// Footer rows have no section.
		int state = position < getCount() - getFooterViewsCount()
				? mAdapter.getPinnedHeaderState(position) : PinnedHeaderAdapter.PINNED_HEADER_GONE;
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// Laid out again only when it was left pushed up, which avoids a layout on every call.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The first child is the row at the first visible position; with no children the
			// header is hidden.
			View firstView = getChildAt(0);
			if (firstView == null) {
				mHeaderViewVisible = false;
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// Once the first row's bottom rises above the header's height, the header moves up
			// with it and fades in step. Example: header 40 and bottom 10 give y = -30 and alpha =
			// 255 * 10 / 40 = 63.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;

		default:
			mHeaderViewVisible = false;
			break;
		}
		// Redraws in every case, so a change of state shows at once.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them. drawChild uses the position the header was
			// laid out at.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
