/*
 * Shows a paged product list for a free-text search, a barcode search or a category URL, with
 * sorting, a switchable filter panel and a barcode validity prompt. Intent extras pick the mode,
 * and onResume starts the first fetch. Background SearchThread or CategoryProductsThread instances
 * post results to mHandler, and handleMessage routes them into processMessage, which fills both
 * the product adapter and the filter adapter. Scrolling to the end requests the next page while
 * hasMoreItems holds, and choosing a sort order or applying filters restarts from the first page.
 * Static listener classes forward events to the activity and drop their reference in onDestroy,
 * after which late thread messages are swallowed.
 */
package hu.fenravo.velrolin.ui.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Search;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.data.remote.thread.CategoryProductsThread;
import hu.fenravo.velrolin.data.remote.thread.SearchThread;
import hu.fenravo.velrolin.data.remote.thread.SendBarcodeThread;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.details.BrowserActivity;
import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.search.filter.CheckChild;
import hu.fenravo.velrolin.ui.search.filter.Child;
import hu.fenravo.velrolin.ui.search.filter.FilterDialogActivity;
import hu.fenravo.velrolin.ui.search.filter.FilterEntity;
import hu.fenravo.velrolin.ui.search.filter.FilterListAdapter;
import hu.fenravo.velrolin.ui.search.filter.Group;
import hu.fenravo.velrolin.ui.search.filter.IntervalChild;
import hu.fenravo.velrolin.ui.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchListActivity extends BaseListActivity {
	private static final String TAG = "Velrolin.hu-" + SearchListActivity.class.getSimpleName();

	/**
	 * Both arrays are indexed by getSelectedSorterPosition: sort02 selects index 0, sort03 or any
	 * other tagged id selects 1, and sort01 selects 2. Search and category requests use the entry
	 * at the same index.
	 */
	private static final String[] SEARCH_SORTER = { "priceasc", "pricedesc", "rank" };
	private static final String[] CATEGORY_SORTER = { "olcso", "arak", "nepszeru" };

        //az alap view a listára vonatkozik amíg a szűrők vannak mutatva azt a LAYOUT_FILTER mutatja
	private static final int LAYOUT_USERLIST = 0;
	/**
	 * Index of the ViewSwitcher child that holds the filter panel. LAYOUT_USERLIST, 0, is the
	 * product list, and showFilter and hideFilter switch between them.
	 */
	private static final int LAYOUT_FILTER = 1;

	/**
	 * Stored in the intent as an ordinal under INTENT_MODE, so the order of these constants must
	 * match what callers put there. SEARCH is the default when the extra is missing.
	 */
	public enum MODE {
		SEARCH, CATEGORY
	}

	/**
	 * INTENT_SEARCH_TEXT is the query in search mode but a ready filter query fragment in category
	 * mode. INTENT_URL is read only in category mode.
	 */
	public static final String INTENT_MODE = "SearchListActivity::INTENT_MODE";
	public static final String INTENT_SUGGESTION = "SearchListActivity::INTENT_SUGGESTION";
	public static final String INTENT_SEARCH_TEXT = "SearchListActivity::INTENT_SEARCH_TEXT";
	public static final String INTENT_URL = "SearchListActivity::INTENT_URL";

	/**
	 * Request code that onActivityResult matches to recognise a result from FilterDialogActivity.
	 */
	private static final int REQUEST_DIALOG_FILTER = 47268;

	/**
	 * Values of Message.what handed to the background threads along with mHandler. handleMessage
	 * branches on the two barcode codes and tells search and category results apart only by the
	 * type of msg.obj.
	 */
	private static final int MESSAGE_SEARCH = 1;
	private static final int MESSAGE_CATEGORY_PRODUCTS = 2;
	private static final int MESSAGE_SEND_BARCODE = 3;
	private static final int MESSAGE_VALIDITY_BARCODE = 4;

	private TextView mEmptyView;
	private ListView mListView;
	private SearchListAdapter mAdapter;

	private FilterListAdapter mFilterAdapter;

	private ListView mFilterListView;

	/**
	 * Drives the slide in and out of mValidatorLayout. Its target is set again before each fresh
	 * fetch.
	 */
	private AnimationHub mAnimationHub;

	private ViewSwitcher mSwitcher;
	private TextView mTitleText;
	private Button mFilterButton;
	private TextView mFilterCountText;
	private RadioGroup mFunctionsGroup;
	private RadioButton mSort01;
	private RadioButton mSort02;
	private RadioButton mSort03;
	private Button mApplyFilterButton;
	private Button mRemoveFilterButton;
	private LinearLayout mButtonLayout;
	private WebView mMessageText;

	private RelativeLayout mValidatorLayout;
	private Button mValidatorButtonYes;
	private Button mValidatorButtonNo;

	private SearchListActivity.ClickHandler mClickHandler;
	private SearchListActivity.ScrollListener mScrollListener;
	private SearchListActivity.OnItemClickListener mOnItemClickListener;
	/**
	 * Built with mCallbackHandler on the thread that runs onCreate, so every result posted by a
	 * worker thread reaches handleMessage there.
	 */
	private Handler mHandler;
	private CallbackHandler mCallbackHandler;
	private SearchListActivity.SortChangeListener mSortChangeListener;

	/**
	 * Set when a filter dialog returns OK. If the list is empty, the following onResume then skips
	 * one category reload and clears the flag.
	 */
	private boolean filterApplied;

	private MODE mMode;

	/**
	 * In search mode this is the query, which may start with Feed.BARCODE_PREFIX. All barcode
	 * handling keys off that prefix through isBarcodeSearch.
	 */
	private String searchText;
	/**
	 * Category listing URL passed to every CategoryProductsThread.
	 */
	private String url;
	/**
	 * mSearchTitle is the list title from the last result. mFilterTitle is the filter panel
	 * header, formatted from it.
	 */
	private String mSearchTitle;
	private String mFilterTitle;

	/**
	 * True while the row count is below the total reported by the last result. onScroll requests a
	 * page only while it is set.
	 */
	private boolean hasMoreItems;

	/**
	 * Page number of the last request. Search resets to 0 and increments before sending, so its
	 * first request asks for page 1. Category requests start at 1 directly.
	 */
	private int pageOffset = 1;
	/**
	 * Query-string fragment of the active filters, rebuilt from scratch by applyFilter, e.g.
	 * "&s=a-b&t=10~50". mFilterCount is the number of groups that contribute to it.
	 */
	private StringBuilder mFilterBuilder;
	private int mFilterCount;

	/**
	 * Read from the intent on each resume and forwarded to every SearchThread.
	 */
	private boolean mHasSuggestion;
	/**
	 * Scroll position of the filter list, saved before a group is expanded and restored when a key
	 * press collapses it.
	 */
	private int mFirstVisiblePosition;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);
		setUpScreen();

		mListView = getListView();
		// The layout's empty view is cast to a TextView. Its text is cleared while loading and set
		// in processMessage.
		mEmptyView = (TextView) mListView.getEmptyView();

		mSwitcher = (ViewSwitcher) findViewById(R.search.switcher);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mFilterButton = (Button) findViewById(R.search_list.filterButton);
		mFilterCountText = (TextView) findViewById(R.search.filterCountText);
		mFunctionsGroup = (RadioGroup) findViewById(R.search_list.functions);
		mSort01 = (RadioButton) findViewById(R.search_list.sort01);
		mSort02 = (RadioButton) findViewById(R.search_list.sort02);
		mSort03 = (RadioButton) findViewById(R.search_list.sort03);
		mApplyFilterButton = (Button) findViewById(R.filter_list.applyFilters);
		mRemoveFilterButton = (Button) findViewById(R.filter_list.removeFilters);
		mButtonLayout = (LinearLayout) findViewById(R.filter_list.buttonLayout);
		mMessageText = (WebView) findViewById(R.search_list.messageText);
		// A link in the HTML message that carries a ?search= parameter restarts the search inside
		// this activity. Any other link loads in the same WebView, and returning true keeps the
		// platform from handling the URL itself.
		mMessageText.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("?search=")) {
					// Everything after the marker becomes the query, and only '+' is turned into a
					// space, e.g. "...?search=a+b" becomes "a b". Percent escapes and any later
					// parameters stay in the text.
					final int startPos = url.indexOf("?search=") + "?search=".length();
					searchText = url.substring(startPos);
					searchText = searchText.replace('+', ' ');
					setSearchText(searchText);
					doSearch(searchText);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mValidatorLayout = (RelativeLayout) findViewById(R.search_list.validatorLayout);
		mValidatorButtonYes = (Button) findViewById(R.search_list.validatorYes);
		mValidatorButtonNo = (Button) findViewById(R.search_list.validatorNo);

		Intent intent = getIntent();
                //MODE: SEARCH / CATEGORY
		int modeOrd = intent.getIntExtra(INTENT_MODE, MODE.SEARCH.ordinal());
		mMode = MODE.values()[modeOrd];

		// Created in both modes, because nextCategoryPage and startReadingCategoryProducts read it
		// even when no filter is set.
		mFilterBuilder = new StringBuilder();

		if (mMode == MODE.SEARCH) {
			//keresés esetén nincs szűrő módosítása, hanem a searchText alapján keresünk
			mFilterButton.setVisibility(View.GONE);

			searchText = intent.getStringExtra(INTENT_SEARCH_TEXT);
			if (isBarcodeSearch()) {
                            //vonalkódra keresésnél a szöveget a prefix nélkül jelenítjük meg
				setSearchText(searchText.replace(Feed.BARCODE_PREFIX, ""));
			} else {
				setSearchText(searchText);
			}
		} else {
			mFilterButton.setVisibility(View.VISIBLE);

			//kategória szűrésnél egy url adja meg hogy milyen termékeket kell listázni
			url = intent.getStringExtra(INTENT_URL);

			//ha searchText is létezik akkor azzal is szűrünk
			if (intent.hasExtra(INTENT_SEARCH_TEXT)) {
				mFilterButton.setVisibility(View.GONE);

				// The extra is used as a ready query fragment behind '&'. It lasts only until
				// applyFilter next clears and rebuilds the builder.
				mFilterBuilder.append('&');
				mFilterBuilder.append(intent.getStringExtra(INTENT_SEARCH_TEXT));
			}
		}

		mCallbackHandler = new CallbackHandler(this);
		mSortChangeListener = new SortChangeListener(this);
		mClickHandler = new ClickHandler(this);
		mScrollListener = new ScrollListener(this);
		mOnItemClickListener = new OnItemClickListener(this);
		mHandler = new Handler(mCallbackHandler);
		// The adapter takes the barcode flag and the mode now, so searchText and mMode must
		// already be set above.
		mAdapter = new SearchListAdapter(this, isBarcodeSearch(), mMode);
		mFilterAdapter = new FilterListAdapter(this);

		setListAdapter(mAdapter);

		// Checked before the listeners are attached, so this default does not trigger a fetch. The
		// group's tag mirrors the chosen button id and is what getSelectedSorterPosition reads.
		mSort01.setChecked(true);
		Integer selectedId = R.search_list.sort01;
		mFunctionsGroup.setTag(selectedId);

		// Barcode searches get no sort buttons.
		if (isBarcodeSearch()) {
			mFunctionsGroup.setVisibility(View.GONE);
		} else {
			mFunctionsGroup.setVisibility(View.VISIBLE);
		}

		mSort01.setOnCheckedChangeListener(mSortChangeListener);
		mSort02.setOnCheckedChangeListener(mSortChangeListener);
		mSort03.setOnCheckedChangeListener(mSortChangeListener);

		mFilterListView = (ListView) findViewById(R.filter_list.list);
		mFilterListView.setAdapter(mFilterAdapter);
		mFilterListView.setOnItemClickListener(mOnItemClickListener);

		mMessageText.setOnClickListener(mClickHandler);
		mFilterButton.setOnClickListener(mClickHandler);
		mFilterButton.setOnTouchListener(Utils.touchListener);
		mApplyFilterButton.setOnClickListener(mClickHandler);
		mApplyFilterButton.setOnTouchListener(Utils.touchListener);
		mRemoveFilterButton.setOnClickListener(mClickHandler);
		mRemoveFilterButton.setOnTouchListener(Utils.touchListener);
		mValidatorButtonYes.setOnClickListener(mClickHandler);
		mValidatorButtonYes.setOnTouchListener(Utils.touchListener);
		mValidatorButtonNo.setOnClickListener(mClickHandler);
		mValidatorButtonNo.setOnTouchListener(Utils.touchListener);

		mListView.setOnScrollListener(mScrollListener);
		mAnimationHub = new AnimationHub(this);

		//ha indításkor nincs szűrő akkor letilt tesszük a "szűrők törlése" gombot
		setButtonEnabling(mRemoveFilterButton, false);
	}

	/**
	 * True only for a non-empty query that begins with Feed.BARCODE_PREFIX. A null or empty query
	 * counts as a normal search.
	 */
	private boolean isBarcodeSearch() {
		return !TextUtils.isEmpty(searchText) && searchText.startsWith(Feed.BARCODE_PREFIX);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume, so the launching intent's suggestion flag applies to every page
		// request.
		mHasSuggestion = getIntent().getBooleanExtra(INTENT_SUGGESTION, false);

		if (mMode == MODE.SEARCH) {
			TagManager.tagPageVisit(GoogleAnalytics.TAG_SEARCH, GemiusTags.TAG_SEARCH);
		} else {
			TagManager.tagPageVisit(GoogleAnalytics.TAG_CATEGORY_PRODUCTS,
					GemiusTags.TAG_CATEGORY_PRODUCTS);
		}

		// Only an empty list triggers loading, so returning to a filled list keeps its rows.
		if (mAdapter.isEmpty()) {
			if (!Utils.isOnline()) {
				Utils.showNoConnectionDialog(this);
			} else {
                            //ha még nem töltötte le a keresést vagy a kategóra termékeit akkor ezt megtesszi most
				if (mMode == MODE.SEARCH) {
					// A barcode recorded by showHomeScreen is sent here once, because
					// sendInvalidBarcode clears the static field before starting its thread.
					if (HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND != null) {
						sendInvalidBarcode();
					}

					mEmptyView.setText("");
					doSearch(searchText);
				} else {
					// onActivityResult runs before onResume, so after a filter dialog this skips
					// the reload once and clears the flag. Fetching then waits until the filter
					// panel is closed.
					if (filterApplied) {
						filterApplied = false;
					} else {
						showProgressDialog();
						startReadingCategoryProducts();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
                //a stop miatt egy esetleges szálat leállítjuk
		mAdapter.stopPaging();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Results that arrive after this pass through CallbackHandler. Once that handler is
		// cleaned up below, it returns true without calling the activity.
		mHandler = null;
		setListAdapter(null);

		mListView.setOnScrollListener(null);
		mAnimationHub.cleanUp();
		mAnimationHub = null;

		mAdapter.setOnCheckCountChangedListener(null);
		mAdapter.destroy();
		mAdapter = null;

		mFilterListView.setAdapter(null);
		mFilterAdapter.destroy();
		mFilterAdapter = null;

		mCallbackHandler.cleanUp();
		mCallbackHandler = null;

		mClickHandler.cleanUp();
		mClickHandler = null;

		mScrollListener.cleanUp();
		mScrollListener = null;

		mOnItemClickListener.cleanUp();
		mOnItemClickListener = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DIALOG_FILTER && resultCode == RESULT_OK) {
			filterApplied = true;

			FilterEntity filterEntity = data.getParcelableExtra(FilterDialogActivity.EXTRA_ENTITY_PRC);
			int button = data.getIntExtra(FilterDialogActivity.EXTRA_RESULT_INT,
					FilterDialogActivity.RESULT_CODE_NEGATIVE_BUTTON);

			// With -2 the returned range is reset first. With either button its values are then
			// copied into the adapter's own interval child of the group with the same slug, compared
			// case-insensitively. The returned entity is a separate object unmarshalled from the
			// result, so changing it alone would not reach the adapter. A missing result extra
			// defaults to -2.
			if (button == FilterDialogActivity.RESULT_CODE_NEGATIVE_BUTTON) {
				filterEntity.child.reset();
			}
			if (button == FilterDialogActivity.RESULT_CODE_POSITIVE_BUTTON
					|| button == FilterDialogActivity.RESULT_CODE_NEGATIVE_BUTTON) {
				final int groupCount = mFilterAdapter.getGroupCount();

				for (int i = 0; i < groupCount; ++i) {
					Group group = (Group) mFilterAdapter.getGroup(i);
					if (group.slug.equalsIgnoreCase(filterEntity.group.slug)) {
						IntervalChild childSource = filterEntity.child;
						// An interval group is expected to hold its range as child 0, the same
						// child that onFilterItemClick sent to the dialog.
						IntervalChild childDest = (IntervalChild) group.getChild(0);

						childDest.valueLow = childSource.valueLow;
						childDest.valueHigh = childSource.valueHigh;

						mFilterAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			// Rebuilds the query and badge count for every RESULT_OK outcome but does not fetch.
			// Products reload when the filter panel is closed.
			applyFilter();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = true;

		// While the filter panel is visible, every key is consumed here, not only Back. With a
		// group expanded, the key collapses it and returns to the group list. Otherwise it applies
		// the filters, reloads and closes the panel.
		if (findViewById(R.filter_list.layout).getVisibility() == View.VISIBLE) {
			if (mFilterAdapter.isGroupOpened()) {
				String filterTitleText = getString(R.string.filterTitle1Text);
				// Restores the group-list title, which expanding a group replaced with
				// filterTitle2Text.
				mFilterTitle = String.format(filterTitleText, mSearchTitle);
				mTitleText.setText(mFilterTitle);

				mFilterAdapter.collapseGroup();

				// Returns to the scroll position that onFilterItemClick saved before the group was
				// opened.
				mFilterListView.setSelectionFromTop(mFirstVisiblePosition, mFilterListView.getTop());

				mButtonLayout.setVisibility(View.VISIBLE);

				// Recounts the filters, so the badge and the remove button reflect changes made
				// inside the group, without fetching.
				applyFilter();
			} else {
				applyAndCloseFilter();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Ends filter editing: shows the count badge when at least one group is active, restarts the
	 * category list from page 1 with mFilterBuilder, and switches back to the product list. The
	 * badge stays hidden at zero because onClick hid it when the panel opened and applyFilter
	 * hides it whenever no group contributes.
	 */
	private void applyAndCloseFilter() {
		if (mFilterCount > 0) {
			mFilterCountText.setVisibility(View.VISIBLE);
		}

		showProgressDialog();
		startReadingCategoryProducts();

		hideFilter();
	}

	@Override
	public boolean handleMessage(final Message msg) {
		boolean handled = true;

		if (!isFinishing()) {
			if (msg.what == MESSAGE_SEND_BARCODE) {
				processResult(msg);
			} else if (msg.what == MESSAGE_VALIDITY_BARCODE) {
				processBarcodeValidityResponse(msg);
			} else if (!(msg.obj instanceof Search)) {
				handled = super.handleMessage(msg);
			} else {
				processMessage(msg);
			}
		}

		return handled;
	}

	/**
	 * msg.obj is the status string for the invalid-barcode send. Any value other than "ok",
	 * ignoring case, is only logged.
	 */
	private void processResult(final Message msg) {
		String status = (String) msg.obj;

		if (!"ok".equalsIgnoreCase(status)) {
			//TODO: what if the invalid barcode sending wasn't successful?
                    Log.e(TAG, "There was something wrong with sending the invalid barcode...");
		}
	}

	/**
	 * Applies one page of search or category results. It follows a server redirection for text
	 * searches; otherwise it updates the title, message, empty text and both adapters, then
	 * chooses the barcode dialog or the validator state.
	 */
	private void processMessage(final Message msg) {
		Search searchObject = (Search) msg.obj;

		// Barcode searches never follow redirections. A redirection of an unknown type also falls
		// through to showing the results.
		if (searchObject.hasRedirection() && !isBarcodeSearch()) {
			String redirectionType = searchObject.getRedirectionType();

			if ("category".equalsIgnoreCase(redirectionType) || "filter".equalsIgnoreCase(redirectionType)) {
				redirectToCategory(searchObject.getRedirectionUrl());
				return;
			} else if ("product".equalsIgnoreCase(redirectionType)) {
				redirectToProduct(searchObject.getRedirectionUrl());
				return;
			}
		}

		mSearchTitle = searchObject.getTitleText();
		// The barcode prefix is removed, so the title shows only the code.
		if (mSearchTitle != null && mSearchTitle.contains(Feed.BARCODE_PREFIX)) {
			mSearchTitle = mSearchTitle.replace(Feed.BARCODE_PREFIX, "");
		}

		mTitleText.setText(mSearchTitle);

		int total = searchObject.getTotal();

		String message = searchObject.getMessageText();
		// A literal "null" string from the server counts as no message.
		if (TextUtils.isEmpty(message) || "null".equalsIgnoreCase(message)) {
			mMessageText.setVisibility(View.GONE);
		} else {
			mMessageText.setVisibility(View.VISIBLE);

			// For barcode searches the server text is replaced by a local HTML template filled
			// with the total.
			if (isBarcodeSearch()) {
				String text = String.format(getString(R.string.searchResultMessageTextWithFound), total);
				mMessageText.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			} else {
				mMessageText.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
			}
		}

		if (mMode == MODE.SEARCH) {
			String text = getString(R.string.emptySearchText);
			mEmptyView.setText(String.format(text, searchText));
		} else {
			mEmptyView.setText(R.string.emptyText);
		}

		// Paging is stopped before rows are added. hasMoreItems then compares the adapter's row
		// count with the total, e.g. 40 rows of 45 keeps paging on and 45 of 45 stops it.
		mAdapter.stopPaging();
		mAdapter.fillAdapter(searchObject);
		hasMoreItems = mAdapter.getCount() < total;
		mAdapter.notifyDataSetChanged();

		mFilterAdapter.setTotal(total);

		//ha fordul elő hogy üres volt a szűrő lista akkor feltöltöjők vele
		if (mFilterAdapter.isEmpty()) {
			// Filter groups are taken only from a result that arrives while the filter adapter is
			// empty, so later pages and sort changes keep the user's selections.
			mFilterAdapter.fillAdapter(searchObject.getFilterGroupList());
			mFilterAdapter.notifyDataSetChanged();
			String filterTitleText = getString(R.string.filterTitle1Text);
			mFilterTitle = String.format(filterTitleText, mSearchTitle);
		}

		hideProgressDialog();

		// An empty barcode result offers either to go home, which records the barcode for sending,
		// or to close this screen. A non-empty result shows the validator popup, whose buttons
		// send a valid or invalid mark, after any server message has been acknowledged.
		if (mAdapter.isEmpty() && isBarcodeSearch()) {
			mAnimationHub.hideValidatorPopup(false);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.dialogWarningTitle);
			dialog.setMessage(R.string.searchViewText);
			dialog.setPositiveButton(R.string.searchViewButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showHomeScreen();
				}
			});
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SearchListActivity.this.finish();
				}
			});
			dialog.show();
		} else if (isBarcodeSearch()) {
			if (!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(false);
				dialog.setTitle(R.string.dialogWarningTitle);
				dialog.setMessage(message);
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAnimationHub.showValidatorPopup(true);
					}
				});
				dialog.show();
			} else {
				mAnimationHub.showValidatorPopup(true);
			}
		} else {
			mAnimationHub.hideValidatorPopup(false);
		}
	}

	private void processBarcodeValidityResponse(final Message msg) {
		// The reply to registerBarcodeValidity is only logged, and isStatusOK has no other effect.
		Search searchObject = (Search) msg.obj;
		if (searchObject.isStatusOK()) {
			Log.e(TAG, "status:success");
		} else {
			Log.e(TAG, "status:failed");
		}
	}

	/**
	 * Replaces this screen with a new category-mode instance for Feed.BASE plus the
	 * server-relative URL. Paging stops and the progress dialog closes first, and both the intent
	 * flag and overridePendingTransition(0, 0) suppress the transition animation.
	 */
	private void redirectToCategory(String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(SearchListActivity.this, SearchListActivity.class);

			intent.putExtra(INTENT_MODE, MODE.CATEGORY.ordinal());
			intent.putExtra(INTENT_URL, Feed.BASE + url);

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			mAdapter.stopPaging();
			mAdapter.notifyDataSetChanged();

			hideProgressDialog();

			Utils.startActivity(SearchListActivity.this, intent);
			finish();

			overridePendingTransition(0, 0);
		}
	}

	/**
	 * A URL on Feed.BASE opens DetailsActivity; any other URL opens BrowserActivity with an empty
	 * title. This activity then finishes, so Back does not return to the redirecting search.
	 */
	private void redirectToProduct(String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent detailIntent;
			if (url.startsWith(Feed.BASE)) {
				detailIntent = new Intent(getApplicationContext(), DetailsActivity.class);
                                //title-t nem adunk meg
				detailIntent.putExtra(DetailsActivity.EXTRA_URL, url);

				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else {
				detailIntent = new Intent(getApplicationContext(), BrowserActivity.class);
				detailIntent.setData(Uri.parse(url));
                                //title-t nem adunk meg
				detailIntent.putExtra(BrowserActivity.EXTRA_TITLE, "");

				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}

			mAdapter.stopPaging();
			mAdapter.notifyDataSetChanged();

			hideProgressDialog();

			Utils.startActivity(SearchListActivity.this, detailIntent);
			finish();

			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Takes the static barcode and clears it before starting the thread, so a later resume cannot
	 * send it twice. The current query goes along, and the reply arrives as MESSAGE_SEND_BARCODE.
	 */
	private void sendInvalidBarcode() {
		final String barcode = HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND;
		HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND = null;

		SendBarcodeThread sendThread = new SendBarcodeThread(mHandler, MESSAGE_SEND_BARCODE, barcode, searchText);
		sendThread.setDaemon(true);
		sendThread.setPriority(Thread.NORM_PRIORITY - 1);
		sendThread.start();
	}

	/**
	 * Reached from the empty-barcode dialog, where searchText starts with the prefix, so the
	 * substring keeps just the code. The next search-mode resume with an empty list sends it.
	 */
	protected void showHomeScreen() {
            //setup the information that will be sent to the server
		HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND = searchText.substring(Feed.BARCODE_PREFIX.length());
		finish();
		Utils.startActivity(SearchListActivity.this, HighlightedCategoriesActivity.class);
	}

	@Override
	protected void doSearch(final String searchString) {
		//keresés módban a validátor felugrót elrejtjük és az első oldaltól keresünk
		if (mMode == MODE.CATEGORY) {
			super.doSearch(searchString);
		} else {
			mAnimationHub.setTargetView(mValidatorLayout);
			mAnimationHub.hideValidatorPopup(false);
			mEmptyView.setText("");

			searchText = searchString;

			pageOffset = 0;
			hasMoreItems = true;

			mAdapter.clear();

			showProgressDialog();
			nextSearchPage();
		}
	}

	/**
	 * Requests the next 20-row page of the current query with the selected sort key. startPaging
	 * is called only for follow-up pages, because the first page loads under the progress dialog
	 * instead.
	 */
	private void nextSearchPage() {
		if (!Utils.isOnline()) {
			Utils.showNoConnectionDialog(this);
		} else {
			if (pageOffset > 0)
				mAdapter.startPaging();

			++pageOffset;

			String forSearch = null;

			// The barcode prefix is stripped before URL encoding. A null query makes URLEncoder
			// throw NullPointerException, which is logged, and the request is still sent with a
			// null query.
			try {
				forSearch = URLEncoder
						.encode(!TextUtils.isEmpty(searchText) ? searchText.replace(Feed.BARCODE_PREFIX, "") : searchText,
								"UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Log.e(TAG, searchText + " is not compatible with UTF-8 encode", ex);
			} catch (NullPointerException ex) {
				Log.e(TAG, searchText + " is not allowed to be NULL", ex);
			}

			int selectedOrder = getSelectedSorterPosition();

			String orderBy = SEARCH_SORTER[selectedOrder];

			SearchThread thread = new SearchThread(mHandler, MESSAGE_SEARCH, forSearch,
					pageOffset, 20, mHasSuggestion, orderBy);
			thread.start();
		}
	}

	/**
	 * Uses the same paging scheme for categories. startReadingCategoryProducts sets pageOffset to
	 * 1, so the first call here asks for page 2 with the same filters and sort key.
	 */
	private void nextCategoryPage() {
		if (!Utils.isOnline()) {
			Utils.showNoConnectionDialog(this);
		} else {
			if (pageOffset > 0) {
				mAdapter.startPaging();
			}

			++pageOffset;

			String filters = mFilterBuilder.toString();
			int selectedOrder = getSelectedSorterPosition();
			String orderBy = CATEGORY_SORTER[selectedOrder];

			CategoryProductsThread thread = new CategoryProductsThread(mHandler, MESSAGE_CATEGORY_PRODUCTS, url,
					filters, orderBy, pageOffset);

			thread.start();
		}
	}

	/**
	 * Restarts the category list at page 1. It hides the validator instantly, clears the adapter's
	 * cache and rows, then requests with the current filter fragment and sort key. Callers show
	 * the progress dialog first.
	 */
	private void startReadingCategoryProducts() {
		pageOffset = 1;
		hasMoreItems = true;

		mAnimationHub.setTargetView(mValidatorLayout);
		mAnimationHub.hideValidatorPopup(false);
		mEmptyView.setText("");
		mAdapter.clearCache();
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();

		String filters = mFilterBuilder.toString();
		int selectedOrder = getSelectedSorterPosition();
		String orderBy = CATEGORY_SORTER[selectedOrder];

		CategoryProductsThread thread = new CategoryProductsThread(mHandler, MESSAGE_CATEGORY_PRODUCTS, url,
				filters, orderBy, pageOffset);
		thread.start();
	}

	/**
	 * Maps the button id stored in the functions group's tag to a sorter index: sort01 gives 2,
	 * sort02 gives 0, and any other id gives 1. For example, sort01 selects "rank" or "nepszeru".
	 * Without a tag it returns 0.
	 */
	private int getSelectedSorterPosition() {
		int selectedOrder = 0;

		Integer selectedId = (Integer) findViewById(R.search_list.functions).getTag();
		if (selectedId != null) {
			int buttonId = selectedId.intValue();

			if (buttonId == R.search_list.sort01) {
				selectedOrder = 2;
			} else if (buttonId != R.search_list.sort02) {
				selectedOrder = 1;
			}
		}

		return selectedOrder;
	}

	/**
	 * Cross-fades to the filter panel, shows mFilterTitle and reports a filter page visit.
	 * mFilterTitle stays null until processMessage or a group tap sets it.
	 */
	private void showFilter() {
                //ViewSwitcher - mutatja a LAYOUT_FILTER értéke alapján pl. a filter felület mutatása esetén elrejti a termékek listáját
		mSwitcher.setInAnimation(getApplicationContext(), android.R.anim.fade_in);
		mSwitcher.setOutAnimation(getApplicationContext(), android.R.anim.fade_out);
		mSwitcher.setDisplayedChild(LAYOUT_FILTER);

		mTitleText.setText(mFilterTitle);

		mFilterListView.requestFocus();

		TagManager.tagPageVisit(GoogleAnalytics.TAG_CATEGORY_FILTER, GemiusTags.TAG_CATEGORY_FILTER);
	}

	/**
	 * Reverses showFilter and moves focus to the first sort button on the list side.
	 */
	private void hideFilter() {
		mSwitcher.setInAnimation(getApplicationContext(), android.R.anim.fade_in);
		mSwitcher.setOutAnimation(getApplicationContext(), android.R.anim.fade_out);
		mSwitcher.setDisplayedChild(LAYOUT_USERLIST);

		mTitleText.setText(mSearchTitle);

		mSort01.requestFocus();
	}

	/**
	 * Rebuilds mFilterBuilder and mFilterCount from the current children of every group. It then
	 * writes the count and enables the remove button, or hides the count and dims the button when
	 * nothing is selected. It does not fetch.
	 */
	private void applyFilter() {
		mFilterBuilder.delete(0, mFilterBuilder.length());
		mFilterCount = 0;

		int groupCount = mFilterAdapter.getGroupCount();

		for (int i = 0; i < groupCount; ++i) {
			Group group = (Group) mFilterAdapter.getGroup(i);
			applyGroupFilter(group);
		}

		if (mFilterBuilder.length() == 0) {
			mFilterCountText.setVisibility(View.GONE);
			setButtonEnabling(mRemoveFilterButton, false);
		} else {
			mFilterCountText.setText(Integer.toString(mFilterCount));
			setButtonEnabling(mRemoveFilterButton, true);
		}
	}

	/**
	 * The disabled look is an alpha of 64 on the background and on each of up to four compound
	 * drawables, with full 255 when enabled, alongside setEnabled.
	 */
	private void setButtonEnabling(Button button, boolean enable) {
		Drawable background = (button != null) ? button.getBackground() : null;

		if (background != null) {
			background.setAlpha(enable ? 255 : 64);
		}

		Drawable[] compoundDrawables = button.getCompoundDrawables();

		if (compoundDrawables.length > 0 && compoundDrawables[0] != null) {
			compoundDrawables[0].setAlpha(enable ? 255 : 64);
		}

		if (compoundDrawables.length > 1 && compoundDrawables[1] != null) {
			compoundDrawables[1].setAlpha(enable ? 255 : 64);
		}

		if (compoundDrawables.length > 2 && compoundDrawables[2] != null) {
			compoundDrawables[2].setAlpha(enable ? 255 : 64);
		}

		if (compoundDrawables.length > 3 && compoundDrawables[3] != null) {
			compoundDrawables[3].setAlpha(enable ? 255 : 64);
		}

		button.setEnabled(enable);
		button.invalidate();
	}

	/**
	 * Appends "&slug=" and then each selected child's value followed by '-'. If anything was
	 * added, the last '-' is cut and the group counts once. For example, slug s with checked
	 * children a and b gives "&s=a-b", and an interval from 10 to 50 gives "&s=10~50". A group
	 * with nothing selected adds nothing.
	 */
	private void applyGroupFilter(Group group) {
		StringBuilder builder = new StringBuilder("&");
		builder.append(group.slug);
		builder.append("=");

		final int startLength = builder.length();

		final int childCount = group.getChildrenCount();

		for (int i = 0; i < childCount; ++i) {
			Child child = group.getChild(i);

			if (child instanceof CheckChild) {
				applyCheckFilter((CheckChild) child, builder);
			} else if (child instanceof IntervalChild) {
				applyIntervalFilter((IntervalChild) child, builder);
			}
		}

		if (builder.length() > startLength) {
			builder.delete(builder.length() - 1, builder.length());

			mFilterBuilder.append(builder);
			++mFilterCount;
		}
	}

	private void applyCheckFilter(CheckChild child, StringBuilder builder) {
		if (child.checked) {
			builder.append(child.slug);
			builder.append('-');
		}
	}

	/**
	 * A range still at its full min and max counts as no filter, so only a narrowed range adds
	 * "low~high-".
	 */
	private void applyIntervalFilter(IntervalChild child, StringBuilder builder) {
		if (child.valueLow != child.minValue || child.valueHigh != child.maxValue) {
			builder.append(child.valueLow);
			builder.append('~');
			builder.append(child.valueHigh);
			builder.append('-');
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		JSONObject object = (JSONObject) mAdapter.getItem(position);

		if (object != null) {
			String title = object.optString("title");
			if (TextUtils.isEmpty(title)) {
				title = object.optString("name");
			}

			String url = object.optString("url");
			if (TextUtils.isEmpty(url)) {
				url = object.optString("link");
			}

			if (!TextUtils.isEmpty(url)) {
				Intent detailIntent;
				if (url.startsWith(Feed.BASE)) {
					detailIntent = new Intent(getApplicationContext(), DetailsActivity.class);
					detailIntent.putExtra(DetailsActivity.EXTRA_TITLE, title);
					detailIntent.putExtra(DetailsActivity.EXTRA_URL, url);
				} else {
					detailIntent = new Intent(getApplicationContext(), BrowserActivity.class);
					detailIntent.setData(Uri.parse(url));
					detailIntent.putExtra(BrowserActivity.EXTRA_TITLE, title);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}

				Utils.startActivity(SearchListActivity.this, detailIntent);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == mFilterButton) {
			// The count badge is hidden while the panel is open, and applyAndCloseFilter shows it
			// again if any group is active.
			mFilterCountText.setVisibility(View.GONE);
			showFilter();
		} else if (v == mApplyFilterButton) {
			applyAndCloseFilter();
		} else if (v == mRemoveFilterButton) {
			// Removing filters resets every child of every group and recounts, but the product
			// list reloads only when the panel is closed.
			int groupCount = mFilterAdapter.getGroupCount();

			for (int i = 0; i < groupCount; ++i) {
				Group group = (Group) mFilterAdapter.getGroup(i);
				int childrenCount = group.getChildrenCount();

				for (int j = 0; j < childrenCount; ++j) {
					Child child = group.getChild(j);
					child.reset();
				}
			}

			applyFilter();

			mFilterAdapter.notifyDataSetChanged();
		} else if (v == mValidatorButtonYes) {
			// Sends the current barcode with a validity mark and dismisses the popup, which
			// releases its target until the next fetch sets it again.
			registerBarcodeValidity(Feed.BARCODE_VALID_PREFIX);

			//Hide validator from the GUI
			mAnimationHub.dismissValidatorPopup(true);
		} else if (v == mValidatorButtonNo) {
			registerBarcodeValidity(Feed.BARCODE_INVALID_PREFIX);

			//Hide validator from the GUI
			mAnimationHub.dismissValidatorPopup(true);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Reuses SearchThread to report validity. The query is the given prefix plus the barcode
	 * without BARCODE_PREFIX, sent with the current page and sort key, and the reply comes back as
	 * MESSAGE_VALIDITY_BARCODE. searchText must be a non-null barcode query here.
	 */
	private void registerBarcodeValidity(String validityPrefix) {
		int selectedOrder = getSelectedSorterPosition();
		String orderBy = SEARCH_SORTER[selectedOrder];
		String searchText = validityPrefix + this.searchText.replace(Feed.BARCODE_PREFIX, "");

		SearchThread thread = new SearchThread(mHandler, MESSAGE_VALIDITY_BARCODE, searchText, pageOffset, 20,
				mHasSuggestion, orderBy);
		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

        //a 3 gomb egyikének klikkelésekor
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// isChecked is not read, so the tag takes the id of whichever button reported the change.
		// While isProgressDialogShown is true the call is ignored, so a change during loading
		// starts no second request.
		if (!isProgressDialogShown()) {
			Integer selectedId = buttonView.getId();
			findViewById(R.search_list.functions).setTag(selectedId);

			showProgressDialog();

			if (mMode == MODE.CATEGORY) {
				startReadingCategoryProducts();
			} else {
				doSearch(searchText);
			}
		}
	}

	/**
	 * Loads the next page when the last row is visible, e.g. a first visible item of 15 plus 5
	 * visible equals 20 total. This happens only if rows exist, no page is in flight, and the last
	 * result reported more rows than are loaded.
	 */
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && mAdapter != null && !mAdapter.isEmpty()
				&& !mAdapter.isPaging() && hasMoreItems) {
			if (mMode == MODE.CATEGORY) {
				nextCategoryPage();
			} else {
				nextSearchPage();
			}
		}
	}

	public boolean onChildClick(final ExpandableListView l, final View v, final int groupPosition,
			final int childPosition, final long id) {
		return mFilterAdapter.checkChild(groupPosition, childPosition);
	}

	/**
	 * Handles taps on the filter list. Inside an expanded group the position is a child to toggle.
	 * On the group list, an interval group opens FilterDialogActivity with the group and its first
	 * child, and any other group expands in place.
	 */
	public void onFilterItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
		if (mFilterAdapter.isGroupOpened()) {
			mFilterAdapter.checkChild(position);
		} else {
			if (mFilterAdapter.getChild(position, 0) instanceof IntervalChild) {
				FilterEntity filterEntity = new FilterEntity();
				filterEntity.group = (Group) mFilterAdapter.getGroup(position);
				filterEntity.child = (IntervalChild) mFilterAdapter.getChild(position, 0);

                                //megjelenik a csúszka
				Intent filterIntent = new Intent(SearchListActivity.this, FilterDialogActivity.class);

				filterIntent.putExtra(FilterDialogActivity.EXTRA_ENTITY_PRC, filterEntity);

				Utils.startActivityForResult(SearchListActivity.this, REQUEST_DIALOG_FILTER, filterIntent);
			} else {
				mButtonLayout.setVisibility(View.GONE);

				// Saves the scroll position for onKeyDown to restore, then jumps to the top of the
				// children.
				mFirstVisiblePosition = mFilterListView.getFirstVisiblePosition();

				Group group = (Group) mFilterAdapter.getGroup(position);
				String filterTitleText = getString(R.string.filterTitle2Text);
				mFilterTitle = String.format(filterTitleText, mSearchTitle, group.title);
				mTitleText.setText(mFilterTitle);

				mFilterAdapter.expandGroup(position);
				mFilterAdapter.notifyDataSetChanged();

				mFilterListView.setSelectionFromTop(0, mFilterListView.getTop());
			}
		}
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		finish();
	}

	private static class SortChangeListener extends BaseListener implements CompoundButton.OnCheckedChangeListener {
		public SortChangeListener(final SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onCheckedChanged(final CompoundButton button, final boolean checked) {
			mActivity.onCheckedChanged(button, checked);
		}
	}

        //a listenerek az activity-re mutató referenciát cleanUp-kor elengedik
	private static class BaseListener {
		SearchListActivity mActivity;

		public BaseListener(final SearchListActivity activity) {
			mActivity = activity;
		}

		public void cleanUp() {
			mActivity = null;
		}
	}

	/**
	 * When this callback returns true, Handler does not call its own handleMessage, so every
	 * message ends here.
	 */
	private static class CallbackHandler extends BaseListener implements Handler.Callback {
		public CallbackHandler(final SearchListActivity activity) {
			super(activity);
		}

		@Override
		public boolean handleMessage(final Message msg) {
			return mActivity == null ? true : mActivity.handleMessage(msg);
		}
	}

	private static class ClickHandler extends BaseListener implements View.OnClickListener {

		public ClickHandler(final SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(final View v) {
			mActivity.onClick(v);
		}
	}

	private static class ScrollListener extends BaseListener implements AbsListView.OnScrollListener {

		public ScrollListener(final SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			mActivity.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		/**
		 * Not needed, because paging is decided from positions in onScroll.
		 */
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}
	}

	private static class OnItemClickListener extends BaseListener implements AdapterView.OnItemClickListener {

		public OnItemClickListener(final SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
			mActivity.onFilterItemClick(l, v, position, id);
		}
	}

        //animáció
	private static class AnimationHub extends BaseListener implements Animation.AnimationListener {
		/**
		 * Both animations are reloaded by each setTargetView and released by dismiss. Show and
		 * hide do nothing without a target.
		 */
		private Animation mInAnimation;
		private Animation mOutAnimation;

		private View mTargetView;
		private int mValidatorAnimTime;

		/**
		 * Set by dismissValidatorPopup, so that the end of the out-animation releases the target.
		 */
		private boolean mDismissWhenEnd;

		public AnimationHub(final SearchListActivity activity) {
			super(activity);
		}

		private void dismiss() {
			mTargetView = null;
			mDismissWhenEnd = false;

			if (mInAnimation != null) {
				mInAnimation.setAnimationListener(null);
			}

			if (mOutAnimation != null) {
				mOutAnimation.setAnimationListener(null);
			}

			mInAnimation = null;
			mOutAnimation = null;
		}

		@Override
		public void cleanUp() {
			dismiss();
			super.cleanUp();
		}

		public void setTargetView(final View targetView) {
			mTargetView = targetView;
			// The animated duration is the platform's long animation time. A non-animated call
			// uses duration 0 for an immediate change.
			mValidatorAnimTime = mActivity.getResources().getInteger(android.R.integer.config_longAnimTime);

			mInAnimation = loadAnimation(mActivity, R.anim.push_up_in);
			mOutAnimation = loadAnimation(mActivity, R.anim.push_up_out);
		}

		private Animation loadAnimation(final SearchListActivity activity, final int resourceId) {
			Animation animation = AnimationUtils.loadAnimation(activity, resourceId);

			animation.setAnimationListener(this);
			// Filling before and after keeps the view transformed as at the animation's start and
			// end, outside the running time.
			animation.setFillAfter(true);
			animation.setFillBefore(true);
			animation.setFillEnabled(true);

			return animation;
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			// The popup becomes visible when the in-animation starts and goes GONE when the
			// out-animation ends.
			if (mTargetView != null && animation == mInAnimation) {
				mTargetView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			if (mTargetView != null && animation == mOutAnimation) {
				mTargetView.setVisibility(View.GONE);

				// After a dismiss, later show and hide calls do nothing until doSearch or
				// startReadingCategoryProducts sets the target again.
				if (mDismissWhenEnd) {
					dismiss();
				}
			}
		}

		public void showValidatorPopup(boolean animated) {
			if (mTargetView != null) {
				mInAnimation.setDuration(animated ? mValidatorAnimTime : 0);
				mTargetView.startAnimation(mInAnimation);
			}
		}

		public void hideValidatorPopup(boolean animated) {
			if (mTargetView != null) {
				mOutAnimation.setDuration(animated ? mValidatorAnimTime : 0);
				mTargetView.startAnimation(mOutAnimation);
			}
		}

		public void dismissValidatorPopup(boolean animated) {
			if (mTargetView != null) {
				mDismissWhenEnd = true;

				mOutAnimation.setDuration(animated ? mValidatorAnimTime : 0);
				mTargetView.startAnimation(mOutAnimation);
			}
		}
	}
}
