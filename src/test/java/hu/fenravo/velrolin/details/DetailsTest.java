/*
 * Robolectric tests of the product details screen against the stub site. They cover the price,
 * review and specification tabs, the image gallery and its full-screen pager, the offer's browser
 * screen, and products opened from stored JSON instead of a URL. open() starts the screen with a
 * URL and waits for the download, while openStored() passes the JSON in the intent. The list has a
 * header row, so the helpers shift data positions by one. shown() flattens the visible row texts
 * into one string for a single comparison.
 */
package hu.fenravo.velrolin.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.details.BrowserActivity;
import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.details.DetailsListAdapter;
import hu.fenravo.velrolin.ui.details.gallery.ImageGalleryActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.history.HistoryDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;
import hu.fenravo.velrolin.ui.util.image.ImageUtils;
import hu.fenravo.velrolin.ui.view.gallery.GalleryView;
import hu.velrolin.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stubs.SiteServer;
import stubs.StubServers;

/** Product details: prices, reviews, specifications, images and the offer page. */
public class DetailsTest extends JobTest {

    /**
     * The URL has no trailing slash, and requests add one before the query, as the checked request
     * URLs show.
     */
    private static final String LAPTOP = SiteServer.BASE + "/szamitastechnika/hardver/laptopok/asus-x550cc";

    @Before
    public void setUp() {
        StubServers.reset();
        new ImageDownloader().clearVirtualCache(); // bitmaps kept in memory outlive a test
    }

    private static String image(int n) {
        // Builds the URL of image n for the stored product's id, t1.
        return SiteServer.BASE + "/kep/t1/" + n + "/200x200-ffffff.png";
    }

    private static DetailsActivity open(String url) {
        final DetailsActivity activity = start(DetailsActivity.class,
                new Intent(app(), DetailsActivity.class).putExtra(DetailsActivity.EXTRA_URL, url));
        // The wait needs both a closed progress dialog and at least one data item.
        waitUntil(() -> !activity.isProgressDialogShown() && adapter(activity).getDataCount() > 0);
        return activity;
    }

    private static DetailsActivity openStored(String json) {
        // Tests read the screen straight after this returns, without waiting.
        return start(DetailsActivity.class, new Intent(app(), DetailsActivity.class).putExtra(DetailsActivity.EXTRA_CONTENT, json));
    }

    private static DetailsListAdapter adapter(DetailsActivity activity) {
        // The list wraps the details adapter together with its header and footer, so it is
        // unwrapped for data access.
        return (DetailsListAdapter) ((HeaderViewListAdapter) activity.getListView().getAdapter()).getWrappedAdapter();
    }

    /** Data row i as the list builds it (below the header row). */
    private static View row(DetailsActivity activity, int i) {
        // Position i + 1 skips the header row at position 0.
        return activity.getListView().getAdapter().getView(i + 1, null, activity.getListView());
    }

    private static View find(DetailsActivity activity, int id) {
        // Searches the list's child views, which include the header and footer rows.
        return activity.getListView().findViewById(id);
    }

    /** The rows as shown: "text|" for each visible view of ids ("*|" for an image), ";" after each row. */
    private static String shown(DetailsActivity activity, int... ids) {
        String shown = "";
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            View row = row(activity, i);
            for (int id : ids) {
                View view = row.findViewById(id);
                // Hidden views are left out, so an absent marker adds nothing rather than an empty
                // field.
                if (view.getVisibility() == View.VISIBLE)
                    shown += (view instanceof TextView ? ((TextView) view).getText() : "*") + "|";
            }
            shown += ";";
        }
        return shown;
    }

    private static void click(DetailsActivity activity, int i) {
        // Both the item position and the id count the header row.
        activity.getListView().performItemClick(row(activity, i), i + 1, i + 1);
    }

    private static ViewPager pager(GalleryView gallery) {
        // Child 0 of the gallery holds the pager first and then the left and right arrows. Child 1
        // holds the counter text.
        return (ViewPager) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0);
    }

    private static String count(GalleryView gallery) {
        return ((TextView) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    /** Taps the gallery's page on show; returns the screen that opens. */
    private static Intent tap(GalleryView gallery) {
        ViewPager pager = pager(gallery);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are tagged with their position, so the page on show is the one whose tag
            // equals the current item.
            if (pager.getChildAt(i).getTag().equals(pager.getCurrentItem()))
                pager.getChildAt(i).performClick();
        }
        return nextStarted();
    }

    /** The gallery's placeholder is 200x150. */
    private static boolean shows200x200(View image) {
        // A bitmap 200 pixels high means the downloaded image has replaced the placeholder.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getHeight() == 200;
    }

    private static int requested(String part) {
        return requests(part).size();
    }

    @Test
    public void productDetailsShowPricesAndAreStoredInHistory() {
        DetailsActivity activity = open(LAPTOP);

        // Exactly one request for the product: the details come from a single download.
        assertEquals(1, requested("/laptopok/asus-x550cc/?_format=json"));
        assertEquals("Asus X550CC", text(activity.getWindow().getDecorView(), R.id.titleText));
        assertTrue(((RadioButton) find(activity, R.details_list_header.pricesButton)).isChecked());
        // Each row gives its name and stock texts, and only the second row has its topSeller
        // marker visible.
        assertEquals("Aqua.hu|129 990 Ft|;eMAG.hu|133 990 Ft|*|;Notebookstore.hu|137 990 Ft|;", shown(activity,
                R.details_list_item_offers.name, R.details_list_item_offers.stock, R.details_list_item_offers.topSeller));
        // the logo is asked for on white, in the list's size
        assertEquals(SiteServer.BASE + "/kep/bolt/aqua/60x60-ffffff.png", row(activity, 0).findViewById(R.details_list_item_offers.image).getTag());
        // The footer shows the lowest offer price.
        assertEquals("129 990 Ft", text(activity.getListView(), R.details_list_footer.minPriceText));
        // The history write happens in the background, hence the wait. lp01 is the product's id,
        // which also appears in its image and transaction data.
        waitUntil(() -> UserListManager.contains(new HistoryDatabaseHelper(app()), "lp01"));
    }

    @Test
    public void reviewsTabPagesThroughTheReviews() {
        DetailsActivity activity = open(LAPTOP);
        find(activity, R.details_list_header.reviewsButton).performClick();
        // Idling applies the tab switch before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        String[] rows = shown(activity, R.details_list_item_reviews.date, R.details_list_item_reviews.name,
                R.details_list_item_reviews.review, R.details_list_item_reviews.pros, R.details_list_item_reviews.contros).split(";");
        // The first page holds REVIEWS_PAGE_SIZE reviews. Row 3 has no contras, so it shows only
        // four fields.
        assertEquals(SiteServer.REVIEWS_PAGE_SIZE, rows.length);
        assertEquals("2014.03.02.|Kovács Péter|Gyors, csendes, jól bírja a terhelést.|Előnyök: gyors|Hátrányok: kicsit nehéz|", rows[0]);
        assertEquals("2014.04.20.|Tóth Eszter|Nagyon elégedett vagyok vele.|Előnyök: hosszú üzemidő|", rows[3]);
        assertEquals(5f, ((RatingBar) row(activity, 0).findViewById(R.details_list_item_reviews.ratingbar)).getRating(), 0f);

        // the user keeps scrolling to the end until no more reviews come (12, no paging row)
        ListView list = activity.getListView();
        // Each round scrolls to the last row, which asks for the next page, until all 12 reviews
        // are loaded.
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return adapter(activity).getCount() == 12;
        });
        // A further scroll at the end must not ask for a fourth page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, adapter(activity).getCount());
        assertEquals(1, requested("&reviewsPage=3"));
        assertEquals(0, requested("&reviewsPage=4"));
        assertTrue(StubServers.requests().contains(LAPTOP + "/?_format=json&reviewsPage=2"));
    }

    @Test
    @Config(qualifiers = "h420dp")
    public void specificationsAreGroupedAndSearchPropertiesOpenTheCategory() {
        // The h420dp qualifier gives a screen short enough for the list to scroll, so the pinned
        // group header can be checked.
        DetailsActivity activity = open(LAPTOP);
        find(activity, R.details_list_header.specsButton).performClick();

        // Only a group's first row shows its header, and the arrow marks values that can open a
        // search, here the first and third rows.
        assertEquals("Általános|Gyártó|Asus|*|;Processzor|Intel Core i3|;Memória|RAM|4 GB|*|;Kijelző|Képátló|15,6 hüvelyk|;", shown(activity, R.details_list_item_specs.header, R.details_list_item_specs.title,
                R.details_list_item_specs.value, R.details_list_item_specs.arrow));
        // scrolled to the end: the group of the top row is pinned above the list
        ListView list = activity.getListView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // List position 3 is data row 2, RAM, so the pinned header names its group, Memória.
        assertEquals(3, list.getFirstVisiblePosition());
        assertEquals("Memória", ((TextView) adapter(activity).getHeaderView()).getText().toString());

        // Data row 1 has no arrow and starts nothing. Row 2 opens a category search filtered by
        // memoria=4_gb.
        click(activity, 1);
        assertNull(nextStarted());
        click(activity, 2);
        final SearchListActivity search = start(SearchListActivity.class, nextStarted());
        waitUntil(() -> search.getListAdapter().getCount() > 0);
        assertEquals(1, requested("/laptopok/?_format=json&memoria=4_gb&order_by=nepszeru&pagenum=1"));
    }

    @Test
    public void galleryPagesAndOpensTheFullScreenPagerAtTheSameImage() {
        DetailsActivity activity = open(LAPTOP);
        GalleryView gallery = (GalleryView) find(activity, R.details_list_header.productGallery);
        ViewGroup arrows = (ViewGroup) gallery.getChildAt(0);
        View left = arrows.getChildAt(1);
        View right = arrows.getChildAt(2);

        assertEquals("3 kép", count(gallery));
        // On the first page the left arrow is disabled.
        assertFalse(left.isEnabled());
        // Waits for the first image to replace the placeholder before paging.
        waitUntil(() -> shows200x200(pager(gallery).getChildAt(0)));
        right.performClick();
        right.performClick();
        // Two right taps reach the last page, index 2 of 3, where right is disabled. One left tap
        // goes back to 1.
        assertEquals(2, gallery.getCurrentItemPosition());
        assertFalse(right.isEnabled());
        left.performClick();
        assertEquals(1, gallery.getCurrentItemPosition());

        // Tapping page 1 opens the full-screen pager at that same index, with all three images.
        ImageGalleryActivity images = start(ImageGalleryActivity.class, tap(gallery));
        ViewPager pager = (ViewPager) images.findViewById(R.details_image.viewpager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Asus X550CC", text(images.getWindow().getDecorView(), R.id.titleText));
        // The full-screen pager asks for the 600x600 version of the page on show.
        waitUntil(() -> requested("/kep/lp01/2/600x600-ffffff.png") == 1);
    }

    @Test
    public void galleryTakesAnImageFromTheCachedFileWithoutAskingTheServer() {
        String primary = SiteServer.BASE + "/kep/mt01/1/200x200-ffffff.png";
        // Stores the primary image under its URL's hashCode. The wait checks for the file named
        // with that number plus _cache.
        ImageUtils.cacheImage(primary, String.valueOf(primary.hashCode()));
        waitUntil(() -> app().getFileStreamPath(primary.hashCode() + "_cache").length() > 0);
        // Resetting after caching keeps the download made for caching out of the request counts
        // below.
        StubServers.reset();

        DetailsActivity activity = open(SiteServer.BASE + "/szorakoztato_elektronika/kommunikacio/mobiltelefonok/samsung-galaxy-s5/");
        View first = pager((GalleryView) find(activity, R.details_list_header.productGallery)).getChildAt(0);
        // The second image is still downloaded once, while the first is shown from the file
        // without any request.
        waitUntil(() -> requested("/kep/mt01/2/200x200") == 1);
        waitUntil(() -> shows200x200(first));
        assertEquals(0, requested("/kep/mt01/1/"));
    }

    @Test
    public void offerOpensTheShopPageAndSendsOneTransaction() {
        DetailsActivity activity = open(LAPTOP);
        // Hits are counted before the tap, so only the hits the tap sends are compared.
        int hits = GoogleAnalytics.GATracker.getHits().size();
        // Data row 1 is the second offer. Tapping it sends one transaction to the analytics
        // tracker and opens its click-through URL.
        click(activity, 1);

        List<String> sent = GoogleAnalytics.GATracker.getHits().subList(hits, GoogleAnalytics.GATracker.getHits().size());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("transaction") && sent.get(0).contains(
                "{sku=lp01 name=Asus X550CC category=/szamitastechnika/hardver/laptopok/ price=3 quantity=1}"));
        Intent intent = nextStarted();
        String offer = SiteServer.BASE + "/kattintas/lp01/emag/";
        assertEquals(offer, intent.getDataString());

        // setup() runs the browser screen through create, start, resume and visible, which is when
        // it loads the offer URL.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity browser = controller.get();
        assertEquals("eMAG.hu", text(browser.getWindow().getDecorView(), R.id.titleText));
        WebView web = (WebView) browser.findViewById(R.browser.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(offer, shadow.getLastLoadedUrl());

        // a link of the shop page opens in the WebView; back and forward follow its history
        String next = offer + "?page=2";
        // The history is built by hand, the offer page and then a followed link, because the
        // shadow WebView loads nothing.
        shadow.pushEntryToHistory(offer);
        // Returning true means the screen handles the link in its own WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        shadow.pushEntryToHistory(next);
        // Reporting the page start lets the screen refresh its arrows from the history.
        shadow.getWebViewClient().onPageStarted(web, next, null);
        View back = browser.findViewById(R.browser.back);
        View forward = browser.findViewById(R.browser.forward);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        back.performClick();
        assertEquals(offer, web.getUrl());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(next, web.getUrl());

        // leaving the screen and coming back keeps the page on show
        controller.pause().stop().restart().resume();
        assertEquals(next, shadow.getLastLoadedUrl());
    }

    // Rules, on a stored product (opened without a link): unsorted offers, no reviews or specifications

    private static final String STORED = "{'data':{'title':'Teszt','priceMin':99990,'datasheet':{'_id':{'$id':'t1'},"
            + "'primaryImage':'" + image(2) + "','images':['" + image(1) + "','" + image(2).toUpperCase() + "','" + image(3) + "'],"
            + "'primaryCategory':{'uri':'/c/'}},'offers':[{'name':'A','price':129990},{'name':'B','price':0},"
            + "{'name':'C','price':1099990},{'name':'D','price':99990},{'name':'E'}]}}";

    @Test
    public void offersAreOrderedByNaturalPriceOrderWithoutPriceLast() {
        // The stored JSON uses single quotes, which org.json accepts. Priced offers come first in
        // ascending order, D at 99990, A at 129990 and C at 1099990. B, with price 0, and E, with
        // no price, follow in either order, so only the first three names and the total are
        // checked.
        DetailsListAdapter adapter = adapter(openStored(STORED));
        String names = "";
        for (int i = 0; i < adapter.getCount(); i++)
            names += ((JSONObject) adapter.getItem(i)).optString("name");
        assertEquals("DAC", names.substring(0, 3));
        assertEquals(5, names.length());
    }

    @Test
    public void tabsWithoutDataAreDisabled() {
        DetailsActivity activity = openStored(STORED);
        // The stored JSON has offers but no reviews or specifications, so only the prices tab is
        // enabled.
        assertTrue(((RadioButton) find(activity, R.details_list_header.pricesButton)).isChecked());
        assertFalse(find(activity, R.details_list_header.reviewsButton).isEnabled());
        assertFalse(find(activity, R.details_list_header.specsButton).isEnabled());

        // A downloaded product with no offers opens on specifications and hides the price footer.
        activity = open(SiteServer.BASE + "/haztartasi_gepek/konyhagepek/kavefozok/krups-nespresso-xn2140/");
        assertFalse(find(activity, R.details_list_header.pricesButton).isEnabled());
        assertFalse(find(activity, R.details_list_header.reviewsButton).isEnabled());
        assertTrue(((RadioButton) find(activity, R.details_list_header.specsButton)).isChecked());
        assertEquals(View.GONE, find(activity, R.details_list_footer.footerRoot).getVisibility());
    }

    @Test
    public void imageListStartsWithThePrimaryImageWithoutDuplicates() {
        GalleryView gallery = (GalleryView) find(openStored(STORED), R.details_list_header.productGallery);
        // Image 2 is given twice, once upper-cased. The primary image comes first and the
        // upper-cased copy is dropped, so URLs are compared ignoring case.
        assertEquals(Arrays.asList(image(2), image(1), image(3)),
                Arrays.asList(tap(gallery).getStringArrayExtra(ImageGalleryActivity.EXTRA_URLS_STRA)));
        assertEquals("3 kép", count(gallery));

        // a primary image missing from the images comes first all the same
        gallery = (GalleryView) find(openStored(STORED.replace(image(2).toUpperCase(), image(4))), R.details_list_header.productGallery);
        // With the upper-cased copy replaced by image 4, image 2 appears only as the primary and
        // still comes first, and image 4 keeps its place.
        assertEquals(Arrays.asList(image(2), image(1), image(4), image(3)),
                Arrays.asList(tap(gallery).getStringArrayExtra(ImageGalleryActivity.EXTRA_URLS_STRA)));
        // an image given twice is a page each time
        gallery = (GalleryView) find(openStored(STORED.replace("'images':['", "'images':['" + image(3) + "','")), R.details_list_header.productGallery);
        // With image 3 added at the front, the pages are 2, 3, 1 and 3, four in all.
        assertEquals("4 kép", count(gallery));
    }

    @Test
    public void galleryPagesByItselfAndKeepsItsPagesAndArrowsAfterChanges() {
        DetailsActivity activity = openStored(STORED);
        GalleryView gallery = (GalleryView) find(activity, R.details_list_header.productGallery);
        View right = ((ViewGroup) gallery.getChildAt(0)).getChildAt(2);
        // Five seconds of looper time let the gallery advance by itself from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, gallery.getCurrentItemPosition());

        // an image added on the last page leaves that page on show
        right.performClick();
        gallery.addUrl(image(4));
        gallery.notifyDataSetChanged();
        assertEquals(2, gallery.getCurrentItemPosition());

        // scrolled off the list, the gallery waits; scrolled back, its arrows work again
        ListView list = activity.getListView();
        // Laying the list out 100 pixels high with the last row selected scrolls the header and
        // its gallery out, which detaches the gallery.
        list.setSelection(list.getCount() - 1);
        layout(list, 100);
        assertFalse(gallery.isAttachedToWindow());
        // While detached, five more seconds leave the page at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, gallery.getCurrentItemPosition());
        list.setSelection(0);
        layout(list, 100);
        // Back on screen, right moves to 3, the added fourth image.
        right.performClick();
        assertEquals(3, gallery.getCurrentItemPosition());
    }

    @Test
    public void storedProductWithoutCategoryTakesALimitAndOpensAnOffer() {
        DetailsActivity activity = openStored(STORED.replace(",'primaryCategory':{'uri':'/c/'}", ""));
        ((TextView) find(activity, R.details_list_footer.maxPriceBox)).setText("99 990");
        // The limit typed into the footer's max price box is saved in the background, hence the
        // wait on the product id t1.
        find(activity, R.details_list_footer.setButton).performClick();
        waitUntil(() -> UserListManager.contains(new LimitationDatabaseHelper(app()), "t1"));

        // Data row 0 opens the browser screen even though there is no category.
        click(activity, 0);
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void errorAnswerLeavesTheScreenEmpty() {
        // A data object that holds only an error status leaves the screen open with no data rows.
        DetailsActivity activity = openStored("{'data':{'status':'error'}}");
        assertFalse(activity.isFinishing());
        assertEquals(0, adapter(activity).getDataCount());
    }
}
