/*
 * Shows a dialog-style screen for picking the low and high bounds of one interval filter. onCreate
 * reads a FilterEntity from the launching intent and builds a RangeSeekBar whose steps are
 * multiples of the group's resolution above the child's minimum. It then shows the current bounds
 * as text. Dragging writes the new bounds straight into the entity's child and refreshes the
 * labels. Either button returns the launching intent with a button code and RESULT_OK, and the
 * back key returns RESULT_CANCELED.
 */
package hu.fenravo.velrolin.ui.search.filter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.fenravo.velrolin.ui.view.RangeSeekBar;

/**
 * Filter dialog
 */
public class FilterDialogActivity extends BaseActivity 
	implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

	// ---------- Constantes -----------------------------------------------------------

	public static final int		RESULT_CODE_POSITIVE_BUTTON	= -1;
	/**
	 * These equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; they are reported in
	 * EXTRA_RESULT_INT, while the activity result stays RESULT_OK.
	 */
	public static final int		RESULT_CODE_NEGATIVE_BUTTON	= -2;
	public static final String	EXTRA_RESULT_INT					= "FilterDialogActivity::EXTRA_RESULT_INT";
	public static final String	EXTRA_ENTITY_PRC					= "FilterDialogActivity::EXTRA_ENTITY_PRC";

	//----------- Member variables ----------------------------------------------------

	private RangeSeekBar<Integer> mSeekbar;

	// UI
	private TextView mTitleText;
	private TextView mDetailText;
	private TextView mFromValue;
	private TextView mToValue;
	private Button mPositiveButton;
	private Button mNegativeButton;

	private FilterEntity mFilterEntity;

	//----------- BaseActivity overridden methods --------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filter_dialog);

		// Find UI views
		mTitleText = (TextView) findViewById(R.filter_dialog.titleText);
		mDetailText = (TextView) findViewById(R.filter_dialog.detailText);

		mFromValue = (TextView) findViewById(R.filter_dialog.fromValue);
		mToValue = (TextView) findViewById(R.filter_dialog.toValue);

		mPositiveButton = (Button) findViewById(R.filter_dialog.positiveButton);
		mNegativeButton = (Button) findViewById(R.filter_dialog.negativeButton);

		mPositiveButton.setOnClickListener(this);
		mPositiveButton.setOnTouchListener(Utils.touchListener);

		mNegativeButton.setOnClickListener(this);
		mNegativeButton.setOnTouchListener(Utils.touchListener);

		// The entity's child must be an IntervalChild, or unparcelling the entity fails.
		mFilterEntity = getIntent().getParcelableExtra(EXTRA_ENTITY_PRC);
		Group group = mFilterEntity.group;
		IntervalChild child = mFilterEntity.child;
		mTitleText.setText(group.title);
		mDetailText.setText(String.format(getString(R.string.filterPriceDetailText), group.title));

		// Create a seek bar with range of values
		int min = 0;
		// Values map to steps. With minValue 1000, maxValue 51000 and resolution 500, the bar
		// spans 0 to 100, and a valueLow of 6000 selects step 10. Integer division drops any
		// remainder, so bounds off the step grid round down toward minValue, and the resolution
		// must not be 0.
		int max = (child.maxValue - child.minValue) / group.resolution;

		mSeekbar = new RangeSeekBar<Integer>(min, max, this);
		mSeekbar.setNotifyWhileDragging(true);

		// Add seek bar to the layout
		LinearLayout rootPanel = (LinearLayout) findViewById(R.filter_dialog.rootPanel);
		// Inserted at index 3 of the root panel, so it takes that place among the layout's own
		// views.
		rootPanel.addView(mSeekbar, 3);
		mSeekbar.setSelectedMinValue((child.valueLow - child.minValue) / group.resolution);
		mSeekbar.setSelectedMaxValue((child.valueHigh - child.minValue) / group.resolution);
		mSeekbar.setOnRangeSeekBarChangeListener(this);

		// The unit becomes part of the format pattern, and the locale's grouping commas are
		// replaced with spaces, so 12345 shows as "12 345" followed by the unit.
		String prcFormat1 = "%,d " + child.unit;
		String from = String.format(prcFormat1, child.valueLow);
		String to = String.format(prcFormat1, child.valueHigh);
		mFromValue.setText(from.replace(',', ' '));
		mToValue.setText(to.replace(',', ' '));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	//----------- View.OnClickListener methods -----------------------------------------

	@Override
	public void onClick(View view) {
		// The intent that started this activity is returned as the result data, with only the
		// button code added here.
		Intent intent = getIntent();
		if (view == mPositiveButton) {
			intent.putExtra(EXTRA_RESULT_INT, RESULT_CODE_POSITIVE_BUTTON);
		} else if (view == mNegativeButton) {
			intent.putExtra(EXTRA_RESULT_INT, RESULT_CODE_NEGATIVE_BUTTON);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	//----------- RangeSeekBar.OnRangeSeekBarChangeListener methods ------------
	
	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
		Group group = mFilterEntity.group;
		IntervalChild child = mFilterEntity.child;
		// Converts steps back to values, the reverse of the onCreate mapping: step 20 with
		// minValue 1000 and resolution 500 gives 11000.
		child.valueLow = child.minValue + group.resolution * minValue;
		child.valueHigh = child.minValue + group.resolution * maxValue;
		String prcFormat1 = "%,d " + child.unit;
		String from = String.format(prcFormat1, child.valueLow);
		mFromValue.setText(from.replace(',', ' '));
		String to = String.format(prcFormat1, child.valueHigh);
		mToValue.setText(to.replace(',', ' '));
	}

	//----------- DialogInterface.OnCancelListener methods ----------------
	
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
