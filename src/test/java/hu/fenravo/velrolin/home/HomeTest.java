/*
 * Drives the home screen, reached as HighlightedCategoriesActivity, and the screens around it
 * through Robolectric against the StubServers sites. Each tap is checked by reading the intent it
 * started from JobTest's queue. Every test begins with reset servers and a null
 * StaticContextApplication.VERSION, which the version check fills once it has an answer. The
 * helpers at the bottom take the next started intent and assert its target class, so each tap must
 * be followed by exactly one read of that queue, or the next assertion sees the wrong screen.
 */
package hu.fenravo.velrolin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.barcode.byhand.BarcodeByHandActivity;
import hu.fenravo.velrolin.ui.barcode.reader.BarcodeReaderActivity;
import hu.fenravo.velrolin.ui.category.all.AllCategoriesActivity;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.info.SettingsActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.userlist.history.HistoryListActivity;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** The home screen, the options menu, the version check and the offline dialog. */
public class HomeTest extends JobTest {

    /**
     * The fourteen highlighted-category buttons in layout order; button15 is left out because it
     * opens AllCategoriesActivity rather than a category list.
     */
    private static final int[] BUTTONS = {R.highlighted_categories.button01, R.highlighted_categories.button02,
            R.highlighted_categories.button03, R.highlighted_categories.button04, R.highlighted_categories.button05,
            R.highlighted_categories.button06, R.highlighted_categories.button07, R.highlighted_categories.button08,
            R.highlighted_categories.button09, R.highlighted_categories.button10, R.highlighted_categories.button11,
            R.highlighted_categories.button12, R.highlighted_categories.button13, R.highlighted_categories.button14};

    @Before
    public void setUp() {
        StubServers.reset();
        // VERSION turning non-null is what the version test waits for, so it must start null for
        // each test to see a fresh check.
        StaticContextApplication.VERSION = null;
    }

    @Test
    public void categoryButtonsAndSearchBarOpenTheirLists() {
        HighlightedCategoriesActivity home = start(HighlightedCategoriesActivity.class);
        // the page visit reaches the analytics stand-in through TagManager
        List<String> hits = GoogleAnalytics.GATracker.getHits();
        assertTrue(hits.toString(), hits.get(hits.size() - 1).startsWith("view " + GoogleAnalytics.TAG_HOME));
        Set<String> urls = new HashSet<String>();
        for (int button : BUTTONS) {
            home.findViewById(button).performClick();
            Intent list = started(SearchListActivity.class);
            assertEquals(SearchListActivity.MODE.CATEGORY.ordinal(), list.getIntExtra(SearchListActivity.INTENT_MODE, -1));
            urls.add(list.getStringExtra(SearchListActivity.INTENT_URL));
        }
        // Fourteen buttons must give fourteen distinct URLs: two buttons opening the same category
        // would shrink the set and fail here.
        assertEquals(14, urls.size());
        assertTrue(urls.contains(SiteServer.BASE + "/szamitastechnika/hardver/laptopok/"));
        home.findViewById(R.highlighted_categories.button15).performClick();
        started(AllCategoriesActivity.class);

        EditText field = (EditText) home.findViewById(R.search_bar.searchTextField);
        home.findViewById(R.search_bar.searchButton).performClick();
        // With the field still empty, the search button must start no screen at all.
        assertNull(nextStarted());
        field.setText("hűtő");
        home.findViewById(R.search_bar.searchButton).performClick();
        assertSearch("hűtő");
        field.setText("laptop");
        // The keyboard's search action has to behave exactly like the button, starting a
        // SEARCH-mode list with the typed text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch("laptop");
    }

    @Test
    public void optionsMenuOfEveryScreenOpensItsScreens() {
        int[] items = {R.menu.item_prices, R.menu.item_history, R.menu.item_barcode, R.menu.item_settings, R.menu.item_home};
        Class<?>[] screens = {LimitationListActivity.class, HistoryListActivity.class, BarcodeReaderActivity.class,
                SettingsActivity.class, HighlightedCategoriesActivity.class};
        Activity screen = start(HighlightedCategoriesActivity.class);
        // Each round prepares a fresh menu on the screen opened by the previous round and picks
        // the next item. The chain runs from home to LimitationListActivity, HistoryListActivity,
        // BarcodeReaderActivity, SettingsActivity and back home, so every screen's menu is tested
        // once.
        for (int i = 0; i < items.length; i++) {
            Menu menu = new RoboMenu(screen);
            assertTrue(screen.onPrepareOptionsMenu(menu));
            // Every screen offers the same five items.
            assertEquals(5, menu.size());
            assertTrue(screen.onOptionsItemSelected(menu.findItem(items[i])));
            Intent next = started(screens[i]);
            screen = start(screens[i].asSubclass(Activity.class), next);
        }
        // The home screen reached from SettingsActivity's menu must carry FLAG_ACTIVITY_CLEAR_TOP,
        // so returning home drops the screens stacked above it.
        assertTrue((screen.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void versionCheckOffersADifferentVersionOnce() throws Exception {
        // The vendor reports the installed versionName, so the check finishes without any dialog.
        StubServers.vendor().setVersion(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName);
        start(HighlightedCategoriesActivity.class);
        waitUntil(() -> StaticContextApplication.VERSION != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        StubServers.vendor().setVersion("9.9");
        StaticContextApplication.VERSION = null;
        start(HighlightedCategoriesActivity.class);
        // With the vendor reporting 9.9 instead, the check differs from the installed version and
        // must raise the update dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Elérhető az alkalmazás 9.9 verziója."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, which has to run before the
        // ACTION_VIEW intent appears.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.appvendor.example/letoltes/velrolin.apk", link.getDataString());

        StaticContextApplication.VERSION = null;
        start(HighlightedCategoriesActivity.class);
        waitUntil(() -> StaticContextApplication.VERSION != null);
        // After the check answers a third time, the latest dialog is still the earlier object, so
        // the same different version is not offered twice.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineActionsShowTheNoConnectionDialog() {
        AllCategoriesActivity categories = start(AllCategoriesActivity.class);
        ListView list = categories.getListView();
        // The categories must load while still online, otherwise the item click below would land
        // on no category row.
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + 1);
        HighlightedCategoriesActivity home = start(HighlightedCategoriesActivity.class);
        BarcodeByHandActivity byHand = start(BarcodeByHandActivity.class);
        // The network is cleared only after all three screens are up, so each offline action below
        // is taken from a fully started screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertNoConnection(() -> home.findViewById(R.highlighted_categories.button04).performClick());
        ((EditText) home.findViewById(R.search_bar.searchTextField)).setText("laptop");
        assertNoConnection(() -> home.findViewById(R.search_bar.searchButton).performClick());
        assertNoConnection(() -> shadowOf(list).performItemClick(list.getHeaderViewsCount()));
        // Thirteen presses of the 5 key enter thirteen digits before find is tapped.
        for (int i = 0; i < 13; i++)
            byHand.findViewById(R.numeric_byhand.button5).performClick();
        assertNoConnection(() -> byHand.findViewById(R.numeric_byhand.find).performClick());
    }

    /**
     * Runs the action, requires JobTest.assertDialog to see the no-connection text, then requires
     * that nothing was started.
     */
    private static void assertNoConnection(Runnable action) {
        assertDialog(R.string.dialogNoConnectionText, action);
        assertNull(nextStarted());
    }

    /**
     * Takes the next started intent and checks its target class; if nothing was started,
     * getComponent on null throws instead of failing with a message.
     */
    private static Intent started(Class<?> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A text search must open SearchListActivity in SEARCH mode carrying exactly the typed text.
     */
    private static void assertSearch(String text) {
        Intent search = started(SearchListActivity.class);
        assertEquals(SearchListActivity.MODE.SEARCH.ordinal(), search.getIntExtra(SearchListActivity.INTENT_MODE, -1));
        assertEquals(text, search.getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
    }
}
