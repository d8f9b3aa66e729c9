/*
 * Base activity that provides the shared search bar, live suggestion list, barcode button and
 * progress dialog for its subclasses. Each view callback goes through a small static listener that
 * holds the activity and forwards the call to the public method of the same name; onDestroy
 * detaches these listeners from the views and then clears their references. Typing two or more
 * characters starts a SuggestionThread. Its reply comes back through mSuggestionHandler and
 * CallbackListener to handleMessage, and a reply addressed to a handler that has since been
 * replaced is dropped. Subclasses call setUpScreen once their views exist, implement onCancel and
 * may override doSearch.
 */
package hu.fenravo.velrolin.ui;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base activity class for all application UI components.
 * Handles user interactions like clicking or text input
 * through small listener classes that delegate to it.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Message id that marks suggestion replies; handleMessage ignores any other id.
     */
    protected static final int MESSAGE_SUGGESTION = -1;
    private static final String TAG = "ShopCompare-" + BaseActivity.class.getSimpleName();

    protected ClickHandler mClickHandler;
    protected EditorActionHandler mEditorActionHandler;
    private TextChangedListener mTextChangedListener;
    protected ItemClickListener mItemClickListener;
    protected CancelListener mOnCancelListener;
    protected CallbackListener mCallbackListener;
    /**
     * Replaced on every edit and every search, so message.getTarget() tells whether a reply
     * belongs to the newest lookup. It is created on the UI thread, so replies are handled there.
     */
    private Handler mSuggestionHandler;

    private SuggestionListAdapter mSuggestionAdapter;

    /**
     * The dialog is cancelable; cancelling it reaches the subclass's onCancel through
     * CancelListener.
     */
    private ProgressDialog pdialog;

    private ListView mSuggestionList;


    /** Basic containing views */
    private RelativeLayout mSuggestionLayout;

    protected EditText mSearchEditText;

    protected ImageButton mSearchButton;

    protected ImageButton mBarcodeReaderButton;

    /**
     * Listeners are created before setUpScreen can run, because setUpScreen attaches them to
     * views; the callback listener is created later, and only if a suggestion layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClickHandler = new ClickHandler(this);
        mEditorActionHandler = new EditorActionHandler(this);
        mTextChangedListener = new TextChangedListener(this);
        mItemClickListener = new ItemClickListener(this);
        mOnCancelListener = new CancelListener(this);
        pdialog = new ProgressDialog(this);
        pdialog.setTitle("");
        pdialog.setMessage(getString(R.string.pdLoading));
        pdialog.setIndeterminate(true);
        pdialog.setCancelable(true);
        pdialog.setOnCancelListener(mOnCancelListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Utils.setWindow(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The activity is registered while started and removed again in onStop.
        StaticContextApplication.addActivityContext(this);
    }

    @Override
    protected void onStop() {
        StaticContextApplication.removeActivityContext(this);

        // Clearing the text runs afterTextChanged with an empty string. That hides the suggestion
        // layout and replaces the handler, so late replies are dropped.
        if (mSuggestionLayout != null) {
            mSearchEditText.setText("");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Views are detached from the listeners first, and only then is each listener's activity
        // reference cleared. The five listeners made in onCreate are not null-checked, because
        // onCreate always creates them.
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
            pdialog.dismiss();
        }
        if (mCallbackListener != null) {
            mCallbackListener.cleanUp();
        }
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

    protected void showProgressDialog() {
        pdialog.show();
    }

    protected void hideProgressDialog() {
        pdialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Utils.onOptionsItemSelected(this, item.getItemId());
    }


    /**
     * Looks up the suggestion, search bar and barcode reader views
     * and attaches the listeners to them.
     */
    protected void setUpScreen() {
        // Subclasses call this after their content view is set, because every view is looked up by
        // id and may be absent. A null view just skips its set-up.
        mSuggestionLayout = (RelativeLayout) findViewById(R.suggestions.suggestionLayout);

        if (mSuggestionLayout != null) {
            // The callback listener and adapter exist only when the layout is found.
            mCallbackListener = new CallbackListener(this);
            mSuggestionAdapter = new SuggestionListAdapter(this);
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
            // Gaining focus empties the field, which also hides the suggestions through
            // afterTextChanged.
            mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mSearchEditText.setText("");
                    }
                }
            });
        }

        // When no suggestion layout was found, mCallbackListener is null. The Handler then uses
        // its own empty handleMessage, so suggestion replies are ignored.
        mSuggestionHandler = new Handler(mCallbackListener);
    }

    public void onClick(View v) {

        // Only non-empty text starts a search. The suggestion layout is hidden, the keyboard is
        // closed and focus is cleared before search runs.
        if (v == mSearchButton) {
            String forSearch;
            if (mSearchEditText.getText() != null) {
                forSearch = mSearchEditText.getText().toString();
                if (forSearch != null && forSearch.length() > 0) {

                    if (mSuggestionLayout != null) {
                        mSuggestionLayout.setVisibility(View.GONE);
                    }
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

    /**
     * The keyboard's search action acts exactly like pressing the search button; any other action
     * is left to the default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == mSearchEditText) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(mSearchButton);
                return true;
            }
        }
        return false;
    }



    /**
     * Checks the connection first and shows the no-connection dialog instead of searching when
     * offline.
     */
    protected void search(String searchString) {
        if (Utils.isOnline()) {
            doSearch(searchString);
        } else {
            Utils.showNoConnectionDialog(this);
        }
    }


    /**
     * Default search step; subclasses may override it to search in place.
     */
    protected void doSearch(String searchString) {
        Utils.startSearch(this, searchString);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Back first closes a visible suggestion list and consumes the key; only otherwise does it go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mSuggestionLayout != null) &&
            (mSuggestionLayout.getVisibility() == View.VISIBLE)) {
            mSuggestionLayout.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void afterTextChanged(Editable s) {
        String searchText = mSearchEditText.getText().toString();
        // Each edit gets a new handler, so only the reply to the newest text is shown.
        mSuggestionHandler = new Handler(mCallbackListener);
        // At least two characters are needed: "a" hides the layout, while "ab" starts a lookup.
        if (!TextUtils.isEmpty(searchText) && searchText.length() >= 2) {

            String encodedSearchText = null;
            try {
                // URL-encodes the text for the feed URL, e.g. "a b" becomes "a+b".
                encodedSearchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, searchText + " is not compatible with UTF-8 encode", ex);
            } catch (NullPointerException ex) {
                Log.e(TAG, searchText + " is not allowed to be NULL", ex);
            }

            // Each qualifying edit starts its own thread; the list shows only the newest one's
            // result.
            SuggestionThread thread = new SuggestionThread(mSuggestionHandler, MESSAGE_SUGGESTION, encodedSearchText);
            // The daemon flag keeps the thread from holding the process open, and the lower
            // priority lets the UI thread run first.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();
        } else if (mSuggestionLayout != null) {
            mSuggestionLayout.setVisibility(View.GONE);
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}


    /**
     * Handles the messages sent to the suggestion handler.
     */
    public boolean handleMessage(Message msg) {
        // Returns true only for MESSAGE_SUGGESTION, so other ids fall through to the Handler's own
        // handling.
        boolean consumed = false;

        if (msg.what == MESSAGE_SUGGESTION) {
            processSuggestionMessage(msg);
            consumed = true;
        }

        return consumed;
    }


    private void processSuggestionMessage(Message msg) {
        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> suggestionResults = (ArrayList<JSONObject>) msg.obj;
        // SuggestionThread always sends a list, so an empty result still shows the layout with its
        // empty view. A reply that reached an older handler is outdated and dropped.
        if (suggestionResults != null && msg.getTarget() == mSuggestionHandler) {
            // Refills the adapter and tells the list to redraw, then shows the layout.
            mSuggestionAdapter.fillAdapter(suggestionResults);
            mSuggestionAdapter.notifyDataSetChanged();
            mSuggestionLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts a search for the clicked suggestion.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The suggestion name is read from the clicked row; a missing name becomes "" so the
        // search still gets a string.
        String nameText = mSuggestionAdapter.getNameFromView(v);
        if (nameText == null) {
            nameText = ""; //$NON-NLS-1$
        }
        Utils.hideKeyboard(this);
        mSearchEditText.clearFocus();
        Utils.startSearch(this, nameText, true);
    }


    /**
     * Called when the progress dialog is cancelled.
     */
    public abstract void onCancel(DialogInterface dialog);


    /**
     * Base listener
     */
    private static class BaseListener {
        /**
         * Set to null by cleanUp. After that, forwarded calls must no longer arrive.
         */
        protected BaseActivity mActivity;


        public BaseListener(BaseActivity activity) {
            mActivity = activity;
        }


        /**
         * Making sure to set every class member to null
         * to prevent memory leak.
         */
        public void cleanUp() {
            // Only the reference to the activity is dropped, so the activity can be freed even if
            // a view still holds this listener.
            mActivity = null;
        }
    }


    /**
     * Click handler for the activity.
     */
    private static class ClickHandler extends BaseListener implements View.OnClickListener {
        public ClickHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            mActivity.onClick(v);
        }
    }


    /**
     * Handler for key press action.
     */
    private static class EditorActionHandler extends BaseListener implements TextView.OnEditorActionListener {

        public EditorActionHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return mActivity.onEditorAction(v, actionId, event);
        }
    }


    /**
     * Listener for text change.
     */
    private static class TextChangedListener extends BaseListener implements TextWatcher {

        public TextChangedListener(BaseActivity activity) {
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
     * Listener for item click on suggestion list.
     */
    private static class ItemClickListener extends BaseListener implements AdapterView.OnItemClickListener {

        public ItemClickListener(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mActivity.onItemClick(parent, v, position, id);
        }
    }


    /**
     * Listener for progress dialog cancel event.
     */
    private static class CancelListener extends BaseListener implements DialogInterface.OnCancelListener {

        public CancelListener(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mActivity.onCancel(dialog);
        }
    }


    /**
     * Listener for handle message.
     */
    private static class CallbackListener extends BaseListener implements Handler.Callback {

        /**
         * Receives the suggestion messages and passes them to the activity's handleMessage, whose
         * return value tells the Handler whether the message was consumed.
         */
        public CallbackListener(BaseActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            return mActivity.handleMessage(msg);
        }

    }

}
