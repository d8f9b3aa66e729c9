/*
 * Checks the work done at start-up: LaunchActivity's locale switch and timed splash, and the
 * Application's onCreate refreshing the saved history and limitation rows before checking their
 * prices. The splash test steps the main looper by hand around the three-second mark. The start-up
 * test fills both databases, re-runs onCreate and waits for the limit dialog.
 */
package hu.fenravo.velrolin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.LaunchActivity;
import hu.fenravo.velrolin.ui.background.DataFetchThread;
import hu.fenravo.velrolin.ui.background.PriceCheckingThread;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.info.SettingsActivity;
import hu.fenravo.velrolin.ui.userlist.AbstractDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.history.HistoryDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseData;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** The Application's start-up work and the splash. */
public class StartTest extends JobTest {

    @Test
    public void splashSwitchesToHungarianIgnoresKeysAndOpensHomeAfterThreeSeconds() {
        // Starting from a US default makes the switch to Hungarian observable.
        Locale.setDefault(Locale.US);
        LaunchActivity first = start(LaunchActivity.class);
        // The first launch switches the locale, finishes itself and starts LaunchActivity again
        // for the new language.
        assertTrue(first.isFinishing());
        assertEquals("hu", Locale.getDefault().getLanguage());
        Intent restart = nextStarted();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());

        LaunchActivity splash = start(LaunchActivity.class, restart);
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        // The splash has no options menu, and back is ignored, as the 2900 ms check below shows it
        // still running.
        assertFalse(splash.onPrepareOptionsMenu(new RoboMenu(splash)));
        back(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());

        // 2900 plus 200 ms passes three seconds, by which time the splash has finished and opened
        // the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(HighlightedCategoriesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void applicationRefreshesBothUserListsThenChecksPrices() {
        // Waits out any refresh or price check already running, so none can act on the rows saved
        // below before onCreate is called on purpose.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof DataFetchThread || t instanceof PriceCheckingThread));
        String url = SiteServer.BASE + "/szamitastechnika/hardver/laptopok/asus-x550cc/";
        DatabaseData seen = new DatabaseData();
        seen.id = "lp01";
        seen.url = url;
        seen.content = "{\"data\":{\"priceMin\":140000}}";
        save(new HistoryDatabaseHelper(app()), seen);
        LimitationDatabaseData watched = new LimitationDatabaseData();
        watched.id = "lp01";
        watched.url = url;
        watched.limit = 130000;
        watched.content = seen.content;
        // Both rows share the id lp01 and the URL, so the history refresh and the limit check
        // refer to the same product.
        save(new LimitationDatabaseHelper(app()), watched);
        StubServers.reset();
        start(SettingsActivity.class);
        // Disposing TagManager first lets the assertion below show that onCreate sets up the
        // analytics tracker again.
        TagManager.dispose();

        app().onCreate();
        assertNotNull(GoogleAnalytics.GATracker);
        // the saved details are above the limit; the refreshed ones (129990 Ft) are below it
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.limitObservingViewText), shadowOf(dialog).getMessage().toString());
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(app());
        // The history row now holds the refreshed details in place of the saved 140000.
        assertTrue(UserListManager.loadDetails(history, app(), "lp01").contains("\"priceMin\":129990"));
        history.close();
    }

    /**
     * Inserts the row and closes the helper, one helper per row.
     */
    private static void save(AbstractDatabaseHelper helper, DatabaseData data) {
        helper.insert(data);
        helper.close();
    }
}
