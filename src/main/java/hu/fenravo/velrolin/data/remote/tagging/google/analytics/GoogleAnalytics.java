/*
 * Holds the Google Analytics tracker id, the single shared Tracker and the screen names sent as
 * page views. All ids and names are read from string resources through StaticContextApplication
 * during class initialization, so the application context must exist before this class is first
 * touched. The GATracker field is set by TagManager.initializate, cleared by TagManager.dispose,
 * and used as the lock when sending hits.
 */
package hu.fenravo.velrolin.data.remote.tagging.google.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;

public class GoogleAnalytics {

	public final static String TRACKER_ID = StaticContextApplication.getStaticString(R.string.ga_trackingId);

	/**
	 * Null until TagManager creates it and again after dispose; TagManager checks for null before
	 * each use and rebuilds the tracker.
	 */
	public static Tracker GATracker = null;
	//GA tags
	public final static String TAG_HOME = StaticContextApplication.getStaticString(R.string.gaStartPage);
	/**
	 * Each name is looked up once and kept for the life of the process, so changing the resource
	 * at runtime has no effect.
	 */
	public final static String TAG_CATEGORIES = StaticContextApplication.getStaticString(R.string.gaAllCategories);
	public final static String TAG_CATEGORY_PRODUCTS = StaticContextApplication.getStaticString(R.string.gaSearchProducts);
	public final static String TAG_CATEGORY_FILTER = StaticContextApplication.getStaticString(R.string.gaSearchFilter);
	public final static String TAG_SEARCH = StaticContextApplication.getStaticString(R.string.gaSearchResults);
	public final static String TAG_PRODUCTS_DETAIL = StaticContextApplication.getStaticString(R.string.gaProductDetails);
	public final static String TAG_PRODUCTS_IMAGES = StaticContextApplication.getStaticString(R.string.gaProductGallery);
	public final static String TAG_OFFER = StaticContextApplication.getStaticString(R.string.gaProductOffer);
	public final static String TAG_LIMITATIONS = StaticContextApplication.getStaticString(R.string.gaLimitations);
	public final static String TAG_LAST_20 = StaticContextApplication.getStaticString(R.string.gaLast20);

	public final static String TAG_BARCODE_CAMERA = StaticContextApplication.getStaticString(R.string.gaBarcodeByCamera);
	public final static String TAG_BARCODE_HANDS = StaticContextApplication.getStaticString(R.string.gaBarcodeByHand);
	public final static String TAG_SETTINGS = StaticContextApplication.getStaticString(R.string.gaInfoSettings);
	public final static String TAG_FEEDBACK = StaticContextApplication.getStaticString(R.string.gaInfoFeedback);
	public final static String TAG_IMPRINT = StaticContextApplication.getStaticString(R.string.gaInfoImprint);

	/**
	 * Uses the fully qualified library name because this wrapper has the same simple name; it
	 * returns the library's per-process instance.
	 */
	public static com.google.analytics.tracking.android.GoogleAnalytics getInstance(Context context){
		return com.google.analytics.tracking.android.GoogleAnalytics.getInstance(context);
	}
}
