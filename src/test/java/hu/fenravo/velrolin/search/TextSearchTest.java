/*
 * Exercises SearchListActivity's text search against the StubServers site. It covers the request
 * the screen builds, the title and empty texts, the three sort orders, paging in steps of 20, the
 * redirect kinds, the server's HTML message with its in-place search link, the suggestion overlay
 * fed by SuggestionThread and the advert in the third row. Searches start either from a search bar
 * or from an intent built by searchIntent. startSearch waits for the title and for the progress
 * dialog to close before a test reads the list. Helpers read rows from the list's JSON items and
 * lay the list out at a fixed height so row views exist.
 */
package hu.fenravo.velrolin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.data.local.entity.Search;
import hu.fenravo.velrolin.data.remote.thread.SuggestionThread;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.details.BrowserActivity;
import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.util.Utils;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** Text search, redirects, the server's message, suggestions and the ad row. */
public class TextSearchTest extends JobTest {

    private static final String LAPTOPS = SiteServer.BASE + "/szamitastechnika/hardver/laptopok/";

    @Before
    public void setUp() {
        StubServers.reset();
        // HighlightedCategoriesActivity keeps this field static, so it is cleared to stop a value
        // from another test carrying over.
        HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND = null;
    }

    // From the home screen's search bar; title with the found count, the three sort orders, a tap opens the product.
    @Test
    public void searchFromTheSearchBarSortsAndOpensTheProduct() {
        Activity home = start(HighlightedCategoriesActivity.class);
        searchField(home).setText("asus");
        home.findViewById(R.search_bar.searchButton).performClick();
        SearchListActivity search = startSearch(nextStarted());

        // The title shows the term and the found count of 4; the formatted resource is compared
        // with its commas turned into spaces, as the screen shows it.
        assertEquals(String.format(app().getString(R.string.searchResultTitleTextWithFound), "asus", 4).replace(',', ' '),
                text(search, R.id.titleText));
        // The first request asks for page 1 with 20 rows per page in rank order; the later paging
        // and sort checks read changes to this query.
        assertEquals(SiteServer.BASE + "/kereses/?search=asus&page=1&mpp=20&sorter=rank&all_product=1&_format=json", last("/kereses/"));
        assertEquals(4, list(search).getAdapter().getCount());
        assertEquals("Asus X550CC", name(search, 0));

        search.findViewById(R.search_list.sort02).performClick();
        // Each sort button sends a new request with its sorter, and the wait also needs the four
        // rows reloaded before the first name is read.
        waitUntil(() -> last("/kereses/").contains("sorter=priceasc") && loaded(search, 4));
        assertEquals("Asus EeeBook E202SA", name(search, 0));
        search.findViewById(R.search_list.sort03).performClick();
        waitUntil(() -> last("/kereses/").contains("sorter=pricedesc") && loaded(search, 4));
        assertEquals("Asus Zenbook UX305FA", name(search, 0));

        // The row is laid out at 2000 pixels so it exists as a view; after the pricedesc sort,
        // position 0 is the Zenbook, whose URL goes to DetailsActivity.
        list(search).performItemClick(row(list(search), 0, 2000), 0, 0);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(LAPTOPS + "asus-zenbook-ux305fa/", details.getStringExtra("DetailsActivity_EXTRA_URL"));
    }

    // A category redirect opens the category's list in place of the search.
    @Test
    public void categoryRedirectOpensTheCategoryList() {
        Intent category = redirect("laptop");
        assertEquals(SearchListActivity.MODE.CATEGORY.ordinal(), category.getIntExtra(SearchListActivity.INTENT_MODE, -1));
        assertEquals(LAPTOPS, category.getStringExtra(SearchListActivity.INTENT_URL));
    }

    // The message shows, the empty text names the search, a ?search= link searches in place.
    @Test
    public void messageLinkStartsTheSearchInPlace() {
        SearchListActivity search = start(SearchListActivity.class, searchIntent("samsnug galaxi", false));
        // The title being set marks the answer as handled, after which the empty text and the
        // message can be read.
        waitUntil(() -> text(search, R.id.titleText).length() > 0);
        assertEquals(String.format(app().getString(R.string.emptySearchText), "samsnug galaxi"), text(search, android.R.id.empty));
        WebView message = (WebView) search.findViewById(R.search_list.messageText);
        assertEquals(View.VISIBLE, message.getVisibility());
        // Takes the first href from the HTML the message view was given.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(message).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());

        // Returning true means the app handles the ?search= link itself rather than the WebView
        // following it.
        assertTrue(shadowOf(message).getWebViewClient().shouldOverrideUrlLoading(message, link.group(1)));
        waitUntil(() -> loaded(search, 2));
        // The corrected search ran in this screen: no new screen starts, and the query, the field
        // and the list all carry the corrected text.
        assertNull(nextStarted());
        assertTrue(last("/kereses/").startsWith(SiteServer.BASE + "/kereses/?search=samsung+galaxy&page=1&"));
        assertEquals("samsung galaxy", searchField(search).getText().toString());
        assertEquals("Samsung Galaxy S5", name(search, 0));
    }

    // Two characters fetch suggestions (categories, then products, matched part bold); a tap searches; back closes the overlay.
    @Test
    public void suggestionsShowAndStartASearch() {
        Activity home = start(HighlightedCategoriesActivity.class);
        searchField(home).setText("tab");
        View overlay = home.findViewById(R.suggestions.suggestionLayout);
        waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        // Typing three characters sends one suggestion request for the whole text.
        assertEquals(SiteServer.BASE + "/search/suggest/?q=tab&_format=json", last("/search/suggest/"));
        ListView suggestions = (ListView) home.findViewById(R.suggestions.suggestionList);
        assertEquals(2, suggestions.getAdapter().getCount());
        // Category names carry markup, so tags are stripped before comparing; the category comes
        // before the product.
        assertEquals("Tablet PC-k", ((JSONObject) suggestions.getAdapter().getItem(0)).optString("name").replaceAll("<[^>]*>", ""));
        View product = suggestions.getAdapter().getView(1, null, suggestions);
        CharSequence name = ((TextView) product.findViewById(R.search_result_item.name)).getText();
        assertEquals("Samsung Galaxy Tab 4 10.1", name.toString());
        // The typed lowercase tab marks the capitalised Tab in the name bold, so the match ignores
        // case.
        StyleSpan bold = ((Spanned) name).getSpans(0, name.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Tab", name.subSequence(((Spanned) name).getSpanStart(bold), ((Spanned) name).getSpanEnd(bold)).toString());

        // The first back only hides the overlay; the later back, with no overlay open, finishes
        // the screen.
        back(home);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(home.isFinishing());

        searchField(home).setText("tab");
        waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        // Tapping the product suggestion searches for its full name and flags the intent as coming
        // from a suggestion, which leaves the count out of the title.
        suggestions.performItemClick(suggestions.getAdapter().getView(1, null, suggestions), 1, 1);
        Intent search = nextStarted();
        assertEquals("Samsung Galaxy Tab 4 10.1", search.getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
        assertTrue(search.getBooleanExtra(SearchListActivity.INTENT_SUGGESTION, false));
        back(home);
        assertTrue(home.isFinishing());
    }

    // The third row carries the advert; a callback: URL for its zone sets the ad's height.
    @Test
    public void thirdRowCarriesTheAdvertSizedByItsCallback() throws Exception {
        SearchListActivity search = start(SearchListActivity.class, searchIntent("asus", false));
        waitUntil(() -> loaded(search, 4));
        ListView list = list(search);
        // Position 2, the third row, holds one advert view; the second row's advert container
        // stays empty.
        View row = row(list, 2, 2000);
        WebView advert = (WebView) row.findViewById(R.advert_view.webView);
        assertEquals(1, ((ViewGroup) row.findViewById(R.search_result_item.advert)).getChildCount());
        assertEquals(0, ((ViewGroup) row(list, 1, 2000).findViewById(R.search_result_item.advert)).getChildCount());
        ShadowWebView page = shadowOf(advert);
        assertEquals("http://www.adhost.example/ads/goa3.html", page.getLastLoadedUrl());
        // The advert starts at height 0 until its callback sizes it.
        assertEquals(0, advert.getLayoutParams().height);

        // Finishing the page makes the client load javascript:start with the zone, which the next
        // lines capture.
        page.getWebViewClient().onPageFinished(advert, page.getLastLoadedUrl());
        Matcher start = Pattern.compile("javascript:start\\('(.*)'\\)").matcher(page.getLastLoadedUrl());
        assertTrue(start.matches());
        // Of the two entries only the one for the captured zone counts: its 50 sets the height to
        // Utils.getDip(50), and the other zone's 90 is ignored.
        String ads = "[{\"zone\":\"other\",\"height\":90},{\"zone\":\"" + start.group(1) + "\",\"height\":50}]";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(advert, "callback:" + URLEncoder.encode(ads, "UTF-8")));
        assertEquals(Utils.getDip(50), advert.getLayoutParams().height);
    }

    // Rule: the title gives the found count, except for a search picked from the suggestions.
    @Test
    public void titleLeavesOutTheCountForASuggestion() {
        SearchListActivity search = startSearch(searchIntent("hűtő", true));
        // A suggestion search uses the title without a count.
        assertEquals(String.format(app().getString(R.string.searchResultTitleText), "hűtő"), text(search, R.id.titleText));
    }

    // Rule: scrolling to the end loads the next page of 20 until all found rows are loaded, then paging stops.
    @Test
    public void pagingStopsAtTheFoundCount() {
        SearchListActivity search = startSearch(searchIntent("lapto", false));
        // Trace with 23 found: page 1 gives 20 rows, scrolling to the end requests page 2 and adds
        // the last 3, and a further scroll sends no third request because all 23 are loaded.
        assertEquals(20, list(search).getAdapter().getCount());
        scrollToEnd(search);
        waitUntil(() -> loaded(search, 23));
        assertTrue(last("/kereses/").contains("&page=2&mpp=20&"));
        scrollToEnd(search);
        assertEquals(2, requests("/kereses/").size());
        assertEquals(23, list(search).getAdapter().getCount());
    }

    // Rule: redirect types; a product on the site opens DetailsActivity, off the site BrowserActivity; filter as category.
    @Test
    public void redirectTypes() throws Exception {
        Intent details = redirect("kobo aura");
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(SiteServer.BASE + "/szamitastechnika/hardver/e_book_olvasok/kobo-aura/", details.getStringExtra("DetailsActivity_EXTRA_URL"));
        Intent browser = redirect("electrolux zus3336");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.porszivo-bolt.example/electrolux-zus3336/", browser.getDataString());

        // the stub site sends no filter redirect: the answer is handed over as SearchThread would
        SearchListActivity search = startSearch(searchIntent("hűtő", false));
        // A filter redirection with a path must end this screen and open that path as a CATEGORY
        // list under the site's base URL.
        Search answer = new Search("", "", 0);
        answer.setRedirection("filter", "/szamitastechnika/hardver/laptopok/");
        search.handleMessage(Message.obtain(null, 1, answer));
        assertTrue(search.isFinishing());
        Intent filter = nextStarted();
        assertEquals(SearchListActivity.MODE.CATEGORY.ordinal(), filter.getIntExtra(SearchListActivity.INTENT_MODE, -1));
        assertEquals(LAPTOPS, filter.getStringExtra(SearchListActivity.INTENT_URL));
    }

    // Rule: suggestions need two characters, and only a reply to the text still typed shows, in the search bars of
    // both kinds of screen that have one.
    @Test
    public void suggestionsNeedTwoCharactersAndTheTextStillTyped() {
        // Both a home screen and a search list are checked, each with reset servers so the request
        // list holds only that screen's lookups.
        Activity[] screens = { start(HighlightedCategoriesActivity.class), startSearch(searchIntent("hűtő", false)) };
        for (Activity screen : screens) {
            StubServers.reset();
            View overlay = screen.findViewById(R.suggestions.suggestionLayout);
            EditText field = searchField(screen);
            field.setText("");
            // One character sends nothing and keeps the overlay hidden.
            field.append("l");
            assertEquals(View.GONE, overlay.getVisibility());
            field.append("a");
            waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
            // The second character sends exactly one lookup, for la.
            assertEquals(Arrays.asList(SiteServer.BASE + "/search/suggest/?q=la&_format=json"), requests("/search/suggest/"));
            // Deleting back to one character hides the overlay at once.
            field.getText().delete(1, 2);
            assertEquals(View.GONE, overlay.getVisibility());

            field.setText("tab");
            // The reply for tab arrives after the text became t, so it must be dropped and the
            // overlay must stay hidden.
            field.setText("t");
            waitForSuggestionThreads();
            assertEquals(View.GONE, overlay.getVisibility());
            field.setText("tab");
            // The search starts before the reply comes back, so the late reply must not reopen the
            // overlay.
            screen.findViewById(R.search_bar.searchButton).performClick();
            waitForSuggestionThreads();
            assertEquals(View.GONE, overlay.getVisibility());
        }
    }

    /** Waits until every suggestion lookup has ended and its reply is handled. */
    private static void waitForSuggestionThreads() {
        // Waiting only for the threads to end is not enough; their replies are posted to the main
        // looper, which idle then runs.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof SuggestionThread));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a search that should redirect, waits for the screen to finish itself, and returns
     * what it started instead.
     */
    private static Intent redirect(String text) {
        SearchListActivity search = start(SearchListActivity.class, searchIntent(text, false));
        waitUntil(search::isFinishing);
        return nextStarted();
    }

    /**
     * The suggestion flag decides whether the title carries the found count.
     */
    private static Intent searchIntent(String text, boolean fromSuggestion) {
        return new Intent(app(), SearchListActivity.class).putExtra(SearchListActivity.INTENT_SEARCH_TEXT, text)
                .putExtra(SearchListActivity.INTENT_SUGGESTION, fromSuggestion);
    }

    /** Starts the search list and waits for its first page. */
    private static SearchListActivity startSearch(Intent intent) {
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        SearchListActivity search = start(SearchListActivity.class, intent);
        // The title alone is not enough; the progress dialog must also be gone before the list is
        // read.
        waitUntil(() -> text(search, R.id.titleText).length() > 0 && !search.isProgressDialogShown());
        return search;
    }

    /** Lays the list out in the given height and returns the row at the position. */
    private static View row(ListView list, int position, int height) {
        layout(list, height);
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String name(SearchListActivity search, int position) {
        // Each adapter item is the product's JSON object; optString gives an empty string when the
        // name is missing.
        return ((JSONObject) list(search).getAdapter().getItem(position)).optString("name");
    }

    private static ListView list(SearchListActivity search) {
        return search.getListView();
    }

    private static EditText searchField(Activity screen) {
        return (EditText) screen.findViewById(R.search_bar.searchTextField);
    }
}
