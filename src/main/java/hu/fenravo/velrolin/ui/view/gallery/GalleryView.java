package hu.fenravo.velrolin.ui.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.fenravo.velrolin.ui.view.HackyViewPager;

public class GalleryView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String ACTION_UPDATE_GALLERY = "hu.fenravo.velrolin.actionUpdateGallery";

	private static final int DEFAULT_PAGING_INTERVAL = 5000; // Default
																// autopaging
																// interval 5s
	private long pagingMillis = DEFAULT_PAGING_INTERVAL;

	private TextView mCountText;
	private ImageButton mLeftArrow;
	private ImageButton mRightArrow;

	private OnClickListener mClickListener;
	private GalleryAdapter mPagerAdapter;
	private HackyViewPager mViewPager;

	private Handler pagingHandler = new Handler();
	/**
	 * Re-posts itself after each step, so the gallery advances every pagingMillis until
	 * removeCallbacks drops it.
	 */
	private Runnable pagingTask = new Runnable() {
		@Override
		public void run() {
			showNextContent();
			pagingHandler.postDelayed(pagingTask, pagingMillis);
		}
	};


	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GalleryView(Context context) {
		super(context);
		initialize(context);
	}

	/*
	 * init of the gallery view, the layout is built in code
	 */
	public void initialize(Context context) {
		setOrientation(VERTICAL);

		FrameLayout pagerContainer = new FrameLayout(context);
		RelativeLayout cover = new RelativeLayout(context);


		// Cover static
		cover.setBackgroundColor(Color.parseColor("#7F7F7F"));
		
		 int margin = Utils.getDip(10);
		 cover.setPadding(margin, margin, margin, margin);

		// Count text
		mCountText = new TextView(context);
		mCountText.setTextColor(Color.WHITE);
		mCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// Pager
		mViewPager = new HackyViewPager(context);
		mViewPager.setFadingEdgeLength(0);

		// Arrow buttons
		mLeftArrow = new ImageButton(context);
		mRightArrow = new ImageButton(context);


		// The adapter adds and removes its pages on mViewPager directly, so it receives the pager
		// before setAdapter.
		mPagerAdapter = new GalleryAdapter(mViewPager, this);

		mLeftArrow.setBackgroundResource(0);
		mLeftArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftArrow.setImageResource(R.drawable.arrow_left);
		mLeftArrow.setOnClickListener(this);
		mLeftArrow.setOnTouchListener(Utils.touchListener);

		mRightArrow.setBackgroundResource(0);
		mRightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mRightArrow.setImageResource(R.drawable.arrow_right);
		mRightArrow.setOnClickListener(this);
		mRightArrow.setOnTouchListener(Utils.touchListener);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);


		// LAYOUT AND CONTENT
		FrameLayout.LayoutParams pagerLayoutParams = new	 FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.details_image_height));
		FrameLayout.LayoutParams leftArrowLayoutParams = new FrameLayout.LayoutParams(Utils.getDip(42), Utils.getDip(46));
		leftArrowLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				
		FrameLayout.LayoutParams rightArrowLayoutParams = new	 FrameLayout.LayoutParams(Utils.getDip(42), Utils.getDip(46));
		rightArrowLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		
		RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getDip(25));
		coverLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams countTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		pagerContainer.addView(mViewPager, pagerLayoutParams);
		pagerContainer.addView(mLeftArrow, leftArrowLayoutParams);
		pagerContainer.addView(mRightArrow, rightArrowLayoutParams);

		cover.addView(mCountText, countTextLayoutParams);
        
        
        // Height 0 with weight 1 gives the pager container all the height left after the count
        // bar.
        LayoutParams pagerContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        LayoutParams coverContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);

        addView(pagerContainer, pagerContainerLayoutParams);		
        addView(cover, coverContainerLayoutParams);		
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Sets again the listeners that onDetachedFromWindow drops, and resumes paging, so a view
		// attached again, such as a list header scrolled back, works as before.
		mViewPager.setOnPageChangeListener(this);

		mLeftArrow.setOnClickListener(this);
		mLeftArrow.setOnTouchListener(Utils.touchListener);

		mRightArrow.setOnClickListener(this);
		mRightArrow.setOnTouchListener(Utils.touchListener);

		startAutoPaging(pagingMillis);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the listeners set in initialize and stops paging, so the detached view stops
		// reacting to page changes and arrow presses until onAttachedToWindow.
		stopAutoPaging();
		mViewPager.setOnPageChangeListener(null);

		mLeftArrow.setOnClickListener(null);
		mLeftArrow.setOnTouchListener(null);

		mRightArrow.setOnClickListener(null);
		mRightArrow.setOnTouchListener(null);

		super.onDetachedFromWindow();
	}

	/**
	 * Change page actions and onclick events regarding to the touch or click
	 */
	@Override
	public void onClick(View v) {
	    
		if (v == mLeftArrow || v == mRightArrow) {
			stopAutoPaging();

			// ViewPager clamps setCurrentItem to the valid range, so pressing past either end
			// leaves the page unchanged.
			int position = mViewPager.getCurrentItem();
            
			if (v == mLeftArrow) {
				mViewPager.setCurrentItem(position - 1);
			} else if (v == mRightArrow) {
				mViewPager.setCurrentItem(position + 1);
			}
            
		} else if (v.getTag() instanceof Integer) {
            
			// Pages carry the Integer tag set in GalleryAdapter.instantiateItem, so v is a page.
			// The listener receives this GalleryView, not the page.
			if (mClickListener != null)
				mClickListener.onClick(this);
		}
	}

	
	/**
	 * Handle pager state
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging pauses auto paging. When the pager settles, it restarts with the last stored
		// interval, which is the default 5 s until startAutoPaging is given another.
		if (state == ViewPager.SCROLL_STATE_DRAGGING)
			stopAutoPaging();
		else if (state == ViewPager.SCROLL_STATE_IDLE)
			startAutoPaging(pagingMillis);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	
	/**
	 * Enable & disable arrows if on limit of the pager 
	 */
	@Override
	public void onPageSelected(int position) {
		stopAutoPaging();

		if (position == 0) {
			mLeftArrow.setEnabled(false);
			mLeftArrow.getDrawable().setAlpha(32);
		} else {
			mLeftArrow.setEnabled(true);
			mLeftArrow.getDrawable().setAlpha(255);
		}

		// getCount is at least 1, so with a single page both arrows end up disabled. Alpha 32 dims
		// a disabled arrow.
		if (position >= (mPagerAdapter.getCount() - 1)) {
			mRightArrow.setEnabled(false);
			mRightArrow.getDrawable().setAlpha(32);
		} else {
			mRightArrow.setEnabled(true);
			mRightArrow.getDrawable().setAlpha(255);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mViewPager.setEnabled(enabled);
	}

	// BACKGROUND TIMER FOR AUTO PAGING
	// /////////////////////////////////////////////////////////////
	public void startAutoPaging() {
		startAutoPaging(DEFAULT_PAGING_INTERVAL);
	}

	/**
	 * Stores the interval that is reused when dragging ends, clears any pending step and posts the
	 * next one an interval from now.
	 */
	public void startAutoPaging(long milliSeconds) {
		pagingMillis = milliSeconds;

		pagingHandler.removeCallbacks(pagingTask);
		pagingHandler.postDelayed(pagingTask, pagingMillis);
	}

	public void restartPaging() {
		stopAutoPaging();
		startAutoPaging(pagingMillis);
	}

	public void stopAutoPaging() {
		pagingHandler.removeCallbacks(pagingTask);
	}
	

	// PAGER ACTIONS
	// /////////////////////////////////////////////////////////////
	
	/**
	 * Shows the next page of the gallery
	 */
	public void showNextContent() {
		int currentPosition = mViewPager.getCurrentItem();
		// Wraps from the last page back to the first; showPreviousContent wraps the other way.
		if (currentPosition < mPagerAdapter.getCount() - 1)
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		else
			mViewPager.setCurrentItem(0, true);
	}

	/**
	 * Shows the previous page of the gallery
	 */
	public void showPreviousContent() {
		int currentPosition = mViewPager.getCurrentItem();
		if (currentPosition > 0)
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
		else
			mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
	}
	
	/**
	 * Adds a single image url to the gallery
	 * @param url
	 */

	public void addUrl(String url) {
		mPagerAdapter.addUrl(url);
	}
	
	/**
	 * Called when underlying dataset changed
	 */
	public void notifyDataSetChanged() {
		String countText = getContext().getString(R.string.detailsImageCountText);
		// getCount is 1 even with no URLs, so an empty gallery shows a count of 1.
		String currentText = String.format(countText, mPagerAdapter.getCount());
		mCountText.setText(currentText.replace(',', ' '));
		
		mPagerAdapter.notifyDataSetChanged();

		// Sets the arrows for the page on show and restarts paging with the default 5 s interval.
		onPageSelected(mViewPager.getCurrentItem());
		startAutoPaging();
	}
	
	/**
	 * The Currently displayed item at the center of the screen. 
	 * @return Current item
	 */
	public Object getCurrentItem() {
		int position = mViewPager.getCurrentItem();
		return mPagerAdapter.getItem(position);
	}

	/**
	 * The currently displayed position at the center of the screen
	 * @return Current item position
	 */
	public int getCurrentItemPosition() {
		return mViewPager.getCurrentItem();
	}
	
	/**
	 * Delegate clicklistener to the gallery
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		// Stores the listener instead of passing it to super. onClick calls it only for page
		// clicks.
		this.mClickListener = clickListener;
	}
}
