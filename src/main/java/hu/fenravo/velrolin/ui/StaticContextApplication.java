/*
 * Application subclass that exposes itself and the front activity through static accessors, and
 * starts the background refresh chain at launch. onCreate starts one DataFetchThread per user
 * list. Only the limitation list's thread carries a finish listener, and that listener starts a
 * PriceCheckingThread. When the price check reports back, the listener references are dropped; if
 * any item reached its limit, a dialog over the topmost registered activity offers to open the
 * price-check screen. The listener objects are static nested classes that reach the application
 * only through a field they clear in cleanUp.
 */
package hu.fenravo.velrolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.local.entity.Version;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.ui.background.DataFetchThread;
import hu.fenravo.velrolin.ui.background.PriceCheckingThread;
import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.history.HistoryDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StaticContextApplication extends Application {
    /**
     * Public mutable static; nothing in this class assigns it.
     */
    public static Version VERSION;
    private static Application INSTANCE;
    /**
     * Used as a stack: activities register and unregister themselves, and the last entry counts as
     * the one in front. All access goes through the class-locked static methods below.
     */
    private static List<Activity> ACTIVITY_CONTEXT_LIST = new ArrayList<Activity>();
    private OnProgressFinished mOnProgressFinished;
    private PriceCheckingThread mPriceCheckThread;
    private PriceCheckCompleted mPriceCheckCompleted;

    public static Context getAppContext() {
        return StaticContextApplication.INSTANCE;
    }

    public static Resources getStaticResources() {
        return StaticContextApplication.INSTANCE.getResources();
    }

    /**
     * Returns null when no activity is registered, so every caller checks before use.
     */
    public static synchronized Activity getCurrentActivityContext() {
        return ACTIVITY_CONTEXT_LIST.isEmpty() ? null : ACTIVITY_CONTEXT_LIST.get(ACTIVITY_CONTEXT_LIST.size() - 1);
    }

    public static synchronized void addActivityContext(Activity activity) {
        ACTIVITY_CONTEXT_LIST.add(activity);
    }

    public static synchronized void removeActivityContext(Activity activity) {
        ACTIVITY_CONTEXT_LIST.remove(activity);
    }

    public static String getStaticString(int resId) {
        // INSTANCE is null until the constructor has run, so this returns null instead of throwing
        // that early.
        return INSTANCE == null ? null : INSTANCE.getString(resId);
    }

    public StaticContextApplication() {
        super();
        // Set in the constructor, before onCreate, so the static accessors work as soon as the
        // framework has built the application.
        INSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    	TagManager.initializate(this);

        // mOnProgressFinished is still null here, so the history refresh finishes without
        // triggering anything.
        updateUserList(new HistoryDatabaseHelper(this));

        // The price checker thread starts once the limitation list is updated
        mOnProgressFinished = new OnProgressFinished(this);
        // Must follow the assignment above, because updateUserList reads mOnProgressFinished when
        // it wires up the thread.
        updateUserList(new LimitationDatabaseHelper(this));
    }

    /**
     * Reached through PriceCheckCompleted from the price-check side rather than the main thread,
     * which is why the dialog is posted with runOnUiThread. The listeners and the thread reference
     * are dropped first, so the finished chain no longer points at the application.
     */
    public void onPriceCheckCompleted(ArrayList<JSONObject> objects) {
        mOnProgressFinished.cleanUp();
        mOnProgressFinished = null;
        mPriceCheckThread = null;

        mPriceCheckCompleted.cleanUp();
        mPriceCheckCompleted = null;

        // Show the notification
        if (objects != null && objects.size() > 0) {
            // A null or empty list, for example after an early exit of the check, shows nothing.
            final Activity currentActivity = getCurrentActivityContext();
            if (currentActivity != null) {
                Runnable doShowNotification = new Runnable() {
                    @Override
                    public void run() {
                        // Looked up again when the runnable actually runs, because the front
                        // activity can change between posting and execution.
                        Activity currentActivity = getCurrentActivityContext();
                        if (currentActivity != null) {
                        	AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        					// Back press cannot dismiss it; only the two buttons close it.
        					builder.setCancelable(false);
        					builder.setTitle(R.string.dialogObservingTitle);
        					builder.setMessage(R.string.limitObservingViewText);
        					builder.setPositiveButton(R.string.limitObservingViewButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resolved at click time for the same reason. The intent names
                                    // a custom action string, not an activity class.
                                    Activity currentActivity = getCurrentActivityContext();
                                    if (currentActivity != null) {
                                        Intent intent = new Intent("hu.fenravo.velrolin.PRICECHECK");
                                        Utils.startActivity(currentActivity, intent);
                                    }
        						}
                            });
        					// With a null listener the button only dismisses the dialog.
        					builder.setNegativeButton(android.R.string.cancel, null);
        					builder.show();
                        }
                    }
                };
                currentActivity.runOnUiThread(doShowNotification);
            }
        }
    }

    /**
     * DataFetchThread gets null data, which makes it refresh every stored row of the helper's
     * list. The listener is read at call time, so later changes to mOnProgressFinished do not
     * reach a thread that has already started.
     */
    private void updateUserList(AbstractDatabaseHelper helper) {
        DataFetchThread updaterThread = new DataFetchThread(helper, null);
        updaterThread.setOnProgressFinishedListener(mOnProgressFinished);
        // Daemon, so these threads do not keep the process alive on their own. Priority 4 is one
        // below Thread.NORM_PRIORITY.
        updaterThread.setDaemon(true);
        updaterThread.setPriority(4);
        updaterThread.start();
    }

    /**
     * Called on the limitation fetch thread through OnProgressFinished. It creates a new
     * completion listener on each run, because onPriceCheckCompleted discards the previous one.
     */
    private void startPriceCheckerThread() {
        mPriceCheckCompleted = new PriceCheckCompleted(this);
        mPriceCheckThread = new PriceCheckingThread(this);
        mPriceCheckThread.setOnPriceCheckCompletedListener(mPriceCheckCompleted);

        mPriceCheckThread.setDaemon(true);
        mPriceCheckThread.setPriority(4);
        mPriceCheckThread.start();
    }

    /* LOCAL CLASSES */

    private static class BaseListener {
        protected StaticContextApplication mApplication;

        public BaseListener(StaticContextApplication application) {
            super();
            mApplication = application;
        }

        public void cleanUp() {
            mApplication = null;
        }
    }

    private static class OnProgressFinished extends BaseListener implements DataFetchThread.OnProgressFinishedListener {
        public OnProgressFinished(StaticContextApplication application) {
            super(application);
        }

        @Override
        public void onProgressFinished() {
            // Runs on the DataFetchThread after that thread has closed its helper.
            mApplication.startPriceCheckerThread();
        }
    }

    private static class PriceCheckCompleted extends BaseListener implements PriceCheckingThread.OnPriceCheckCompletedListener {
        public PriceCheckCompleted(StaticContextApplication application) {
            super(application);
        }

        @Override
        public void onPriceCheckCompleted(ArrayList<JSONObject> objects) {
            mApplication.onPriceCheckCompleted(objects);
        }
    }
}
