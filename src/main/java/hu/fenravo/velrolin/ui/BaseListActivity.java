/*
 * A base for list screens that connects an optional search bar, a suggestion overlay, a barcode
 * button and a progress dialog to this activity's handlers. The listener objects built in onCreate
 * pass each view, dialog or handler callback on to the matching public method here, and onDestroy
 * cuts them loose. setUpScreen has to run after the layout is set, because it looks up the views
 * and builds the suggestion handler. Typing two or more characters starts a SuggestionThread,
 * whose reply comes back as a MESSAGE_SUGGESTION message and fills the overlay. A submitted search
 * goes through the online check to doSearch, which subclasses may override, and subclasses must
 * supply onCancel.
 */
package hu.fenravo.velrolin.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.thread.SuggestionThread;
import hu.fenravo.velrolin.ui.barcode.reader.BarcodeReaderActivity;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.fenravo.velrolin.ui.view.PinnedHeaderListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseListActivity extends ListActivity {

    /**
     * Log tag used when encoding the suggestion text fails in afterTextChanged.
     */
    private static final String TAG = "Velrolin.hu-" + BaseListActivity.class.getSimpleName();

    /**
     * Holds a reference to the activity that can be released on destroy.
     */
    private static class BaseListener {

        /**
         * Set by the constructor and nulled by cleanUp; of the subclasses below, only
         * CallbackListener checks it for null before forwarding.
         */
        protected BaseListActivity mActivity;

        public BaseListener(BaseListActivity activity) {
            mActivity = activity;
        }

        /**
         * Dropping the reference means a listener still held by a view, the dialog or a Handler no
         * longer keeps the destroyed activity reachable.
         */
        public void cleanUp() {
            mActivity = null;
        }

    }

    /**
     * Callback of the suggestion handlers; after cleanUp any late message is reported as handled
     * and ignored.
     */
    private static class CallbackListener extends BaseListener implements Handler.Callback {

        public CallbackListener(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            return mActivity == null ? true : mActivity.handleMessage(msg);
        }

    }

    private static class CancelListener extends BaseListener implements DialogInterface.OnCancelListener {

        public CancelListener(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mActivity.onCancel(dialog);
        }

    }

    private static class ClickHandler extends BaseListener implements View.OnClickListener {

        public ClickHandler(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            mActivity.onClick(v);
        }

    }

    private static class EditorActionHandler extends BaseListener implements TextView.OnEditorActionListener {

        public EditorActionHandler(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return mActivity.onEditorAction(v, actionId, event);
        }

    }

    private static class ItemClickListener extends BaseListener implements AdapterView.OnItemClickListener {

        public ItemClickListener(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mActivity.onItemClick(parent, v, position, id);
        }

    }

    /**
     * All three TextWatcher calls are forwarded, but only afterTextChanged does any work in this
     * class.
     */
    private static class TextChangedListener extends BaseListener implements TextWatcher {

        public TextChangedListener(BaseListActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            mActivity.afterTextChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mActivity.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mActivity.onTextChanged(s, start, before, count);
        }

    }

    /**
     * The what code given to every SuggestionThread and matched in handleMessage; any other code
     * makes handleMessage return false.
     */
    protected static final int MESSAGE_SUGGESTION = -1;

    private ClickHandler mClickHandler;
    private EditorActionHandler mEditorActionHandler;
    private TextChangedListener mTextChangedListener;
    private ItemClickListener mItemClickListener;
    private CancelListener mOnCancelListener;
    private CallbackListener mCallbackListener;

    /**
     * Stays null when the layout has no suggestion overlay, so most uses test it first.
     */
    private RelativeLayout mSuggestionLayout;
    protected ImageButton mSearchButton;
    protected EditText mSearchEditText;
    protected ImageButton mBarcodeReaderButton;

    private ProgressDialog pdialog;
    private ListView mSuggestionList;
    private SuggestionListAdapter mSuggestionAdapter;

    /**
     * Replaced on each edit and each submitted search; processSuggestionMessage compares a reply's
     * target with the current value to discard stale replies.
     */
    private Handler mSuggestionHandler;

    /**
     * Default action for a submitted, non-empty search; search only calls it when Utils reports a
     * connection.
     */
    protected void doSearch(String searchString) {
        Utils.startSearch(this, searchString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners have to exist before setUpScreen attaches them to views.
        mClickHandler = new ClickHandler(this);
        mEditorActionHandler = new EditorActionHandler(this);
        mTextChangedListener = new TextChangedListener(this);
        mItemClickListener = new ItemClickListener(this);
        mOnCancelListener = new CancelListener(this);

        pdialog = new ProgressDialog(this);
        pdialog.setTitle("");
        pdialog.setMessage(getString(R.string.pdLoading));
        pdialog.setIndeterminate(true);
        // Cancelling the dialog, for example with Back, reaches the abstract onCancel through
        // mOnCancelListener.
        pdialog.setCancelable(true);
        pdialog.setOnCancelListener(mOnCancelListener);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hands this activity's window to Utils each time it is attached.
        Utils.setWindow(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered with StaticContextApplication only between onStart and
        // onStop.
        StaticContextApplication.addActivityContext(this);
    }

    @Override
    protected void onStop() {
        StaticContextApplication.removeActivityContext(this);
        // Clearing the text runs afterTextChanged, which with empty text hides the overlay and
        // swaps the handler, so replies still pending on stop are dropped.
        if (mSuggestionLayout != null)
            mSearchEditText.setText("");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Views and the dialog are detached first, then each listener's activity reference is
        // cleared, and super.onDestroy runs last.
        if (mSearchEditText != null) {
            mSearchEditText.removeTextChangedListener(mTextChangedListener);
        }
        if (mSuggestionList != null) {
            mSuggestionList.setAdapter(null);
            mSuggestionList.setEmptyView(null);
            mSuggestionList.setOnItemClickListener(null);
        }
        if (pdialog != null) {
            pdialog.setOnCancelListener(null);
            // Dismissing here keeps a showing dialog from outliving the activity's window.
            pdialog.dismiss();
        }
        // Only exists when setUpScreen found the suggestion overlay.
        if (mCallbackListener != null)
            mCallbackListener.cleanUp();
        mOnCancelListener.cleanUp();
        mOnCancelListener = null;
        mItemClickListener.cleanUp();
        mItemClickListener = null;
        mTextChangedListener.cleanUp();
        mTextChangedListener = null;
        mEditorActionHandler.cleanUp();
        mEditorActionHandler = null;
        mClickHandler.cleanUp();
        mClickHandler = null;
        super.onDestroy();
    }

    /**
     * These three use the dialog built in onCreate, so they need onCreate to have run.
     */
    public void showProgressDialog() {
        pdialog.show();
    }

    public void hideProgressDialog() {
        pdialog.dismiss();
    }

    public boolean isProgressDialogShown() {
        return pdialog.isShowing();
    }

    /**
     * Returns the main list's empty view, not the suggestion list's.
     */
    public View getEmptyView() {
        return getListView().getEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Utils.onOptionsItemSelected(this, item.getItemId());
    }

    /**
     * Each view is optional: a missing one only skips its wiring. Overlay views come from
     * R.suggestions ids and the search bar from R.search_bar ids.
     */
    protected void setUpScreen() {
        mSuggestionLayout = (RelativeLayout) findViewById(R.suggestions.suggestionLayout);
        if (mSuggestionLayout != null) {
            mCallbackListener = new CallbackListener(this);

            mSuggestionAdapter = new SuggestionListAdapter(this);
            // A tap on the overlay outside the list hides it through onClick.
            mSuggestionLayout.setOnClickListener(mClickHandler);
            mSuggestionList = (ListView) findViewById(R.suggestions.suggestionList);
            mSuggestionList.setAdapter(mSuggestionAdapter);
            mSuggestionList.setEmptyView(findViewById(R.suggestions.emptyList));
            mSuggestionList.setOnItemClickListener(mItemClickListener);
        }

        mBarcodeReaderButton = (ImageButton) findViewById(R.id.barcodeReader);
        if (mBarcodeReaderButton != null) {
            mBarcodeReaderButton.setOnClickListener(mClickHandler);
        }

        mSearchButton = (ImageButton) findViewById(R.search_bar.searchButton);
        mSearchEditText = (EditText) findViewById(R.search_bar.searchTextField);
        if (mSearchButton != null) {
            mSearchButton.setOnTouchListener(Utils.touchListener);
            mSearchButton.setOnClickListener(mClickHandler);
        }
        if (mSearchEditText != null) {
            mSearchEditText.addTextChangedListener(mTextChangedListener);
            mSearchEditText.setOnEditorActionListener(mEditorActionHandler);
            mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }

            });
        }

        // Without the overlay mCallbackListener is null, so the Handler has no callback and its
        // default handleMessage ignores suggestion replies.
        mSuggestionHandler = new Handler(mCallbackListener);
    }

    /**
     * Also sets the scroll listener and pinned header, but only when the activity's list is a
     * PinnedHeaderListView; otherwise both arguments go unused.
     */
    protected void setUpScreen(AbsListView.OnScrollListener scrollListener, int headerResourceId) {
        setUpScreen();

        ListView listView = getListView();
        if (listView instanceof PinnedHeaderListView) {
            listView.setOnScrollListener(scrollListener);
            // Inflating with the list as parent but without attaching gives the header the list's
            // layout parameters without adding it as a child.
            View headerView = LayoutInflater.from(this).inflate(headerResourceId, listView, false);
            ((PinnedHeaderListView) listView).setPinnedHeaderView(headerView);
        }
    }

    /**
     * Dispatches on the identity of the stored views. A search runs only for non-empty text: it
     * hides the overlay, drops pending replies, hides the keyboard and clears focus before
     * searching; empty text does nothing.
     */
    public void onClick(View v) {
        if (v == mSearchButton) {
            if (mSearchEditText.getText() != null) {
                String forSearch = mSearchEditText.getText().toString();
                if (forSearch != null && forSearch.length() > 0) {
                    if (mSuggestionLayout != null)
                        mSuggestionLayout.setVisibility(View.GONE);
                    // A new handler drops the replies of lookups still running.
                    mSuggestionHandler = new Handler(mCallbackListener);
                    Utils.hideKeyboard(this);
                    mSearchEditText.clearFocus();
                    search(forSearch);
                }
            }
        } else if (v == mSuggestionLayout) {
            mSuggestionLayout.setVisibility(View.GONE);
        } else if (v == mBarcodeReaderButton) {
            Utils.startActivity(this, BarcodeReaderActivity.class);
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // Only the keyboard's search action in the search field counts as a button press;
        // returning true consumes it.
        if (v == mSearchEditText && actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClick(mSearchButton);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt from R.menu.menu each time it is prepared, so items are
        // never duplicated.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    private void search(String searchString) {
        // When offline, the no-connection dialog is shown and doSearch is not called.
        if (Utils.isOnline()) {
            doSearch(searchString);
        } else {
            Utils.showNoConnectionDialog(this);
        }
    }

    protected void clearFilter() {
        // Needs the search field found by setUpScreen; setting empty text also hides the overlay
        // through afterTextChanged.
        mSearchEditText.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back first closes a visible overlay and is consumed; a second Back goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSuggestionLayout != null
                && mSuggestionLayout.getVisibility() == View.VISIBLE) {
            mSuggestionLayout.setVisibility(View.GONE);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This intentionally left blank
    }

    public void afterTextChanged(Editable s) {
        String searchText = mSearchEditText.getText().toString();
        // Suggestions are requested from two characters on: "a" hides the overlay, "ab" starts a
        // lookup. Each edit gets a new handler, so only the reply to the newest text fills the list.
        mSuggestionHandler = new Handler(mCallbackListener);
        if (!TextUtils.isEmpty(searchText) && searchText.length() >= 2) {
            String encodedSearchText = null;
            try {
                // Percent-encodes the text for the request, so "a b" becomes "a+b". If encoding
                // throws, the value stays null and is passed to the thread as it is.
                encodedSearchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, searchText + " is not compatible with UTF-8 encode", e);
            } catch (NullPointerException e) {
                Log.e(TAG, searchText + " is not allowed to be NULL", e);
            }

            SuggestionThread thread = new SuggestionThread(mSuggestionHandler,
                    MESSAGE_SUGGESTION, encodedSearchText);
            // As a daemon thread it does not keep the process's VM waiting, and it runs one step
            // below normal priority.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();
        } else if (mSuggestionLayout != null) {
            mSuggestionLayout.setVisibility(View.GONE);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This intentionally left blank
    }

    /**
     * Runs on the looper of the thread that created mSuggestionHandler; it returns true for
     * suggestion replies and false for anything else.
     */
    public boolean handleMessage(Message msg) {
        boolean ret;
        switch (msg.what) {
            case MESSAGE_SUGGESTION:
                ret = true;
                processSuggestionMessage(msg);
                break;
            default:
                ret = false;
        }
        return ret;
    }

    private void processSuggestionMessage(Message msg) {
        // The thread delivers an ArrayList of JSONObject. A null result, or a reply that reached an
        // older handler, leaves the list and overlay unchanged.
        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> suggestionResults = (ArrayList<JSONObject>) msg.obj;
        if (suggestionResults != null && msg.getTarget() == mSuggestionHandler) {
            mSuggestionAdapter.fillAdapter(suggestionResults);
            mSuggestionAdapter.notifyDataSetChanged();
            mSuggestionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text watcher and editor listener are detached while the text is set, so setting text
     * from code starts no suggestion lookup; both are reattached afterwards. Without a search
     * field this does nothing.
     */
    protected void setSearchText(String searchText) {
        if (mSearchEditText != null) {
            mSearchEditText.setOnEditorActionListener(null);
            mSearchEditText.removeTextChangedListener(mTextChangedListener);
            mSearchEditText.setText(searchText);
            mSearchEditText.addTextChangedListener(mTextChangedListener);
            mSearchEditText.setOnEditorActionListener(mEditorActionHandler);
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The name is read from the tapped row by the adapter; null becomes an empty string. This
        // path starts the search directly, with the flag set to true and without search()'s online
        // check.
        String name = mSuggestionAdapter.getNameFromView(v);
        if (name == null) {
            name = "";
        }
        Utils.hideKeyboard(this);
        mSearchEditText.clearFocus();
        Utils.startSearch(BaseListActivity.this, name, true);
    }

    /**
     * Called when the progress dialog is cancelled; each subclass decides what cancelling means.
     */
    public abstract void onCancel(DialogInterface dialog);

}
