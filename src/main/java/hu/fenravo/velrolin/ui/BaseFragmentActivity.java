/*
 * Gives subclasses a search bar with live suggestions, a barcode-reader button, a cancellable
 * progress dialog and an options menu. Small static listener classes hold the activity and forward
 * each view, text, editor, dialog and handler event to the activity's public methods, and
 * onDestroy detaches them and cuts their references. Typing two or more characters starts a
 * SuggestionThread whose reply comes back as a Message to mSuggestionHandler; each edit or search
 * replaces that handler, so only a reply sent to the current handler fills the list. setUpScreen
 * looks up views by id, so it has to run after the subclass has set its layout.
 */
package hu.fenravo.velrolin.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * The what-code of suggestion replies; handleMessage processes no other value.
     */
    protected static final int MESSAGE_SUGGESTION = -1;
    private static final String TAG = "Velrolin.hu-" + BaseFragmentActivity.class.getSimpleName();

    protected ClickHandler mClickHandler;
    protected EditorActionHandler mEditorActionHandler;
    protected EditText mSearchEditText;
    protected ImageButton mSearchButton;
    protected ImageButton mBarcodeReaderButton;
    /**
     * Listeners are kept in fields so onDestroy can detach them from views and call cleanUp on
     * each.
     */
    private TextChangedListener mTextChangedListener;
    private ItemClickListener mItemClickListener;
    private CancelListener mOnCancelListener;
    private CallbackListener mCallbackListener;
    private SuggestionListAdapter mSuggestionAdapter;
    private ListView mSuggestionList;
    private RelativeLayout mSuggestionLayout;
    /**
     * Replaced on every edit and every search; processSuggestionMessage accepts a reply only if
     * its target is the handler stored here.
     */
    private Handler mSuggestionHandler;
    private ProgressDialog pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners are built here, before setUpScreen registers them, and onDestroy relies on
        // all five being non-null.
        mClickHandler = new ClickHandler(this);
        mEditorActionHandler = new EditorActionHandler(this);
        mTextChangedListener = new TextChangedListener(this);
        mItemClickListener = new ItemClickListener(this);
        mOnCancelListener = new CancelListener(this);
        // Cancelling the dialog reaches the subclass's onCancel through CancelListener.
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
        // The activity is registered only while started; onStop removes it again.
        StaticContextApplication.addActivityContext(this);
    }

    @Override
    protected void onStop() {
        StaticContextApplication.removeActivityContext(this);
        // Clearing the text runs afterTextChanged with an empty string, which hides the suggestion
        // panel and replaces the handler, so no suggestion list is left showing on return.
        if (mSuggestionLayout != null) {
            mSearchEditText.setText("");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Views and the dialog are detached before cleanUp nulls each listener's activity
        // reference, because the forwarding listeners other than CallbackListener dereference that
        // reference without a check.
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
        // Only set when setUpScreen found the suggestion layout; after cleanUp it consumes late
        // thread replies instead of passing them on.
        if (mCallbackListener != null) {
            mCallbackListener.cleanUp();
        }
        // cleanUp runs before each field is nulled, so a view, dialog or handler still holding a
        // listener no longer holds the activity.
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
        // Menu selection is resolved by Utils from the item id alone; its result is returned as
        // the handled flag.
        return Utils.onOptionsItemSelected(this, item.getItemId());
    }

    /**
     * Every view here is optional: one missing from the layout stays null and gets no listener,
     * and the methods below check for null before using most of them.
     */
    protected void setUpScreen() {
        mSuggestionLayout = (RelativeLayout) findViewById(R.suggestions.suggestionLayout);
        if (mSuggestionLayout != null) {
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
            mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    // Focusing the field clears it, and through afterTextChanged that also hides
                    // the suggestions.
                    if (hasFocus) {
                        mSearchEditText.setText("");
                    }
                }
            });
        }
        // Without a suggestion layout mCallbackListener is null, so this handler has no callback
        // and a message to it reaches only Handler's own handleMessage.
        mSuggestionHandler = new Handler(mCallbackListener);
    }

    /**
     * Empty text does nothing. With text "ab", the panel is hidden, the handler replaced, the
     * keyboard hidden, focus cleared and search("ab") called.
     */
    public void onClick(final View v) {
        if (v == mSearchButton) {
            if (mSearchEditText.getText() != null) {
                String forSearch = mSearchEditText.getText().toString();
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
     * The keyboard's search action behaves exactly like pressing the search button; any other
     * action returns false so the default handling continues.
     */
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        if (v == mSearchEditText && actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClick(mSearchButton);
            handled = true;
        }
        return handled;
    }

    /**
     * Offline, a no-connection dialog is shown and doSearch is not called; subclasses can override
     * doSearch to change what a search does.
     */
    protected void search(final String searchString) {
        if (Utils.isOnline()) {
            doSearch(searchString);
        } else {
            Utils.showNoConnectionDialog(this);
        }
    }

    protected void doSearch(final String searchString) {
        Utils.startSearch(this, searchString);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is rebuilt each time it is prepared; clearing first stops items from being
        // added twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        // Back first closes an open suggestion panel and is consumed; only a later back press
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSuggestionLayout != null
                && mSuggestionLayout.getVisibility() == View.VISIBLE) {
            mSuggestionLayout.setVisibility(View.GONE);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Called when the user cancels the progress dialog.
     */
    public abstract void onCancel(final DialogInterface dialog);

    public void afterTextChanged(final Editable s) {
        final String searchText = mSearchEditText.getText().toString();
        // Each edit gets a new handler, so only the reply to the newest text is shown.
        mSuggestionHandler = new Handler(mCallbackListener);
        // "a" (length 1) only hides the panel; "ab" (length 2) goes on to start a lookup.
        if (TextUtils.isEmpty(searchText) || searchText.length() < 2) {
            if (mSuggestionLayout != null) {
                mSuggestionLayout.setVisibility(View.GONE);
            }
        } else {
            // URL encoding turns "red wine" into "red+wine". If encoding throws, the error is
            // logged and encodedSearchText stays null for the thread.
            String encodedSearchText = null;
            try {
                encodedSearchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (final UnsupportedEncodingException ex) {
                Log.e(TAG, searchText + " is not compatible with UTF-8 encode", ex);
            } catch (final NullPointerException ex) {
                Log.e(TAG, searchText + " is not allowed to be NULL", ex);
            }
            // Every edit past the threshold starts a new thread. Replies arrive on
            // mSuggestionHandler, which was created above on this thread's looper. The thread is a
            // daemon, so it never keeps the process alive. Priority 4 is one below
            // Thread.NORM_PRIORITY (5).
            final SuggestionThread thread = new SuggestionThread(mSuggestionHandler, MESSAGE_SUGGESTION, encodedSearchText);
            thread.setDaemon(true);
            thread.setPriority(4);
            thread.start();
        }
    }

    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // not used
    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // not used
    }

    /**
     * Returning false for other codes lets the Handler fall back to its own handleMessage.
     */
    public boolean handleMessage(final Message msg) {
        boolean handled = false;
        if (msg.what == MESSAGE_SUGGESTION) {
            processSuggestionMessage(msg);
            handled = true;
        }
        return handled;
    }

    @SuppressWarnings("unchecked")
    private void processSuggestionMessage(final Message msg) {
        // msg.obj must be an ArrayList of JSONObject. A null list, or a reply that reached an older
        // handler, leaves the adapter and the visibility unchanged.
        final ArrayList<JSONObject> suggestionResults = (ArrayList<JSONObject>) msg.obj;
        if (suggestionResults != null && msg.getTarget() == mSuggestionHandler) {
            mSuggestionAdapter.fillAdapter(suggestionResults);
            mSuggestionAdapter.notifyDataSetChanged();
            mSuggestionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A row without a name searches for the empty string. Keyboard and focus are cleared first, as
     * in onClick for the search button.
     */
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        String name = mSuggestionAdapter.getNameFromView(v);
        if (name == null) {
            name = "";
        }
        Utils.hideKeyboard(this);
        mSearchEditText.clearFocus();
        Utils.startSearch(this, name, true);
    }

    /**
     * Static nested classes keep no hidden reference to the activity; mActivity is their only
     * link, and cleanUp drops it.
     */
    private static class BaseListener {
        protected BaseFragmentActivity mActivity;

        public BaseListener(final BaseFragmentActivity activity) {
            mActivity = activity;
        }

        public void cleanUp() {
            mActivity = null;
        }
    }

    /**
     * Each subclass below forwards its single interface to the activity method of the same name.
     */
    private static class ClickHandler extends BaseListener implements View.OnClickListener {
        public ClickHandler(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(final View v) {
            mActivity.onClick(v);
        }
    }

    private static class TextChangedListener extends BaseListener implements TextWatcher {
        public TextChangedListener(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            mActivity.afterTextChanged(s);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            mActivity.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            mActivity.onTextChanged(s, start, before, count);
        }
    }

    private static class EditorActionHandler extends BaseListener implements TextView.OnEditorActionListener {
        public EditorActionHandler(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            return mActivity.onEditorAction(v, actionId, event);
        }
    }

    private static class CallbackListener extends BaseListener implements Handler.Callback {
        public CallbackListener(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleMessage(final Message msg) {
            // After cleanUp a reply is reported as handled and dropped, so no activity method
            // runs.
            return (mActivity == null) ? true : mActivity.handleMessage(msg);
        }
    }

    private static class ItemClickListener extends BaseListener implements AdapterView.OnItemClickListener {
        public ItemClickListener(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
            mActivity.onItemClick(parent, v, position, id);
        }
    }

    private static class CancelListener extends BaseListener implements DialogInterface.OnCancelListener {
        public CancelListener(final BaseFragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            mActivity.onCancel(dialog);
        }
    }
}
