/*
 * Robolectric tests of category browsing against the stub site. They cover the all-categories list
 * with its sections and pinned header, a category list's paging, sorting and row taps, and the
 * filter panel with its range dialog. Each test starts a list through startCategory and waits for
 * it to load, then checks both the screen and the last request URL. The range dialog runs as a
 * separate activity, and openRange and close carry intents both ways through a Parcel, so only
 * state that survives parcelling reaches either side.
 */
package hu.fenravo.velrolin.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.ui.category.all.AllCategoriesActivity;
import hu.fenravo.velrolin.ui.details.BrowserActivity;
import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.search.filter.Child;
import hu.fenravo.velrolin.ui.search.filter.FilterDialogActivity;
import hu.fenravo.velrolin.ui.search.filter.Group;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** All categories, category product lists with paging and sorting, filters. */
public class CategoryTest extends JobTest {

    /**
     * The category URL ends with a slash, and requests append the query string directly to it.
     */
    private static final String LAPTOPS = SiteServer.BASE + "/szamitastechnika/hardver/laptopok/";

    @Before
    public void setUp() {
        // This runs before each test, so the stub servers start every test from the same state and
        // the request counts cover only that test.
        StubServers.reset();
    }

    // Hungarian order, letter sections with the pinned header pushed up by the next one, counts; a tap opens the list.
    @Test
    public void allCategoriesAreSectionedWithAPinnedHeaderAndOpenTheirList() {
        AllCategoriesActivity screen = start(AllCategoriesActivity.class);
        ListView list = screen.getListView();
        // The wait needs both rows and a closed progress dialog, because rows can arrive while
        // loading is still shown.
        waitUntil(() -> list.getAdapter().getCount() > 0 && !screen.isProgressDialogShown());
        assertEquals(SiteServer.BASE + "/RPC/getListCategories/?_format=json", last("/RPC/"));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so every position is checked whether or
            // not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.category_item.header);
            // Only the first row of a letter section has a visible header, which is why later rows
            // of a section, such as the M rows after Merevlemezek, carry no prefix.
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                    + ((TextView) row.findViewById(R.category_item.content)).getText().toString().replace('\n', ' '));
        }
        assertEquals(Arrays.asList("D: Digitális fényképezők 2 termék", "E: E-book olvasók 2 termék", "F: Fülhallgatók 2 termék",
                "G: GPS készülékek 2 termék", "H: Hűtőgépek 2 termék", "K: Kávéfőzők 2 termék", "L: Laptopok 23 termék",
                "M: Merevlemezek 2 termék", "Mobiltelefonok 4 termék", "Monitorok 2 termék", "Mosogatógépek 2 termék",
                "MP3 lejátszók 2 termék", "N: Nyomtatók 2 termék", "P: Parfümök és kölnik 2 termék", "Porszívók 1 termék",
                "T: Tablet PC-k 2 termék", "Televíziók 3 termék"), rows);

        // The pinned header is a private field of the list, so it is read through reflection.
        TextView pinned = ReflectionHelpers.getField(list, "mHeaderView");
        layout(list, 200);
        assertEquals("D", pinned.getText().toString());
        // Row 11 is MP3 lejátszók, the last M row. With it at the top, the pinned header shows M.
        list.setSelectionFromTop(11, 0);
        layout(list, 200);
        // The top offset is half the pinned header's height minus a row height, which puts row
        // 11's bottom at mid-header. The N row then pushes the pinned header above 0.
        list.setSelectionFromTop(11, pinned.getHeight() / 2 - list.getChildAt(0).getHeight());
        layout(list, 200);
        assertEquals("M", pinned.getText().toString());
        assertTrue(pinned.getTop() < 0);
        // With row 12 at the top, N takes over and the header is back at 0.
        list.setSelectionFromTop(12, 0);
        layout(list, 200);
        assertEquals("N", pinned.getText().toString());
        assertEquals(0, pinned.getTop());

        // Position 6 is the Laptopok row. The started intent carries the category mode and that
        // row's URL.
        list.performItemClick(null, 6, 6);
        Intent category = nextStarted();
        assertEquals(SearchListActivity.MODE.CATEGORY.ordinal(), category.getIntExtra(SearchListActivity.INTENT_MODE, -1));
        assertEquals(LAPTOPS, category.getStringExtra(SearchListActivity.INTENT_URL));
    }

    // Plural title, the next page at the last row until the total (23) is loaded, the three sort buttons
    // from page 1, a tap opens the product.
    @Test
    public void categoryListPagesToItsTotalSortsAndOpensTheProduct() {
        SearchListActivity laptops = startCategory(LAPTOPS, SiteServer.PAGE_SIZE);
        assertEquals("Laptopok", text(laptops, R.id.titleText));
        // The expected row count is capped at the total of 23. By the fourth scroll every row is
        // already loaded, and it asks for nothing: the three requests below are pages 1 to 3.
        for (int page = 2; page <= 4; page++) {
            scrollToEnd(laptops);
            int rows = Math.min(page * SiteServer.PAGE_SIZE, 23);
            waitUntil(() -> loaded(laptops, rows));
        }
        assertEquals(3, requests("/laptopok/").size());
        assertEquals(LAPTOPS + "?_format=json&order_by=nepszeru&pagenum=3", last("/laptopok/"));

        // Each sort button is paired with its order_by value and the expected first title. The
        // default order's button is clicked last, after another order has been applied.
        String[][] sorts = { { "olcso", "Asus EeeBook E202SA" }, { "arak", "Apple MacBook Pro 13 Retina" },
                { "nepszeru", "Lenovo IdeaPad G50-70" } };
        int[] buttons = { R.search_list.sort02, R.search_list.sort03, R.search_list.sort01 };
        for (int i = 0; i < buttons.length; i++) {
            laptops.findViewById(buttons[i]).performClick();
            // A new sort reloads from page 1, so the list drops back to a single page of rows.
            waitUntil(() -> loaded(laptops, SiteServer.PAGE_SIZE));
            assertEquals(LAPTOPS + "?_format=json&order_by=" + sorts[i][0] + "&pagenum=1", last("/laptopok/"));
            assertEquals(sorts[i][1], title(laptops, 0));
        }

        // After the last sort, row 0 is the default order's first product. Its URL is on the
        // site's host, so the details screen opens.
        laptops.getListView().performItemClick(null, 0, 0);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(LAPTOPS + "lenovo-ideapad-g50-70/", details.getStringExtra("DetailsActivity_EXTRA_URL"));
        assertEquals("Lenovo IdeaPad G50-70", details.getStringExtra("DetailsActivity_EXTRA_TITLE"));
    }

    // Values checked and unchecked, a range set in the dialog, applied with the badge; then removed and back applies.
    @Test
    public void filtersNarrowTheListAndAreRemoved() {
        SearchListActivity laptops = startCategory(LAPTOPS, SiteServer.PAGE_SIZE);
        ListView filters = (ListView) laptops.findViewById(R.filter_list.list);
        // The filter button opens the panel inside the same activity and prefixes the title.
        laptops.findViewById(R.search_list.filterButton).performClick();
        assertEquals(View.VISIBLE, laptops.findViewById(R.filter_list.layout).getVisibility());
        assertEquals("Szűrés: Laptopok", text(laptops, R.id.titleText));
        assertEquals(Arrays.asList("Gyártó", "Ár", "Memória"), titles(filters));

        // Tapping group 0 switches the list to that group's values and hides the apply and remove
        // buttons.
        filters.performItemClick(null, 0, 0);
        assertEquals("Laptopok – Gyártó", text(laptops, R.id.titleText));
        assertEquals(View.GONE, laptops.findViewById(R.filter_list.buttonLayout).getVisibility());
        assertEquals(Arrays.asList("Acer", "Apple", "Asus", "Dell", "HP", "Lenovo", "Toshiba"), titles(filters));
        // Three values are checked by row taps. The third is then unchecked through its own
        // checkbox, which leaves two values.
        for (String maker : new String[] { "Asus", "Dell", "HP" }) {
            filters.performItemClick(null, titles(filters).indexOf(maker), 0);
        }
        View hp = filters.getAdapter().getView(titles(filters).indexOf("HP"), null, filters);
        hp.findViewById(R.filter_check_item.check).performClick();
        // Back returns from the value list to the group list, where group 0's row lists the chosen
        // values.
        back(laptops);
        assertEquals("Szűrés: Laptopok", text(laptops, R.id.titleText));
        assertEquals("Asus, Dell", values(filters, 0));

        // The high thumb is dragged to half the bar. The test reads the resulting digits from the
        // dialog rather than predicting them.
        FilterDialogActivity dialog = openRange(filters);
        drag(dialog, false, 0.5f);
        String high = text(dialog, R.filter_dialog.toValue).replaceAll("\\D", "");
        close(laptops, dialog, R.filter_dialog.positiveButton);
        // The low end stays at the range's minimum, 79000, because only the high thumb moved.
        assertEquals("79000-" + high, values(filters, 1));

        laptops.findViewById(R.filter_list.applyFilters).performClick();
        waitUntil(() -> loaded(laptops, 4));
        // The query holds the chosen values joined by '-' and the range as low~high. The badge
        // counts groups in use, here 2, not values.
        assertEquals(LAPTOPS + "?_format=json&gyarto=asus-dell&ar=79000~" + high + "&order_by=nepszeru&pagenum=1", last("/laptopok/"));
        assertEquals(View.VISIBLE, laptops.findViewById(R.search.filterCountText).getVisibility());
        assertEquals("2", text(laptops, R.search.filterCountText));

        laptops.findViewById(R.search_list.filterButton).performClick();
        // After applying, group 0 still has all seven values, so the filter keeps its full value
        // list.
        assertEquals(7, ((Group) filters.getAdapter().getItem(0)).getChildrenCount());
        View remove = laptops.findViewById(R.filter_list.removeFilters);
        assertTrue(remove.isEnabled());
        // Removing clears every group's shown values and disables the button. Back then reloads
        // the list with no filter parameters.
        remove.performClick();
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(values(filters, 0), values(filters, 1), values(filters, 2)));
        assertFalse(remove.isEnabled());
        back(laptops);
        waitUntil(() -> loaded(laptops, SiteServer.PAGE_SIZE));
        assertEquals(LAPTOPS + "?_format=json&order_by=nepszeru&pagenum=1", last("/laptopok/"));
        assertEquals(View.GONE, laptops.findViewById(R.filter_list.layout).getVisibility());
        assertEquals(View.GONE, laptops.findViewById(R.search.filterCountText).getVisibility());
    }

    // Rule: a row whose URL is off the site's host opens the browser (a one-product list takes the singular name).
    @Test
    public void rowOffTheSiteOpensTheBrowser() {
        // A row count of 1 is what this category's list must load.
        SearchListActivity cleaners = startCategory(SiteServer.BASE + "/haztartasi_gepek/takaritas/porszivok/", 1);
        assertEquals("Porszívó", text(cleaners, R.id.titleText));
        cleaners.getListView().performItemClick(null, 0, 0);
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.porszivo-bolt.example/electrolux-zus3336/", browser.getDataString());
        assertEquals("Electrolux ZUS3336", browser.getStringExtra("BrowserActivity_EXTRA_TITLE"));
    }

    // Rules: the range group goes to the dialog and back through a Parcel; OK on an untouched range adds nothing to the
    // filter, OK after a drag brings the range back, the other button resets it and the list drops that filter.
    @Test
    public void rangeGroupRoundTripsThroughTheDialog() {
        SearchListActivity laptops = startCategory(LAPTOPS, SiteServer.PAGE_SIZE);
        ListView filters = (ListView) laptops.findViewById(R.filter_list.list);
        View remove = laptops.findViewById(R.filter_list.removeFilters);
        laptops.findViewById(R.search_list.filterButton).performClick();
        FilterDialogActivity dialog = openRange(filters);
        assertEquals("Ár", text(dialog, R.filter_dialog.titleText));
        // Untouched, the dialog shows the group's full range, from 79 000 to 400 000 Ft.
        assertEquals(Arrays.asList("79 000 Ft", "400 000 Ft"),
                Arrays.asList(text(dialog, R.filter_dialog.fromValue), text(dialog, R.filter_dialog.toValue)));
        // OK on an untouched range leaves group 1 empty and the remove button disabled.
        close(laptops, dialog, R.filter_dialog.positiveButton);
        assertEquals("", values(filters, 1));
        assertFalse(remove.isEnabled());

        dialog = openRange(filters);
        // The low thumb is dragged to mid-bar. Its shown text is kept to check that the reopened
        // dialog shows it again.
        drag(dialog, true, 0.5f);
        String low = text(dialog, R.filter_dialog.fromValue);
        close(laptops, dialog, R.filter_dialog.positiveButton);
        // The shown low value is cut to its digits and joined with the untouched maximum. For
        // example, 200 000 Ft would give 200000-400000.
        String range = low.replaceAll("\\D", "") + "-400000";
        assertEquals(range, values(filters, 1));
        assertTrue(remove.isEnabled());

        dialog = openRange(filters);
        // The range set earlier comes back through the parcelled intent.
        assertEquals(low, text(dialog, R.filter_dialog.fromValue));
        drag(dialog, false, 0.75f);
        assertFalse(text(dialog, R.filter_dialog.toValue).equals("400 000 Ft"));
        // The negative button resets the whole range, including the low end set before. Back then
        // reloads with no price parameter.
        close(laptops, dialog, R.filter_dialog.negativeButton);
        assertEquals("", values(filters, 1));
        assertFalse(remove.isEnabled());
        back(laptops);
        waitUntil(() -> loaded(laptops, SiteServer.PAGE_SIZE));
        assertEquals(LAPTOPS + "?_format=json&order_by=nepszeru&pagenum=1", last("/laptopok/"));
    }

    /** Taps the price group and starts the dialog with the intent parcelled, as the system hands it over. */
    private static FilterDialogActivity openRange(ListView filters) {
        // Group 1 is the price range, and tapping it starts the dialog activity instead of showing
        // a value list.
        filters.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        assertEquals(FilterDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The dialog is started from a parcelled copy, so the group has to survive writeToParcel
        // and createFromParcel.
        FilterDialogActivity dialog = start(FilterDialogActivity.class, parcelled(intent));
        // Runs the tasks the dialog posted while starting, before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Presses a dialog button and hands its result back to the list, parcelled. */
    private static void close(SearchListActivity search, FilterDialogActivity dialog, int button) {
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the result
        // code and the parcelled data are delivered by hand.
        shadowOf(search).receiveResult(new Intent(search, FilterDialogActivity.class), shadowOf(dialog).getResultCode(),
                parcelled(shadowOf(dialog).getResultIntent()));
    }

    /** Drags the low (or high) thumb of the range bar from its end to the given fraction of the bar. */
    private static void drag(FilterDialogActivity dialog, boolean low, float to) {
        // The range bar is the fourth child of the dialog's root panel.
        View bar = ((ViewGroup) dialog.findViewById(R.filter_dialog.rootPanel)).getChildAt(3);
        // The touch starts one pixel inside the padding at the thumb's end of the bar. This
        // assumes that thumb is still at its end of the range.
        float from = low ? bar.getPaddingLeft() + 1 : bar.getWidth() - bar.getPaddingRight() - 1;
        // The target is a fraction of the full width, padding included, so 0.5 on a 400-pixel bar
        // gives x=200.
        float x = bar.getWidth() * to;
        // Down, move and up events with rising times, all at the bar's vertical centre, make one
        // complete drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the intent to a Parcel and reading it back copies it as an inter-process
            // handover would. The position has to be reset to 0 before reading.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, so it is returned even when reading fails.
            parcel.recycle();
        }
    }

    /**
     * Starts the list in category mode for the URL, then waits until exactly the given number of
     * rows shows.
     */
    private static SearchListActivity startCategory(String url, int rows) {
        SearchListActivity search = start(SearchListActivity.class, new Intent(app(), SearchListActivity.class)
                .putExtra(SearchListActivity.INTENT_MODE, SearchListActivity.MODE.CATEGORY.ordinal())
                .putExtra(SearchListActivity.INTENT_URL, url));
        waitUntil(() -> loaded(search, rows));
        return search;
    }

    private static List<String> titles(ListView filters) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            // Reads the title field of every item, and is used on both the group list and the
            // value list.
            titles.add(((Child) filters.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** The selected values the filter screen shows in a group's row. */
    private static String values(ListView filters, int group) {
        TextView values = (TextView) filters.getAdapter().getView(group, null, filters).findViewById(R.filter_item.values);
        // A hidden values view counts as no selection, so an empty string means nothing is
        // selected.
        return values.getVisibility() == View.VISIBLE ? values.getText().toString() : "";
    }

    private static String title(SearchListActivity search, int position) {
        // List items are JSON objects, and optString gives an empty string when the title is
        // missing.
        return ((JSONObject) search.getListView().getAdapter().getItem(position)).optString("title");
    }
}
