package hu.fenravo.velrolin.ui.userlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseListActivity;
import hu.fenravo.velrolin.ui.details.DetailsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class UserListActivity extends BaseListActivity {

    protected static final String TAG = "Velrolin.hu-" + UserListActivity.class.getSimpleName();

    protected static final int MESSAGE_READ_DATABASE = 0;

    protected static final int CM_DETAILS_MENU_ITEM = Menu.FIRST;
    protected static final int CM_REMOVE_MENU_ITEM = Menu.FIRST + 1;

    // the ListView
    protected ListView mListView;
    // the TextView which is displayed by default
    protected TextView mEmptyText;
    // the adapter of the ListView
    protected UserListAdapter mAdapter;
    // the main thread's callback implementation
    protected CallbackHandler mCallbackHandler;
    // the main thread's handler
    protected Handler mHandler;
    // the onClickListener implementation when an AlertDialog needs to be displayed
    protected DialogClickListener mDialogClickListener;
    // the implementation for the results if an action was possible
    protected ActionCompletedListener mActionCompletedListener;
    // the title of the activity
    protected TextView mTitleText;

    /**
     * Set up the UI components.
     */
    public void onCreate(Bundle savedInstanceState, Class< ? > clazz) {
        // Subclasses call this variant and pass the concrete adapter class to instantiate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_list);

        setUpScreen();

        mCallbackHandler = new CallbackHandler(this);
        mActionCompletedListener = new ActionCompletedListener(this);
        mDialogClickListener = new DialogClickListener(this);

        // use the callback handler to listen for thread events
        mHandler = new Handler(mCallbackHandler);

        mTitleText = (TextView) findViewById(R.id.titleText);
        mListView = getListView();
        mEmptyText = (TextView) getEmptyView();

        try {
            // The adapter is built reflectively. Any reflection failure is only printed, which
            // leaves mAdapter unset.
            Constructor< ? > constructor = clazz.getConstructor(BaseListActivity.class, Integer.class);
            mAdapter = (UserListAdapter) constructor.newInstance(this, R.drawable.empty_thumbnail);
        } catch (NumberFormatException e) {

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        setListAdapter(mAdapter);

        mListView.setOnCreateContextMenuListener(this);

        // set some other UI components
        setUI();
    }

    /**
     * Get the list again if the adapter is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The list is loaded only when the adapter holds nothing, e.g. on first start, so
        // returning to a filled list does not re-query.
        if (mAdapter.isEmpty()) {
            startReading();
        }
    }

    /**
     * Get the View for setEmptyView.
     * 
     * @return The TextView which is used as the emptyView of the ListView
     */
    @Override
    public TextView getEmptyView() {
        return (TextView) super.getEmptyView();
    }

    /**
     * Release the listeners' references to this activity.
     */
    @Override
    protected void onDestroy() {
        // Listener references to this activity are cleared, so late messages reach a null
        // activity. CallbackHandler then swallows them.
        mHandler = null;

        mCallbackHandler.cleanUp();
        mCallbackHandler = null;

        mActionCompletedListener.cleanUp();
        mActionCompletedListener = null;

        mDialogClickListener.cleanUp();
        mDialogClickListener = null;

        super.onDestroy();
    }

    /**
     * Uncheck all checked items if any key is pressed while there are checked items.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyHandled = false;

        // While any item is checked, every key, including Back, only clears the checks and is
        // consumed.
        if (mAdapter.getCheckedPositions().length > 0) {
            resetChecks();

            isKeyHandled = true;
        } else {
            isKeyHandled = super.onKeyDown(keyCode, event);
        }

        return isKeyHandled;
    }

    /**
     * Set the context menu's title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = null;

        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException ex) {
            Log.e(TAG, "Bad menuInfo", ex);

            return;
        }

        // The context menu header shows the long-pressed item's name.
        DatabaseData data = (DatabaseData) mAdapter.getItem(info.position);
        menu.setHeaderTitle(data.name);
    }

    /**
     * Selected one of the context menu items.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean isHandled = false;
        AdapterView.AdapterContextMenuInfo info = null;

        try {
            info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        } catch (ClassCastException ex) {
            Log.e(TAG, "Bad menuInfo", ex);

            return isHandled;
        }

        DatabaseData data = (DatabaseData) mAdapter.getItem(info.position);

        if (aItem.getItemId() == CM_DETAILS_MENU_ITEM) {
            doClick(data, info.position);
            isHandled = true;
        } else if (aItem.getItemId() == CM_REMOVE_MENU_ITEM) {
            // The listener remembers which single item the dialog is about. A null item means the
            // checked items are removed instead.
            mDialogClickListener.setDatabaseData(data);

            String title = data.name;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Non-cancelable, so this dialog never triggers onCancel() and the activity is not
            // closed by it.
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.setMessage(getSingleRemoveText());
            // The button roles are swapped: the positive button is labelled "no" and only
            // dismisses. The negative button, labelled "yes", performs the removal.
            dialog.setPositiveButton(android.R.string.no, null);
            dialog.setNegativeButton(android.R.string.yes, mDialogClickListener);
            dialog.show();

            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Uncheck all items.
     */
    protected void resetChecks() {
        mAdapter.resetAllChecks();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handle the item click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        DatabaseData data = (DatabaseData) mAdapter.getItem(position);

        doClick(data, position);
    }

    /**
     * Re/Start the list reading from the database.
     */
    protected void startReading() {
        showProgressDialog();

        // The empty text stays hidden while loading, so it does not flash before the results
        // arrive.
        mEmptyText.setVisibility(View.GONE);

        Thread t = getDatabaseReaderThread();
        // As a daemon thread below normal priority, the reader does not keep the process alive and
        // yields to the UI thread.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    /**
     * Remove the checked items from the list.
     */
    protected void doRemove() {
        final int[] checkedPositions = mAdapter.getCheckedPositions();
        final String[] itemIds = new String[checkedPositions.length];

        for (int i = 0; i < checkedPositions.length; ++i) {
            DatabaseData data = (DatabaseData) mAdapter.getItem(checkedPositions[i]);

            // Items without an id leave a null slot in itemIds.
            if (data.id != null) {
                itemIds[i] = data.id;
            }
        }

        final AbstractDatabaseHelper dbHelper = getDatabaseHelper();

        UserListManager.remove(dbHelper, itemIds, mActionCompletedListener);

        // The helper is closed right after the removal call.
        dbHelper.close();

        // empty the selected items
        resetChecks();
        // restart the reading
        startReading();
    }

    /**
     * View the details of an item.
     * 
     * @param data The item's DatabaseData instance which needs to be viewed
     * @param clickedIndex The index of the item
     */
    protected void doClick(DatabaseData data, int clickedIndex) {
        Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        intent.putExtra(DetailsActivity.EXTRA_TITLE, data.name);

        // Content and URL extras are added only when present; the title is always sent, even if
        // null.
        if (data.content != null) {
            intent.putExtra(DetailsActivity.EXTRA_CONTENT, data.content);
        }

        if (data.url != null) {
            intent.putExtra(DetailsActivity.EXTRA_URL, data.url);
        }

        startActivity(intent);
    }

    /**
     * Called from the handler if a message is arrived.
     * 
     * @param msg The Message which was received by the handler instance
     * @return true if the message was handled, otherwise false - the message will be forwarded then
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        switch (msg.what) {
        case MESSAGE_READ_DATABASE:
            @SuppressWarnings("unchecked")
            final ArrayList<DatabaseData> arrayList = (ArrayList<DatabaseData>) msg.obj;

            // This replaces the adapter's items rather than appending, and also clears the checks.
            mAdapter.addAll(arrayList);
            // refresh the view
            mAdapter.notifyDataSetChanged();

            hideProgressDialog();
            result = true;
            break;

        default:
            result = super.handleMessage(msg);
        }

        return result;
    }

    /**
     * Called from the UserListManager if an action completed and the results are available.
     * 
     * @param success True if the action was completed successfully
     * @param count The number of rows the action changed
     */
    public void onActionCompleted(boolean success, long count) {
    }

    /**
     * Called from the DialogInterface if a button is clicked in a displayed AlertDialog window.
     * 
     * @param dialog The AlertDialog instance which was clicked
     * @param which The item's index which was selected
     * @param data The item which is selected
     */
    public void onClick(DialogInterface dialog, int which, DatabaseData data) {
        // A null item means the dialog was opened without a specific item, so all checked items
        // are removed.
        if (data == null) { // then a multi-selection delete is occured
            doRemove();
        } else {
            final String[] itemIds = new String[1];

            if (data != null) {
                itemIds[0] = data.id;
            }

            final AbstractDatabaseHelper dbHelper = getDatabaseHelper();

            UserListManager.remove(dbHelper, itemIds, mActionCompletedListener);

            dbHelper.close();
        }

        // empty the selected items
        resetChecks();

        // The list is reloaded after either kind of removal.
        startReading();
    }

    /**
     * Called if an AlertDialog was cancelled. Close the activity, then.
     * 
     * @param dialog The DialogInterface instance
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Get the database helper of the list.
     * 
     * @return The AbstractDatabaseHelper instance which manages the list
     */
    protected abstract AbstractDatabaseHelper getDatabaseHelper();

    /**
     * Get a thread which knows which rows should be queried from the database.
     * 
     * @return The Thread which puts the queried items to the handler's queue and sends a
     *         MESSAGE_READ_DATABASE message back to the handler
     */
    protected abstract Thread getDatabaseReaderThread();

    /**
     * Get the confirmation text which is shown before removing a single item.
     * 
     * @return The confirmation text
     */
    protected abstract String getSingleRemoveText();

    /**
     * Set up the remaining UI components.
     */
    protected abstract void setUI();

    /**
     * Implement the main thread's callback and call there the enclosing class method if it is not
     * null.
     */
    private static class CallbackHandler extends BaseListener implements Handler.Callback {

        public CallbackHandler(UserListActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // After cleanUp() the message is reported as handled and dropped.
            return mActivity == null ? true : mActivity.handleMessage(msg);
        }
    }

    /**
     * Implement the onClick method for each button (cancel, positive, negative) click. Call the
     * enclosing class's onClick().
     */
    private static class DialogClickListener extends BaseListener implements
            DialogInterface.OnClickListener {

        private DatabaseData mData;

        public DialogClickListener(UserListActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The item set through setDatabaseData() is kept until it is replaced, so later
            // dialogs reuse it unless it is reset.
            mActivity.onClick(dialog, which, mData);
        }

        public void setDatabaseData(DatabaseData data) {
            mData = data;
        }
    }

    /**
     * Forward the completed actions' results to the enclosing class's onActionCompleted().
     */
    private static class ActionCompletedListener extends BaseListener implements
            UserListManager.OnActionCompletedListener {

        public ActionCompletedListener(UserListActivity activity) {
            super(activity);
        }

        @Override
        public void onActionCompleted(boolean success, long count) {
            mActivity.onActionCompleted(success, count);
        }
    }

    /**
     * Holds the referrence to the enclosing class. If the field is null it should be ignored.
     */
    private static class BaseListener {
        UserListActivity mActivity;

        public BaseListener(UserListActivity activity) {
            mActivity = activity;
        }

        public void cleanUp() {
            mActivity = null;
        }
    }
}
