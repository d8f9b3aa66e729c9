/*
 * Shows the details screen for one product. In onResume it takes either a product URL, which a
 * background DetailThread fetches, or stored JSON content from the launching Intent. buildView
 * then turns the response's "data" object into three data sets, prices, reviews and
 * specifications, and gives them to a list adapter. The list header holds an image gallery and a
 * radio group that switches between the three sets, and the footer holds a form for setting a
 * price limit. Thread results come back through mUrlHandler and FeedCallback into handleMessage.
 * The header and footer holders live in view tags, and the static listener classes keep a
 * reference to the activity that onDestroy clears.
 */
package hu.fenravo.velrolin.ui.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.Transaction;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.data.remote.thread.DetailThread;
import hu.fenravo.velrolin.data.remote.thread.SpecificationThread;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.details.data.AdapterData;
import hu.fenravo.velrolin.ui.details.data.PricesData;
import hu.fenravo.velrolin.ui.details.data.ReviewsData;
import hu.fenravo.velrolin.ui.details.data.SpecificationsData;
import hu.fenravo.velrolin.ui.details.gallery.ImageGalleryActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.history.HistoryDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseData;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;
import hu.fenravo.velrolin.ui.util.JSONObjectComparator;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;
import hu.fenravo.velrolin.ui.view.PinnedHeaderListView;
import hu.fenravo.velrolin.ui.view.gallery.GalleryView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseListActivity {

	/**
	 * Intent extra keys read in onResume. A non-empty EXTRA_URL wins, and EXTRA_CONTENT is read
	 * only when the URL is empty.
	 */
	public static final String EXTRA_TITLE			= "DetailsActivity_EXTRA_TITLE";
	public static final String EXTRA_URL			= "DetailsActivity_EXTRA_URL";
	public static final String EXTRA_CONTENT		= "DetailsActivity_EXTRA_CONTENT";

	/**
	 * Log TAG string
	 */
	private static final String TAG					= "PriceCompare-" + DetailsActivity.class.getSimpleName();
	/**
	 * Appended to the product URL before fetching. shareContent and createNewPriceObserving strip
	 * it again to get the web address.
	 */
	public static final String URL_ENDS			= "?_format=json";
	/**
	 * Values of Message.what that handleMessage dispatches on. They are passed to the threads
	 * together with mUrlHandler.
	 */
	private static final int MESSAGE_DETAILS		= 1;
	private static final int MESSAGE_SPECIFICATION_UDPATE	= 2;
	private static final int MESSAGE_PAGING_ITEMS			= 3;

	private PinnedHeaderListView						mListView;
	private DetailsListAdapter							mListAdapter;
	private TextView									mEmptyView;
	private View										mListFooterView;
	private View										mListHeaderView;

	private TextView									mProductName;
	/**
	 * Set from datasheet.primaryImage. It is always the first gallery entry and the image stored
	 * with history and limit records.
	 */
	private String										mPrimaryImage;

	private DetailsActivity.ClickHandler				mClickHandler;
	private DetailsActivity.RadioCheckHandler			mRadioCheckHandler;
	private DetailsActivity.ActionCompletedHandler		mActionCompletedHandler;
	private ImageDownloader								mImageLoader;
	/**
	 * Gallery URLs in the same order as the header gallery, so the gallery's current position
	 * indexes this array when it is passed to ImageGalleryActivity.
	 */
	private String[]									mImageUrls;

	private String										mTitle;
	/**
	 * Taken from data.priceMin with optInt, so it is 0 when absent. It feeds the footer text and
	 * the upper bound checked in createNewPriceObserving.
	 */
	private int											mMinPrice;
	/**
	 * After onResume it ends with URL_ENDS. It stays null when the product came from stored
	 * content.
	 */
	private String										mUrl;
	/**
	 * The JSON of the last built response. Its being non-null, like mUrl, stops onResume from
	 * loading again on later resumes.
	 */
	private String										mContent;
	/**
	 * The datasheet's _id.$id, set in processDatasheetObject. It is the key for price-limit lookup
	 * and the analytics item id.
	 */
	private String										mId;
	/**
	 * Feed.BASE followed by the category uri. It is null when the datasheet has no primaryCategory
	 * object.
	 */
	private String										mCategory;
	private JSONArray									mSimilarProducts;
	/**
	 * Created in onCreate, so it dispatches on the thread that ran onCreate. Every message goes
	 * through mCallback to handleMessage.
	 */
	private Handler										mUrlHandler;
	private FeedCallback								mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);

		setUpScreen();

		// These must exist before prepareListHeader and prepareListFooter run, because those
		// register mClickHandler and mRadioCheckHandler. Created later, they would be registered
		// as null.
		mRadioCheckHandler	= new RadioCheckHandler(this);
		mClickHandler		= new ClickHandler(this);
		mCallback			= new FeedCallback(this);
		mUrlHandler			= new Handler(mCallback);
		mActionCompletedHandler	= new ActionCompletedHandler(this);
		mListAdapter		= new DetailsListAdapter(this, R.drawable.empty_thumbnail);
		mImageLoader		= new ImageDownloader(R.drawable.empty_thumbnail);

		LayoutInflater inflater	= getLayoutInflater();
		// Inflated without a parent. They join the list only through addHeaderView and
		// addFooterView below.
		mListHeaderView			= inflater.inflate(R.layout.details_list_header, null, false);
		mListFooterView			= inflater.inflate(R.layout.details_list_footer, null, false);

		prepareListHeader();
		prepareListFooter();

		mProductName			= (TextView)findViewById(R.id.titleText);
		mListView				= (PinnedHeaderListView)getListView();
		mEmptyView				= (TextView)getEmptyView();
		// Header and footer are added before setAdapter, since ListView on older platform versions
		// accepts them only before an adapter is set. The single header is also why
		// onListItemClick subtracts 1 from the position.
		mListView.addHeaderView(mListHeaderView);
		mListView.addFooterView(mListFooterView);
		mListView.setOnScrollListener(mListAdapter);
		mListView.setAdapter(mListAdapter);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		View root = getWindow().getDecorView();

		root.setVisibility(View.VISIBLE);
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		((ViewGroup)root).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	/**
	 *  Stores the field references of the desired list header layout elements
	 */
	private static class ListHeaderViewHolder {
		public GalleryView	mProductGallery;
		public RadioGroup 	mGroup;
		public RadioButton 	mPricesButton;
		public RadioButton 	mReviewsButton;
		public RadioButton 	mSpecsButton;
	}

	/**
	 *  Stores the field references of the desired list footer layout elements
	 */
	private static class ListFooterViewHolder extends AdapterData.ViewHolder {
		public TextView		minimalPriceView;
		public EditText		maximalPriceView;
		public Button		setLimitView;
	}

	private void prepareListHeader() {
		ListHeaderViewHolder headerHolder	= new ListHeaderViewHolder();

		headerHolder.mProductGallery		= (GalleryView)mListHeaderView.findViewById(R.details_list_header.productGallery);
		headerHolder.mGroup					= (RadioGroup)mListHeaderView.findViewById(R.details_list_header.group);
		headerHolder.mPricesButton			= (RadioButton)mListHeaderView.findViewById(R.details_list_header.pricesButton);
		headerHolder.mReviewsButton			= (RadioButton)mListHeaderView.findViewById(R.details_list_header.reviewsButton);
		headerHolder.mSpecsButton			= (RadioButton)mListHeaderView.findViewById(R.details_list_header.specsButton);

		headerHolder.mProductGallery.setOnClickListener(mClickHandler);
		headerHolder.mGroup.setOnCheckedChangeListener(mRadioCheckHandler);

		// Every later header method reads the holder back from this tag. They all depend on
		// prepareListHeader having run, and none works after destroyHeaderView.
		mListHeaderView.setTag(headerHolder);
	}
	
	/**
	 * Undoes prepareListHeader by detaching the listeners and dropping the view references and the
	 * tag.
	 */
	private void destroyHeaderView() {
		ListHeaderViewHolder headerHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();

		headerHolder.mProductGallery.setOnClickListener(null);
		headerHolder.mGroup.setOnCheckedChangeListener(null);

		headerHolder.mProductGallery		= null;
		headerHolder.mGroup					= null;
		headerHolder.mPricesButton			= null;
		headerHolder.mReviewsButton			= null;
		headerHolder.mSpecsButton			= null;

		mListHeaderView.setTag(null);
	}

	/**
	 * Fills the footer holder. The set button carries the price EditText as its tag, so onClick
	 * can read the entered limit from the clicked view alone.
	 */
	private void prepareListFooter() {
		ListFooterViewHolder footerHolder	= new ListFooterViewHolder();

		footerHolder.minimalPriceView		= (TextView)mListFooterView.findViewById(R.details_list_footer.minPriceText);
		footerHolder.maximalPriceView		= (EditText)mListFooterView.findViewById(R.details_list_footer.maxPriceBox);
		footerHolder.setLimitView			= (Button)mListFooterView.findViewById(R.details_list_footer.setButton);

		footerHolder.setLimitView.setTag(footerHolder.maximalPriceView); // assign to the tag the dependent edit box
		footerHolder.setLimitView.setOnClickListener(mClickHandler);
		footerHolder.setLimitView.setOnTouchListener(Utils.touchListener);

		mListFooterView.setTag(footerHolder);
	}

	/**
	 * Undoes prepareListFooter, including the button's tag that points at the EditText.
	 */
	private void destroyFooterView() {
		ListFooterViewHolder footerHolder	= (ListFooterViewHolder)mListFooterView.getTag();

		footerHolder.setLimitView.setTag(null);
		footerHolder.setLimitView.setOnClickListener(null);
		footerHolder.setLimitView.setOnTouchListener(null);

		footerHolder.minimalPriceView		= null;
		footerHolder.maximalPriceView		= null;
		footerHolder.setLimitView			= null;

		mListFooterView.setTag(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		TagManager.tagPageVisit(GoogleAnalytics.TAG_PRODUCTS_DETAIL,
				GemiusTags.TAG_PRODUCTS_DETAIL);

		// Loads only the first time. Once buildView has set mContent or a URL has been read, later
		// resumes just tag the visit.
		if((mUrl == null) && (mContent == null)) {
			Intent intent = getIntent();

			mTitle = intent.getStringExtra(EXTRA_TITLE);

			// A missing or empty title falls back to the search title until buildView takes one
			// from the response.
			if((mTitle == null) || (mTitle.length() == 0))
				mProductName.setText(getString(R.string.title_search));
			else
				mProductName.setText(mTitle);

			mUrl				= intent.getStringExtra(EXTRA_URL);
			// Hidden while loading. buildView shows it again only after a response with a
			// datasheet, so an empty-list text never appears during the fetch.
			mEmptyView.setVisibility(View.GONE);

			if(TextUtils.isEmpty(mUrl)) {
				// get the content
				mContent		= intent.getStringExtra(EXTRA_CONTENT);

				if(!TextUtils.isEmpty(mContent)) {
					JSONObject object = null;

					try {
						object = new JSONObject(mContent);
					} catch(JSONException ex) {
						// cannot be parsed
						Log.e(TAG, "Can not parse the local content", ex);

						// A malformed EXTRA_CONTENT leaves the screen empty with the empty view
						// hidden. mContent keeps the raw text, so this is not retried on resume.
						return;
					}

					buildView(object);
				}
			} else {
				// For example ".../item/123" becomes ".../item/123/?_format=json" and
				// ".../item/123/" becomes ".../item/123/?_format=json".
				if(mUrl.endsWith("/"))
					mUrl += URL_ENDS;
				else
					mUrl += "/" + URL_ENDS;

				// Hidden again in handleMessage when the MESSAGE_DETAILS reply arrives.
				showProgressDialog();

				DetailThread thread	= new DetailThread(mUrlHandler, MESSAGE_DETAILS,
						R.string.title_search, mUrl);

				// Daemon status lets the process exit without waiting for this thread. The
				// priority is one step below normal.
				thread.setDaemon(true);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				thread.start();
			}
		}
	}

	/** Called when the activity is finished. */
	@Override
	protected void onDestroy() {
		// Listeners and handlers are detached before the list is torn down, so they no longer
		// reach the activity.
		mListView.setOnScrollListener(null);

		destroyHeaderView();
		destroyFooterView();

		mClickHandler.cleanUp();
		mClickHandler	= null;

		mRadioCheckHandler.cleanUp();
		mRadioCheckHandler	= null;

		// Messages already queued still reach mCallback. After its cleanUp, FeedCallback answers
		// them with true and does not call the activity.
		mUrlHandler		= null;

		mCallback.cleanUp();
		mCallback		= null;

		mActionCompletedHandler.cleanUp();
		mActionCompletedHandler	= null;

		mListAdapter.cleanUp();

		// The list teardown runs later from the view's message queue, after super.onDestroy has
		// returned. mListAdapter and mImageLoader stay set until the Runnable runs.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setAdapter(null);

				mListView.removeFooterView(mListFooterView);
				mListView.removeHeaderView(mListHeaderView);

				mListAdapter.destroy();
				mListAdapter	= null;
				mImageLoader.clearVirtualCache();
				mImageLoader	= null;
			}
		});

		super.onDestroy();
	}

	/**
	 * Stores the product in history under data.datasheet._id.$id, with link, primaryImage, title
	 * and priceMin. It saves mContent, which buildView has just set to this object's JSON.
	 */
	private void addToHistoryStack(JSONObject object) {
		if(object != null) {
			// A response without data, datasheet or its _id, such as an error response, is not
			// stored.
			JSONObject dataObject		= (object != null) ?object.optJSONObject("data") : null;
			JSONObject datasheetObject	= (dataObject != null) ?
					dataObject.optJSONObject("datasheet") : null;
			JSONObject idObject			= (datasheetObject != null) ?
					datasheetObject.optJSONObject("_id") : null;

			if(idObject == null)
				return;

			DatabaseData data	= new DatabaseData();
			data.id				= idObject.optString("$id");
			data.url			= dataObject.optString("link");
			data.imageUrl		= datasheetObject.optString("primaryImage");
			data.name			= dataObject.optString("title");
			data.minPrice		= dataObject.optInt("priceMin");
			data.content		= mContent;
			// set the timestamp the current date
			data.timestamp		= Calendar.getInstance().getTimeInMillis();

			HistoryDatabaseHelper helper	= new HistoryDatabaseHelper(getApplicationContext());

			UserListManager.add(helper, new DatabaseData[] { data }, null);
		}
	}

	private void buildView(JSONObject object) {
		if(object != null) {
			// Set before addToHistoryStack so the history entry stores this response's JSON and
			// not an earlier value.
			mContent		= object.toString();

			addToHistoryStack(object);

			JSONObject dataObject		= (object != null) ? object.optJSONObject("data") : null;

			// Without data.datasheet the adapter gets no data, the empty view stays hidden, and
			// the header's gallery and tabs are never made visible.
			if((dataObject != null) && (dataObject.optJSONObject("datasheet") != null)) {
				mMinPrice			= dataObject.optInt("priceMin");

				// A title given in the Intent takes precedence over the one in the response.
				if(TextUtils.isEmpty(mTitle)) {
					mTitle			= dataObject.optString("title");
					mProductName.setText(mTitle);
				}
	
				PricesData pricesData			= new PricesData();
				pricesData.setOnClickListener(mClickHandler);
	
				ReviewsData reviewsData			= new ReviewsData();
				SpecificationsData specsData	= new SpecificationsData();
				specsData.setHeaderView(getLayoutInflater().inflate(R.layout.common_header,
						mListView, false));
				// This matches the "groupName" key that processDatasheetObject writes into each
				// property in place of groupId.
				specsData.setKey("groupName");
	
				JSONObject datasheet			= dataObject.optJSONObject("datasheet");
				JSONArray groupArray			= dataObject.optJSONArray("groups");
				// Group titles keyed by group _id, used to replace each property's groupId.
				HashMap<String, String> groupMap	= getGroupsMap(groupArray);
				processDatasheetObject(datasheet, groupMap, specsData);
	
				JSONArray offers				= dataObject.optJSONArray("offers");
				// Each process method disables its tab button when its list is empty.
				// bindListHeaderView relies on that when choosing the first tab.
				processOffersArray(offers, pricesData);
	
				JSONObject reviews				= dataObject.optJSONObject("datasheetRating");
				processReviewsArray(reviews, reviewsData);
	
				JSONArray similarProducts		= dataObject.optJSONArray("similarProducts");
				processSimilarProductsArray(similarProducts);
	
				// The review count comes from datasheetRating.container.contentCount, or 0 when
				// either object is missing.
				JSONObject containerObject	= (reviews != null) ? reviews.optJSONObject("container") : null;
				reviewsData.setMaxCount((containerObject != null) ?
						containerObject.optInt("contentCount") : 0);
	
				mEmptyView.setVisibility(View.VISIBLE);
	
				// The order fixes the selection indexes used elsewhere: 0 is prices, 1 is reviews
				// and 2 is specifications, as in onCheckedChanged, onListItemClick and
				// handleMessage.
				mListAdapter.setData(pricesData, reviewsData, specsData);
	
				bindListHeaderView();
				bindListFooterView();
			}
		}
	}

	private void bindListHeaderView() {
		ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();

		// Checks the first enabled tab in the order prices, reviews, specifications. check fires
		// onCheckedChanged through mRadioCheckHandler. If all three are disabled, nothing is
		// checked and no data set is selected.
		if(listHeaderHolder.mPricesButton.isEnabled())
			listHeaderHolder.mGroup.check(R.details_list_header.pricesButton);
		else if(listHeaderHolder.mReviewsButton.isEnabled())
			listHeaderHolder.mGroup.check(R.details_list_header.reviewsButton);
		else if(listHeaderHolder.mSpecsButton.isEnabled())
			listHeaderHolder.mGroup.check(R.details_list_header.specsButton);

		listHeaderHolder.mProductGallery.setVisibility(View.VISIBLE);
		listHeaderHolder.mGroup.setVisibility(View.VISIBLE);
	}

	private void bindListFooterView() {
		ListFooterViewHolder listFooterHolder	= (ListFooterViewHolder)mListFooterView.getTag();
		// In a locale whose grouping separator is a comma, 1234567 is formatted as "1,234,567 Ft"
		// and shown as "1 234 567 Ft".
		String minPriceText						= String.format("%,d Ft", mMinPrice).replace(',', ' ');
		listFooterHolder.minimalPriceView.setText(minPriceText);
	}

	/**
	 * Builds a map from group _id to title. A null array gives an empty map, a later duplicate _id
	 * overwrites an earlier one, and non-object entries are skipped.
	 */
	private HashMap<String, String> getGroupsMap(JSONArray array) {
		HashMap<String, String> map		= new HashMap<String, String>();
		int length						= (array != null) ? array.length() : 0;
		JSONObject object				= null;
		String id						= null;
		String title					= null;

		for(int i = 0; i < length; i++) {
			object						= array.optJSONObject(i);

			if(object != null) {
				id							= object.optString("_id");
				title						= object.optString("title");

				map.put(id, title);
			}
		}

		return map;
	}

	/**
	 * Fills the header gallery and mImageUrls, sets mId and mCategory, and adds every property
	 * object to specsData. buildView calls it only with a non-null datasheet.
	 */
	private void processDatasheetObject(JSONObject datasheetObject, HashMap<String, String> groups,
			SpecificationsData specsData) {
		ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();
		// buildView calls this only when the datasheet is present. mId stays null when there is no
		// _id.
		JSONObject idObject						= datasheetObject.optJSONObject("_id");

		mId								= (idObject != null) ?
				idObject.optString("$id") : null;

		mPrimaryImage	= datasheetObject.optString("primaryImage");
		// The primary image goes into the gallery before the loop, keeping gallery positions equal
		// to mImageUrls indexes.
		listHeaderHolder.mProductGallery.addUrl(mPrimaryImage);

		JSONArray images			= datasheetObject.optJSONArray("images");
		int length					= (images != null) ? images.length() : 0;
		String imageUrl				= null;

		// Index 0 always holds the primary image, and the other images follow in order, skipping
		// any equal to it ignoring case. The array has room for the primary and every image, and
		// is cut to the entries filled after the loop.
		mImageUrls					= new String[length + 1];
		mImageUrls[0]				= mPrimaryImage;

		int pos						= 1;

		for(int i = 0; i < length; i++) {
			imageUrl			= images.optString(i);

			if((imageUrl != null) &&
					!imageUrl.equalsIgnoreCase(mPrimaryImage)) {
				mImageUrls[pos++]	= imageUrl;
				listHeaderHolder.mProductGallery.addUrl(imageUrl);
			}
		}

		// For example, primary "a" with images ["A","b","c"] makes an array of 4. "A" is skipped,
		// pos ends at 3, and the result is ["a","b","c"].
		mImageUrls					= Arrays.copyOf(mImageUrls, pos);

		listHeaderHolder.mProductGallery.notifyDataSetChanged();

		JSONArray properties		= datasheetObject.optJSONArray("properties");
		length						= (properties != null) ? properties.length() : 0;

		// With no properties, the specifications tab cannot be chosen.
		if(length == 0)
			listHeaderHolder.mSpecsButton.setEnabled(false);

		JSONObject object			= null;
		String groupId				= null;

		for(int i = 0; i < length; i++) {
			object					= properties.optJSONObject(i);

			if(object != null) {
				groupId					= object.optString("groupId");

				// The property object is changed in place: its groupId is swapped for the matching
				// group title under "groupName" before it is added.
				try {
					object.remove("groupId");
					object.put("groupName", groups.get(groupId));
				} catch(JSONException ex) {
					Log.e(TAG, "Can not replace the group id with the name in the object: " +
							object, ex);
				}

				specsData.add(object);
			}
		}

		boolean needLinkSpecifications = false;

		if(datasheetObject.has("primaryCategory")) {
			JSONObject categoryObject = datasheetObject.optJSONObject("primaryCategory");

			if(categoryObject != null) {
				// For example, a uri "/cat" gives Feed.BASE + "/cat". callOfferClick strips
				// Feed.BASE again, and callSpecificationClick uses the whole value as a search
				// URL.
				mCategory = Feed.BASE + categoryObject.optString("uri");

				if(needLinkSpecifications) {
					SpecificationThread thread	= new SpecificationThread(mUrlHandler, MESSAGE_SPECIFICATION_UDPATE,
							mCategory, specsData);

					thread.setDaemon(true);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					thread.start();
				}
			}
		}
	}

	/**
	 * Adds every offer entry to pricesData, then sorts the list by each offer's "price" field. An
	 * empty or missing array disables the prices tab instead.
	 */
	private void processOffersArray(JSONArray offersArray, PricesData pricesData) {
		int length					= (offersArray != null) ? offersArray.length() : 0;
		JSONObject object			= null;

		if(length != 0) {
			for(int i = 0; i < length; i++) {
				object				= offersArray.optJSONObject(i);

				pricesData.add(object);
			}

			// order the list by price default
			pricesData.sort(new JSONObjectComparator(false, "price"));
		} else {
			ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();
			listHeaderHolder.mPricesButton.setEnabled(false);
		}
	}

	/**
	 * Adds the review entries from datasheetRating.content to reviewsData. A missing object or an
	 * empty array disables the reviews tab. More reviews arrive later through
	 * MESSAGE_PAGING_ITEMS.
	 */
	private void processReviewsArray(JSONObject reviewsObject, ReviewsData reviewsData) {
		JSONArray contentArray		= (reviewsObject != null) ? reviewsObject.optJSONArray("content") : null;
		int length					= (contentArray != null) ? contentArray.length() : 0;
		JSONObject object			= null;

		if(length == 0) {
			ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();
			listHeaderHolder.mReviewsButton.setEnabled(false);
		} else {
			for(int i = 0; i < length; i++) {
				object				= contentArray.optJSONObject(i);

				reviewsData.add(object);
			}
		}
	}

	private void processSimilarProductsArray(JSONArray productsArray) {
		// Kept only so showSimilarProducts can tell whether any exist.
		mSimilarProducts = productsArray;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();

		// RadioGroup reports -1 when the check is cleared, and that case changes nothing.
		if((group == listHeaderHolder.mGroup) && (checkedId > -1)) {
			if(checkedId == R.details_list_header.pricesButton) {
				mEmptyView.setText(R.string.detailsEmptyPricesText);
				mListAdapter.changeSelection(0);
				// The price-limit footer is shown only on the prices tab.
				mListFooterView.findViewById(R.details_list_footer.footerRoot).setVisibility(View.VISIBLE);
			} else if(checkedId == R.details_list_header.reviewsButton) {
				mEmptyView.setText(R.string.detailsEmptyReviewsText);
				mListAdapter.changeSelection(1);
				mListFooterView.findViewById(R.details_list_footer.footerRoot).setVisibility(View.GONE);
			} else if(checkedId == R.details_list_header.specsButton) {
				mEmptyView.setText(R.string.detailsEmptySpecsText);
				mListAdapter.changeSelection(2);
				mListFooterView.findViewById(R.details_list_footer.footerRoot).setVisibility(View.GONE);
			}

			// The pinned header is refreshed after changeSelection so it belongs to the newly
			// selected data set.
			mListView.setPinnedHeaderView(mListAdapter.getHeaderView());
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		ListHeaderViewHolder listHeaderHolder	= (ListHeaderViewHolder)mListHeaderView.getTag();

		// Opens the full gallery at the image currently shown. This works because gallery
		// positions match mImageUrls.
		if(v == listHeaderHolder.mProductGallery) {
			int displayedChild	= listHeaderHolder.mProductGallery.getCurrentItemPosition();

			Intent galleryIntent	= new Intent(getApplicationContext(), ImageGalleryActivity.class);
			galleryIntent.putExtra(ImageGalleryActivity.EXTRA_TITLE_STR, mTitle);
			galleryIntent.putExtra(ImageGalleryActivity.EXTRA_URLS_STRA, mImageUrls);
			galleryIntent.putExtra(ImageGalleryActivity.EXTRA_POSITION_INT, displayedChild);

			Utils.startActivity(this, galleryIntent);
		} else if(v.getId() == R.details_list_footer.setButton) {
			EditText priceBox	= (EditText)v.getTag();
			String limitPrice	= priceBox.getText().toString();

			if(TextUtils.isEmpty(limitPrice)) {
				AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
				dialog.setCancelable(false);
				dialog.setTitle(R.string.dialogWarningTitle);
				dialog.setMessage(R.string.detailsMissingPriceLimitText);

				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.show();
			} else
				setPriceLimit(limitPrice);
		} else
			super.onClick(v);
	}

	/**
	 * Looks up an existing limit for mId. limit stays -1 when there is no row or no limit column,
	 * so any stored value of 0 or more counts as existing and offers to open the limit list.
	 * Otherwise it creates a new one.
	 */
	protected void setPriceLimit(String price) {
		/*
		 * Only one price limit can be created/product, but only if the user has not already have one.
		 * If a price limit exists ask whether to watch the price limits.
		 */
		LimitationDatabaseHelper helper	= new LimitationDatabaseHelper(getApplicationContext());
		Cursor c				= null;
		long limit				= -1L;

		// The cursor is queried, read and closed while holding the helper's lock object, so other
		// code synchronizing on the same object does not overlap with it.
		synchronized(helper.getLockableObject()) {
			c					= helper.selectItemById(mId);

			if((c != null) && c.moveToFirst()) {
				if(c.getCount() > 0) {
					int limitCol = c.getColumnIndex(LimitationDatabaseHelper.KEY_LIMIT_LNG);

					if(limitCol > -1)
						limit = c.getLong(limitCol);
				}
			}

			if(c != null)
				c.close();
		}
		helper.close();

		if(limit > -1L) {
			// price limit is already exist
			String title						= getString(R.string.dialogWarningTitle);
			// Grouped the same way as the footer price, for example 15000 becomes "15 000" when
			// the grouping separator is a comma.
			String limit_str					= String.format("%,d", limit).replace(',', ' ');
			String text							= String.format(getString(R.string.limitObservingExistText), limit_str);

			AlertDialog.Builder dialog			= new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(title);
			dialog.setMessage(text);

			dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startPriceObservingList();
				}
			});
			dialog.setNegativeButton(android.R.string.no, null);
			dialog.show();
		} else
			createNewPriceObserving(price);
	}

	/**
	 * Shows an alert dialog if there are no similar products or there is no connection
	 */
	protected void showSimilarProducts() {
		if((mSimilarProducts == null) || (mSimilarProducts.length() == 0))
			showNoSimilarProductsDialog();
		else if(!Utils.isOnline())
			Utils.showNoConnectionDialog(this);
	}

	/**
	 * Shares the product name and URL with others
	 */
	protected void shareContent() {
		// Shares the web address, which is mUrl without URL_ENDS. A product opened from stored
		// content has no mUrl and is not shared.
		if(!Utils.isOnline()) {
			Utils.showNoConnectionDialog(this);
		} else if((mTitle != null) && (mUrl != null)) {
			// remove the ending string if any
			String webUrl = mUrl;
			if(mUrl.endsWith(URL_ENDS)) {
				webUrl = mUrl.substring(0, mUrl.length() - URL_ENDS.length());
			}

			// create the send intent
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TITLE, mTitle);
			share.putExtra(Intent.EXTRA_TEXT, webUrl);
			share.putExtra(Intent.EXTRA_SUBJECT, mTitle);

			// get the chooser to execute the intent
			startActivity(Intent.createChooser(share, getString(R.string.shareTitle)));
		}
	}

	/**
	 * Shows a dialog which informs the user that there are no similar products
	 */
	private void showNoSimilarProductsDialog() {
		// no similar products
		AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.similar_products);
		dialog.setMessage(R.string.similar_products_empty);

		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/**
	 * Removes every non-digit before parsing, so "12 500 Ft" becomes 12500. Input without digits
	 * leaves "", and input too long for a long fails to parse. Both are only logged, with no
	 * dialog and nothing stored.
	 */
	private void createNewPriceObserving(String price) {
		long timestamp		= Calendar.getInstance().getTimeInMillis();
		long priceL			= 0;

		try {
			priceL			= Long.parseLong(price.replaceAll("[^0-9]+", ""));
		} catch(NumberFormatException ex) {
			Log.e(TAG, "Can not parse the new number text", ex);

			return;
		}

		// The limit may equal the minimum price but not exceed it. For example, with mMinPrice
		// 10000, a limit of 12000 shows the warning and 10000 is stored.
		if(mMinPrice < priceL) {
			// the price limit cannot be more than the minimum price
			String title	= getString(R.string.dialogWarningTitle);
			String minPrice_str	= String.format("%,d", mMinPrice).replace(',', ' ');
			String text	= String.format(getString(R.string.limitObservingWarningInfoText),
					minPrice_str);

			AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(title);
			dialog.setMessage(text);

			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show();
		} else {
			String webUrl	= mUrl;

			// Cuts mUrl at URL_ENDS, for example "…/item/?_format=json" becomes "…/item/". A
			// product opened from stored content has no mUrl, and its limit is stored without one.
			int pos		= (webUrl != null) ? webUrl.indexOf(URL_ENDS) : -1;
			if(pos > -1) {
				webUrl		= mUrl.substring(0, pos);
			}

			LimitationDatabaseData[] data	= new LimitationDatabaseData[1];
			data[0]				= new LimitationDatabaseData();
			data[0].id			= mId;
			data[0].url			= webUrl;
			data[0].imageUrl	= mPrimaryImage;
			data[0].name		= mTitle;
			data[0].minPrice	= mMinPrice;
			data[0].content		= mContent;
			data[0].limit		= priceL;
			data[0].timestamp	= timestamp;
			data[0].warned		= false;

			LimitationDatabaseHelper helper	= new LimitationDatabaseHelper(
					StaticContextApplication.getAppContext());
			// The outcome arrives at onActionCompleted through mActionCompletedHandler.
			UserListManager.add(helper, data, mActionCompletedHandler);
		}
	}

	protected void startPriceObservingList() {
		Utils.startActivity(this, LimitationListActivity.class);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(!Utils.isOnline())
			Utils.showNoConnectionDialog(this);
		else {
			// the list has one header view
			int realPosition			= position - 1;
			JSONObject object			= (JSONObject)mListAdapter.getItem(realPosition);

			if(object == null)
				Log.e(TAG, "Can not handle click of a NULL item!!!");
			else {
				// Only the prices (0) and specifications (2) tabs react to item clicks. Review
				// rows are ignored.
				int selected			= mListAdapter.getSelected();

				if(selected == 0)
					callOfferClick(v, realPosition, id, object);
				else if(selected == 2)
					callSpecificationClick(v, realPosition, id, object);
			}
		}
	}

	/**
	 * Reports an analytics transaction whose id is the current time in milliseconds, with one item
	 * priced at the offer's credit (0 when absent) and quantity 1. It then opens the offer's url
	 * in BrowserActivity titled with the shop name.
	 */
	private void callOfferClick(View v, int position, long id, JSONObject object) {
		// Google analytics
		Transaction.Builder builder = new Transaction.Builder(
				String.valueOf(Calendar.getInstance().getTimeInMillis()), 0L);

		builder.setAffiliation("PriceCompare Android application");

		builder.setShippingCostInMicros(0L);

		int credit = (object == null) ? 0 : object.optInt("credit");

		Transaction.Item.Builder itemBuilder = new Transaction.Item.Builder(mId, mTitle, credit, 1L);

		// This is the reverse of the prefix added in processDatasheetObject. mCategory is set only
		// when the datasheet had a primaryCategory; without one the item has no category.
		String category = (mCategory != null) ?
				mCategory.substring(Feed.BASE.length()) : null;
		itemBuilder.setProductCategory(category);

		Transaction trans = builder.build();
		trans.addItem(itemBuilder.build());

		TagManager.sendTransaction(trans);

		String title		= object.optString("shopName");
		String url			= object.optString("url");
		Intent browserIntent= new Intent(getApplicationContext(), BrowserActivity.class);
		browserIntent.setData(Uri.parse(url));
		browserIntent.putExtra(BrowserActivity.EXTRA_TITLE, title);
		Utils.startActivity(this, browserIntent);
	}

	private void callSpecificationClick(View v, int position, long id, JSONObject object) {
		// Only specification rows carrying a "search" value start a category search, with
		// mCategory as the search URL.
		if(object.has("search")) {
			String search				= object.optString("search");
			Intent searchIntent			= new Intent(getApplicationContext(), SearchListActivity.class);
			searchIntent.putExtra(SearchListActivity.INTENT_URL, mCategory);
			searchIntent.putExtra(SearchListActivity.INTENT_SEARCH_TEXT, search);
			searchIntent.putExtra(SearchListActivity.INTENT_MODE, SearchListActivity.MODE.CATEGORY.ordinal());
			Utils.startActivity(this, searchIntent);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Results that arrive while the activity is finishing are dropped but still reported as
		// handled.
		if(isFinishing())
			; // do nothing
		else if(msg.what == MESSAGE_DETAILS) {
			// msg.obj may be null, and buildView then does nothing. The progress dialog is hidden
			// either way.
			buildView((JSONObject)msg.obj);

			hideProgressDialog();
		} else if(msg.what == MESSAGE_SPECIFICATION_UDPATE) {
			// The specifications list is refreshed only while it is the visible tab.
			if(mListAdapter.getSelected() == 2) {
				// if selected then update
				mListAdapter.notifyDataSetChanged();
			}
		} else if(msg.what == MESSAGE_PAGING_ITEMS) {
			JSONObject rootObject	= (JSONObject)msg.obj;
			JSONObject dataObject	= (rootObject != null) ? rootObject.optJSONObject("data") : null;

			// Paged results are applied only when the selected data set is the reviews set. The
			// new reviews come from data.datasheetRating.content.
			AdapterData data		= mListAdapter.getDataItem(mListAdapter.getSelected());

			if(data instanceof ReviewsData) {
				JSONObject reviewsObject= (dataObject != null) ?
						dataObject.optJSONObject("datasheetRating") : null;
				JSONArray contentArray	= (reviewsObject != null) ?
						reviewsObject.optJSONArray("content") : null;
				int length				= (contentArray != null) ? contentArray.length() : 0;
				JSONObject reviewObject	= null;
	
				for(int i = 0; i < length; i++) {
					reviewObject		= contentArray.optJSONObject(i);

					data.add(reviewObject);
				}
			}

			// Paging is always ended, even when nothing was added, so the adapter can ask for more
			// later.
			mListAdapter.stopPaging();
		} else
			return super.handleMessage(msg);

		return true;
	}

	/**
	 * Acts only when at least one row was inserted. It hides the keyboard from the price box and
	 * confirms. A failed insert shows nothing.
	 */
	public void onActionCompleted(boolean success, long inserted) {
		// it is only one thing so call the UI part here
		if(inserted > 0L) {
			ListFooterViewHolder footerViewHolder	= (ListFooterViewHolder)mListFooterView.getTag();
			// hide the keyboard after insertion if the set was successful
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(footerViewHolder.maximalPriceView.getWindowToken(), 0);

			AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.dialogCongratulationTitle);
			dialog.setMessage(R.string.limitObservingSuccessText);

			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show();
		}
	}

	/**
	 * Builds the next page URL from mUrl, which already ends with URL_ENDS, by appending the
	 * paging parameters of every data set in index order. The reply comes back as
	 * MESSAGE_PAGING_ITEMS.
	 */
	public void loadMoreItem() {
		String extraUrlParameters = "";

		int dataCount	= mListAdapter.getDataCount();
		for(int i = 0; i < dataCount; i ++) {
			AdapterData data	= mListAdapter.getDataItem(i);

			if(data != null) {
				String params	= data.getPagingParameters();

				if(!TextUtils.isEmpty(params))
					extraUrlParameters	+= params;
			}
		}

		DetailThread thread	= new DetailThread(mUrlHandler, MESSAGE_PAGING_ITEMS,
				R.string.title_search, mUrl + extraUrlParameters);

		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Any dialog cancel routed to this activity closes the screen.
		finish();
	}

	/**
	 * The listeners are static classes holding an explicit activity reference that onDestroy drops
	 * through cleanUp. Only FeedCallback checks for the cleared reference, so the others must not
	 * fire after cleanUp.
	 */
	private static class BaseListener {
		protected DetailsActivity mActivity;

		public BaseListener(DetailsActivity activity) {
			mActivity = activity;
		}

		public void cleanUp() {
			mActivity = null;
		}
	}

	private static class RadioCheckHandler extends BaseListener implements RadioGroup.OnCheckedChangeListener {

		public RadioCheckHandler(DetailsActivity activity) {
			super(activity);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mActivity.onCheckedChanged(group, checkedId);
		}
	};

	private static class ClickHandler extends BaseListener implements View.OnClickListener {
		public ClickHandler(DetailsActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			mActivity.onClick(v);
		}
	}

	private static class FeedCallback extends BaseListener implements Handler.Callback {

		public FeedCallback(DetailsActivity activity) {
			super(activity);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// After cleanUp it still returns true, marking late messages as handled without
			// touching the destroyed activity.
			return (mActivity == null) ? true : mActivity.handleMessage(msg);
		}
	}

	private static class ActionCompletedHandler extends BaseListener implements UserListManager.OnActionCompletedListener {

		public ActionCompletedHandler(DetailsActivity activity) {
			super(activity);
		}

		@Override
		public void onActionCompleted(boolean success, long changes) {
			// Forwards the insert result from UserListManager.add to the activity's
			// onActionCompleted.
			mActivity.onActionCompleted(success, changes);
		}
		
	}
}
