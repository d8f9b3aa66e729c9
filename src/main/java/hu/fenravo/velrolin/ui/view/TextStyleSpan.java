/*
 * A span that changes both text measurement and drawing: measuring sets the typeface and pixel
 * size, and drawing reuses those settings and adds the colour.
 */
package hu.fenravo.velrolin.ui.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets typeface, colour and text size (in pixels) of the spanned text.
 */
public class TextStyleSpan extends MetricAffectingSpan {

	private final Typeface	mTypeface;
	private final int		mColor;
	private final float		mTextSize;

	public TextStyleSpan(Typeface typeface, int color, float textSize) {
		mTypeface = typeface;
		mColor = color;
		mTextSize = textSize;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		// Drawing applies the measuring settings first, so the drawn glyphs match the widths that
		// layout measured.
		updateMeasureState(paint);
		paint.setColor(mColor);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(mTypeface);
		paint.setTextSize(mTextSize);
	}
}
