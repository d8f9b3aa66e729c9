/*
 * Shows user reviews. bindView reads the rating, creation time, author, comment, pros and cons,
 * trims each one and drops empty or literal "null" values. It wraps pros and cons in localized
 * templates with the leading label in bold and hides each text view that ends up with no text.
 * getPagingParameters adds the current page number to requests.
 */
package hu.fenravo.velrolin.ui.details.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ReviewsData extends AdapterData {

	private static class ReviewViewHolder extends ViewHolder {
		TextView nameView;
		TextView dateView;
		TextView commentView;
		TextView prosView;
		TextView controsView;
		RatingBar ratingBar;
	}

	private String mNegativeText;
	private String mPositiveText;
	/**
	 * Built once from a resource pattern and reused for every row.
	 */
	private SimpleDateFormat mReviewDateFormatter;

	public ReviewsData() {
		Context context = StaticContextApplication.getAppContext();
		String reviewDatePatternText = context.getString(R.string.detailsReviewDatePatternText);
		mReviewDateFormatter = new SimpleDateFormat(reviewDatePatternText);
		mPositiveText = context.getString(R.string.detailsPozitiveText);
		mNegativeText = context.getString(R.string.detailsNegativeText);
	}

	@Override
	public View prepareView(LayoutInflater inflater, View convertView, int position) {
		if (convertView == null || !(convertView.getTag() instanceof ReviewViewHolder)) {
			ReviewViewHolder holder = new ReviewViewHolder();
			convertView = inflater.inflate(hu.velrolin.R.layout.details_list_item_reviews, null, false);
			convertView.setTag(holder);

			holder.ratingBar = (RatingBar) convertView.findViewById(R.details_list_item_reviews.ratingbar);
			holder.dateView = (TextView) convertView.findViewById(R.details_list_item_reviews.date);
			holder.nameView = (TextView) convertView.findViewById(R.details_list_item_reviews.name);
			holder.commentView = (TextView) convertView.findViewById(R.details_list_item_reviews.review);
			holder.prosView = (TextView) convertView.findViewById(R.details_list_item_reviews.pros);
			holder.controsView = (TextView) convertView.findViewById(R.details_list_item_reviews.contros);
		}
		return convertView;
	}

	@Override
	public void bindView(JSONObject item, ViewHolder baseHolder, int position) {
		ReviewViewHolder holder = (ReviewViewHolder) baseHolder;

		int rate = item != null ? item.optInt("creatorRating") : 0;
		long created = item != null ? item.optLong("created") : Calendar.getInstance().getTimeInMillis();
		String name = item != null ? item.optString("creatorName") : null;
		String comment = item != null ? item.optString("comment") : null;
		String pros = item != null ? item.optString("good") : null;
		String contros = item != null ? item.optString("bad") : null;

		// Empty values and the text "null", which optString yields for a JSON null, become null so
		// their views are hidden.
		name = isNotInvalid(name) ? name.trim() : null;
		comment = isNotInvalid(comment) ? comment.trim() : null;
		pros = isNotInvalid(pros) ? pros.trim() : null;
		contros = isNotInvalid(contros) ? contros.trim() : null;

		// Templates are applied only after trimming, so the validity check sees the cleaned text.
		pros = isNotInvalid(pros) ? String.format(mPositiveText, pros) : null;
		contros = isNotInvalid(contros) ? String.format(mNegativeText, contros) : null;

		// Bolds everything before the template's last two characters; when the template ends with
		// its %s placeholder, that is the label in front of the inserted text. A 7-character
		// template bolds the first 5 characters.
		SpannableString prosString = getSpannableText(pros, mPositiveText.length() - 2);
		SpannableString contrText = getSpannableText(contros, mNegativeText.length() - 2);

		// created is read as seconds since the epoch and scaled to milliseconds for Date.
		Date date = new Date(created * 1000);
		String formattedDate = mReviewDateFormatter.format(date);

		holder.ratingBar.setRating(rate);
		setText(holder.dateView, formattedDate);
		setText(holder.nameView, name);
		setText(holder.commentView, comment);
		setText(holder.prosView, prosString);
		setText(holder.controsView, contrText);
	}

	private boolean isNotInvalid(String value) {
		return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
	}

	/**
	 * Returns null for invalid input, which the Spanned setText overload then hides.
	 */
	private SpannableString getSpannableText(String value, int boldEnd) {
		SpannableString stringToReturn = null;
		if (isNotInvalid(value)) {
			StyleSpan spannableFontStyle = new StyleSpan(android.graphics.Typeface.BOLD);
			stringToReturn = new SpannableString(value);
			// With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span becomes bold but
			// text added at its end does not.
			stringToReturn.setSpan(spannableFontStyle, 0, boldEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return stringToReturn;
	}

	/**
	 * Unlike the Spanned overload, which checks only for null or empty, this one also hides the
	 * text "null".
	 */
	private void setText(TextView tview, String text) {
		tview.setText(text);
		if (isNotInvalid(text))
			tview.setVisibility(View.VISIBLE);
		else
			tview.setVisibility(View.GONE);
	}

	private void setText(TextView view, Spanned text) {
		view.setText(text);
		if (text == null || text.length() == 0)
			view.setVisibility(View.GONE);
		else
			view.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindSectionView(SectionIndexer indexer, ViewHolder holder, int position, int section,
			int positionInSection) {
	}

	@Override
	public String get(int section, String defaultString) {
		return null;
	}

	/**
	 * After one loadingNextPage call this returns "&reviewsPage=2".
	 */
	@Override
	public String getPagingParameters() {
		return "&reviewsPage=" + mPageCount;
	}

}
