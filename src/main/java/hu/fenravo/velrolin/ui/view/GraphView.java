/*
 * Draws a line chart of integer values over time on a white canvas. Callers append points with
 * add, and processData caches the value and time ranges and the plot size. onSizeChanged runs
 * processData again with the new size, but points added afterwards are scaled by the old ranges
 * until processData is called again. onDraw scales each point into the plot area and joins the
 * points over a grid from drawBackground. drawLabels then writes rounded value labels down the
 * left edge and up to three date labels along the bottom.
 */
package hu.fenravo.velrolin.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GraphView extends View {

	/**
	 * The pattern spells the month name in the device's default locale.
	 */
	private SimpleDateFormat mDateFormatter;

	private Paint mPaint;
	private Paint mLabelPaint;
	private Paint mBgLightPaint;
	private Paint mBgDarkPaint;

	private int mHeight;
	private int mWidth;

	/**
	 * Set by processData and rounded to whole thousands; diffValue is the divisor that maps a
	 * value to a 0..1 share of the plot height.
	 */
	private int maxValue;
	private int minValue;
	private int diffValue;

	/**
	 * Earliest and latest timestamps and their span, used the same way to place points on the x
	 * axis.
	 */
	private long maxTime;
	private long minTime;
	private long diffTime;

	private float graphWidth;
	private float graphHeight;

	private int border;
	private int verticalEnd;
	private int horizontalStart;

	private ArrayList<GraphData> mData;

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public GraphView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		mData = new ArrayList<GraphData>();

		Resources res = getResources();
		int graphColor = res.getColor(R.color.list_item_value);
		int labelColor = res.getColor(R.color.list_item_value);
		int bgLightColor = res.getColor(R.color.gray);
		int bgDarkColor = res.getColor(R.color.darkGray);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(graphColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Utils.getDip(2.0F));

		mLabelPaint = new Paint();
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setColor(labelColor);
		mLabelPaint.setTextSize(Utils.getDip(8));

		mBgLightPaint = new Paint();
		mBgLightPaint.setAntiAlias(true);
		mBgLightPaint.setColor(bgLightColor);
		mBgLightPaint.setStyle(Paint.Style.STROKE);
		mBgLightPaint.setStrokeWidth(Utils.getDip(1.0F));

		mBgDarkPaint = new Paint();
		mBgDarkPaint.setAntiAlias(true);
		mBgDarkPaint.setColor(bgDarkColor);
		mBgDarkPaint.setStyle(Paint.Style.STROKE);
		mBgDarkPaint.setStrokeWidth(Utils.getDip(1.0F));

		border = Utils.getDip(10);
		// The bottom margin is three borders and the left margin four; the value labels are drawn
		// at x = 5, inside that left margin.
		verticalEnd = border * 3;
		horizontalStart = border * 4;

		mDateFormatter = new SimpleDateFormat("yyyy. MMMM dd.");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.mWidth = w;
		this.mHeight = h;


		// processData needs the final width and height, so it runs once the view knows its size.
		processData();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			canvas.drawColor(Color.WHITE);
			super.onDraw(canvas);

			int maxCount = mData.size();

			// Before the view has a size or a point, only the white fill is drawn.
			if (mWidth > 0 && mHeight > 0 && maxCount > 0) {

				drawBackground(canvas);

				float startX = 0;
				float startY = 0;

				// Example with mWidth 300, mHeight 200 and border 10: graphHeight is 180, so the
				// plot is 300 - 40 - 10 = 250 wide and 180 - 30 = 150 high.
				float width = graphWidth - horizontalStart - border;
				float height = graphHeight - verticalEnd;

				for (int i = 0; i < maxCount; i++) {
					GraphData data = mData.get(i);

					// Example: with range 1000..4000, a value of 2500 gives 1500 / 3000 = 0.5, so
					// y = 75, which the flip below turns into 10 - 75 + 150 = 85.
					float difY = (data.value - minValue);
					float currentValue = (difY / (diffValue == 0 ? 1 : diffValue));
					float y = height * currentValue;

					float difX = (data.timestamp - minTime);
					// When all timestamps are equal, diffTime is 0 and the guard makes every x 0
					// instead of dividing by zero.
					float currentTime = (difX / (diffTime == 0 ? 1 : diffTime));
					float x = width * currentTime;

					// startX/startY still hold the previous point's unshifted coordinates, so they
					// get the same offset and y flip before the segment is drawn. Points are joined
					// in the order add() received them; mData is never sorted.
					if (i > 0) {
						startX += (horizontalStart + 1);
						startY = border - startY + height;

						float stopX = x + (horizontalStart + 1);
						float stopY = border - y + height;

						canvas.drawLine(startX, startY, stopX, stopY, mPaint);
					} else if (maxCount == 1) {
						startX = (mWidth - border - 5) / 2.0F;
						startY = border - y + height;

						canvas.drawCircle(startX, startY, 5, mPaint);
					}

					// The unshifted coordinates are stored; the next pass offsets and flips them.
					startX = x;
					startY = y;

				}

				drawLabels(canvas);
			}
		}
	}


	private void drawBackground(Canvas canvas) {
		float bgMaxWidth = mWidth - border;
		float bgMaxHeight = mHeight - border;

		// Seven vertical lines split the width into six steps, each shifted right by
		// horizontalStart.
		float difXStep = bgMaxWidth / 6;

		for (int i = 0; i < 7; i++) {
			float tmpX = (difXStep * i);
			tmpX += horizontalStart;


			// The first line is the dark y axis, the last is only a 5 px tick below the plot, and
			// the rest are light grid lines.
			if (i == 0)
				canvas.drawLine(tmpX, bgMaxHeight - border, tmpX, border + 5, mBgDarkPaint);
			else if (i == 6)
				canvas.drawLine(tmpX, bgMaxHeight, tmpX, bgMaxHeight + 5, mBgLightPaint);
			else
				canvas.drawLine(tmpX, bgMaxHeight - border, tmpX, border, mBgLightPaint);
		}


		// Five horizontal lines at quarter steps from the top border; the last, dark one is the x
		// axis.
		float difYStep = bgMaxHeight / 4;

		for (int i = 0; i < 5; i++) {
			float tmpY = (difYStep * i);
			tmpY += border;
			if (i == 4)
				canvas.drawLine(horizontalStart - 5, tmpY, bgMaxWidth + border, tmpY, mBgDarkPaint);
			else
				canvas.drawLine(horizontalStart - 5, tmpY, bgMaxWidth + border, tmpY, mBgLightPaint);
		}

	}

	private void drawLabels(Canvas canvas) {
		int maxCount = mData.size();

		if (maxCount < 1)
			return;

		float bgMaxWidth = mWidth - border;
		float bgMaxHeight = mHeight - border;

		ArrayList<GraphData> sortedData = new ArrayList<GraphData>();
		// Copies, so rounding the label values leaves mData untouched
		for (GraphData source : mData) {
			GraphData copy = new GraphData();
			copy.timestamp = source.timestamp;
			copy.value = source.value;
			sortedData.add(copy);
		}

		/*
		 * Draw value numbers
		 */
		Collections.sort(sortedData, new Comparator<GraphData>() {
			public int compare(GraphData v1, GraphData v2) {
				// Sorts by value from highest to lowest, so labels run from the top down.
				return (v1.value == v2.value ? 0 : (v1.value < v2.value ? 1 : -1));
			}
		});

		int value = -1;

		for (int i = 0; i < maxCount; i++) {
			GraphData data = sortedData.get(i);

			// Each value is rounded down to a thousand, and the upper half gets 1000 added.
			// Example: 5200, 3700, 1200 with maxCount 3 give 6000, 3000, 1000.
			int element = (data.value / 1000) * 1000;
			data.value = element + ((i < maxCount / 2) ? 1000 : 0);

			if (value != data.value) {
				value = data.value;
			} else {
				// Equal labels sit next to each other after the sort, so only neighbours are
				// compared. maxCount shrinks here, so later steps split the halves by the reduced
				// count.
				sortedData.remove(i);
				i--;
				maxCount--;
			}
		}

		// The remaining labels are spaced evenly over the height, 7 px below each step so the text
		// sits under its line.
		float difYStep = bgMaxHeight / maxCount;
		for (int i = 0; i < maxCount; i++) {
			float tmpY = (difYStep * i);
			tmpY += border + 7;

			int currentValue = sortedData.get(i).value;

			// Digits are grouped, and commas are turned into spaces, giving 6000 as "6 000".
			String valueString = String.format("%,d", currentValue).replace(',', ' ');
			canvas.drawText(valueString, 5, tmpY, mLabelPaint);
		}

		sortedData.clear();
		// This list holds the same objects as mData, so sorting it leaves the drawing order in
		// mData unchanged.
		sortedData.addAll(mData);

		/*
		 * Draw date labels
		 */
		Collections.sort(sortedData, new Comparator<GraphData>() {
			@Override
			public int compare(GraphData t1, GraphData t2) {
				return (t1.timestamp == t2.timestamp ? 0 : (t1.timestamp < t2.timestamp ? -1 : 1));
			}
		});

		
		maxCount = sortedData.size();
		long valueL = -1;
		for (int i = 0; i < maxCount; i++) {
			GraphData data = sortedData.get(i);

			// Points sharing a timestamp count as one date; after the ascending sort they are
			// neighbours.
			if (valueL != data.timestamp) {
				valueL = data.timestamp;
			} else {
				sortedData.remove(i);
				i--;
				maxCount--;
			}
		}

		String date;

		if (maxCount == 1) {
			// Timestamps are taken as seconds and multiplied by 1000 for Date's milliseconds.
			long timestamp = sortedData.get(0).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));

			float sw = bgMaxWidth;
			float tw = mLabelPaint.measureText(date);
			// A single date is centred across the background width.
			float dx = (sw - tw) / 2;

			canvas.drawText(date, dx, bgMaxHeight + 7, mLabelPaint);
		} else if (maxCount == 2) {
			long timestamp = sortedData.get(0).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));
			canvas.drawText(date, horizontalStart, bgMaxHeight + 7, mLabelPaint);

			timestamp = sortedData.get(maxCount - 1).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));
			canvas.drawText(date, bgMaxWidth - mLabelPaint.measureText(date), bgMaxHeight + 7, mLabelPaint);
		} else {
			long timestamp = sortedData.get(0).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));
			canvas.drawText(date, horizontalStart, bgMaxHeight + 7, mLabelPaint);
			float tw1 = mLabelPaint.measureText(date);

			timestamp = sortedData.get(maxCount - 1).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));
			canvas.drawText(date, bgMaxWidth + border - mLabelPaint.measureText(date), bgMaxHeight + 7, mLabelPaint);
			float tw2 = mLabelPaint.measureText(date);

			// The middle date is the element at index maxCount / 2, e.g. index 2 of 5 distinct
			// timestamps.
			timestamp = sortedData.get(maxCount / 2).timestamp * 1000;
			date = mDateFormatter.format(new Date(timestamp));
			// The middle label is centred in the gap left between the first and last labels.
			float sw = bgMaxWidth + border - horizontalStart - tw1 - tw2;
			float tw3 = mLabelPaint.measureText(date);
			float segm = (sw - tw3) / 2;
			canvas.drawText(date, horizontalStart + tw1 + segm, bgMaxHeight + 7, mLabelPaint);
		}
	}

	private int getMaximalValue() {
		// An empty list yields 0, which makes processData use a range of 0..1000.
		int maxValue = 0;

		int maxCount = mData.size();

		if (maxCount != 0) {
			GraphData data = mData.get(0);
			maxValue = data.value;

			for (int i = 1; i < maxCount; i++) {
				GraphData tmp = mData.get(i);
				if (maxValue < tmp.value)
					maxValue = tmp.value;
			}
		}

		return maxValue;
	}

	private long getMaximalTime() {
		long maxValue = 0;

		int maxCount = mData.size();

		if (maxCount == 0)
			return maxValue;

		GraphData data = mData.get(0);
		maxValue = data.timestamp;

		for (int i = 1; i < maxCount; i++) {
			GraphData tmp = mData.get(i);
			if (maxValue < tmp.timestamp)
				maxValue = tmp.timestamp;
		}

		return maxValue;
	}

	private int getMinimalValue() {
		int minValue = 0;

		int maxCount = mData.size();

		if (maxCount != 0) {
			GraphData data = mData.get(0);
			minValue = data.value;

			for (int i = 1; i < maxCount; i++) {
				GraphData tmp = mData.get(i);
				if (tmp.value < minValue)
					minValue = tmp.value;
			}
		}

		return minValue;
	}

	private long getMinimalTime() {
		long minValue = 0;

		int maxCount = mData.size();

		if (maxCount == 0)
			return minValue;

		GraphData data = mData.get(0);
		minValue = data.timestamp;

		for (int i = 1; i < maxCount; i++) {
			GraphData tmp = mData.get(i);
			if (tmp.timestamp < minValue)
				minValue = tmp.timestamp;
		}

		return minValue;
	}


	/**
	 * Ranges are not refreshed here; processData has to run before the new point is scaled
	 * correctly.
	 */
	public void add(long timestamp, int value) {
		GraphData data = new GraphData();
		data.timestamp = timestamp;
		data.value = value;

		mData.add(data);
	}

	public void processData() {
		// Example: values from 1500 to 3200 give minValue 1000 and maxValue 3000 + 1000 = 4000, so
		// diffValue is 3000.
		maxValue = (getMaximalValue() / 1000) * 1000 + 1000;
		minValue = (getMinimalValue() / 1000) * 1000;
		diffValue = (maxValue - minValue);

		maxTime = getMaximalTime();
		minTime = getMinimalTime();
		diffTime = (maxTime - minTime);

		graphWidth = mWidth;
		graphHeight = mHeight - (border * 2);
	}

	private static class GraphData {
		public long timestamp;
		public int value;
	}

}
