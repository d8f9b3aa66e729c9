/*
 * Shared base for Robolectric tests that drive the app's activities against stub HTTP servers. The
 * custom runner makes this class initialise inside each test's sandbox class loader, so the static
 * block starts the servers before the Application is created. Tests combine the helpers in a fixed
 * order: start an activity through its lifecycle, pump the main looper until a condition holds,
 * then read texts, dialogs, started intents and the recorded request URLs.
 */
package hu.fenravo.velrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.fenravo.velrolin.ui.search.SearchListActivity;
import stubs.StubServers;

/**
 * Base of the job tests: Robolectric plays the phone, the stub servers play the site and the vendor.
 * The servers start when the test class loads, before Robolectric creates the manifest's Application.
 */
@RunWith(JobTest.Runner.class)
public abstract class JobTest {

    /** Loads the test class in its sandbox, and so starts the servers, before the Application is created. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // Passing true runs the static initialiser. Using the bootstrapped method's class
            // loader runs it in the sandbox, before super.beforeTest creates the Application.
            Class.forName(JobTest.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader());
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    static {
        StubServers.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity through its start-up as the system would: one that finishes in onCreate goes no further. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // create() runs only onCreate. An activity that called finish() there is destroyed rather
        // than started, resumed and made visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing())
            controller.destroy();
        else
            controller.start().postCreate(null).resume().visible();
        // The activity is returned on either path, so callers can check isFinishing() themselves.
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** Runs the main looper until the condition holds, giving the app's background threads time. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is measured in wall time, because the app's background threads run in real
        // time and not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round first runs every queued main-thread task, so results posted by background
            // threads reach the UI before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // This is checked after the condition, so a condition that is already true at the
            // deadline still passes.
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                // The short sleep lets background threads make progress between looper rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app asked the system to start, or null. */
    protected static Intent nextStarted() {
        // Each call consumes one recorded start, so a second call returns the following start, or
        // null.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Runs the action and checks that it shows a new dialog with the message. */
    protected static void assertDialog(int message, Runnable action) {
        // The check compares object identity before and after, so a dialog that was already
        // showing with the same message does not pass.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        assertEquals(app().getString(message), message(dialog));
    }

    /** Presses and releases the back key. */
    protected static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The requests the stub servers got whose URL holds the text, in order. */
    protected static List<String> requests(String part) {
        // The filter matches substrings, so a short part such as /RPC/ matches every request that
        // contains it.
        return StubServers.requests().stream().filter(url -> url.contains(part)).collect(Collectors.toList());
    }

    protected static String last(String part) {
        List<String> found = requests(part);
        // Returning an empty string instead of null lets assertEquals report the expected URL
        // against an empty one when nothing matched.
        return found.isEmpty() ? "" : found.get(found.size() - 1);
    }

    /** Whether a list screen has finished loading and shows the number of rows. */
    protected static boolean loaded(SearchListActivity search, int count) {
        // Both checks must hold, because the row count alone can match while a reload still shows
        // its progress dialog.
        return !search.isProgressDialogShown() && search.getListView().getAdapter().getCount() == count;
    }

    /** Scrolls a list screen to its last row and lays it out, so that its scroll listener sees the end. */
    protected static void scrollToEnd(SearchListActivity search) {
        ListView list = search.getListView();
        // Selecting the last row and laying the list out at 600 pixels puts that row on screen.
        // The layout pass is what applies the selection.
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(list, 600);
    }

    /** Lays the list out in the given height. */
    protected static void layout(ListView list, int height) {
        // Exact specs and a fixed 480-pixel width keep measuring and placing independent of the
        // emulated display.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }
}
