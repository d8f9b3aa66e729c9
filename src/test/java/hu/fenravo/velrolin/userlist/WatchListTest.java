/*
 * Tests the price-watch list. watch() writes rows straight into the LimitationDatabaseHelper
 * database, as the details screen would. The tests then open the list and check its order, its
 * marks, the details a tap opens and the context menu. A product stored with an empty URL and its
 * JSON content opens from that content without a JSON request. A product with a URL loads its page
 * from the stub server with _format=json.
 */
package hu.fenravo.velrolin.userlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;

import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.userlist.history.HistoryListActivity;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseData;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;
import hu.fenravo.velrolin.ui.util.image.ImageUtils;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** The price-watch list. */
public class WatchListTest extends UserListJobTest {

    /**
     * The image URL inside KF02; its hashCode also names the cached file that deletion must
     * remove.
     */
    static final String IMAGE = SiteServer.BASE + "/kep/kf02/1/200x200-ffffff.png";
    /**
     * Stored product JSON; its priceMin 39990 is what both the list and the details screen must
     * show as "39 990".
     */
    static final String KF02 = "{\"data\":{\"title\":\"Krups Nespresso XN2140\",\"priceMin\":39990,"
            + "\"datasheet\":{\"_id\":{\"$id\":\"kf02\"},\"primaryImage\":\"" + IMAGE + "\"}}}";

    /** Stores a watched product as the details screen does. */
    static void watch(String id, String url, String name, int minPrice, String content, long limit, boolean warned) {
        LimitationDatabaseData data = new LimitationDatabaseData();
        data.id = id;
        data.url = url;
        data.name = name;
        data.minPrice = minPrice;
        data.content = content;
        data.limit = limit;
        data.warned = warned;
        LimitationDatabaseHelper helper = new LimitationDatabaseHelper(app());
        helper.insert(data);
        helper.close();
    }

    @Test
    public void watchedProductsShowCheapestFirstAndOpenFromUrlOrStoredContent() {
        // The Asus is warned and the pricier one, so the list shows the cheaper Krups first and
        // marks only the Asus.
        watch("lp01", LP01, "Asus X550CC", 129990, null, 120000, true);
        // An empty URL with stored content means this product must open from KF02 without
        // contacting the site.
        watch("kf02", "", "Krups Nespresso XN2140", 39990, KF02, 30000, false);

        // Opens the watch list through the history screen's menu; nextStarted returns the intent
        // that this started.
        shadowOf(start(HistoryListActivity.class)).clickMenuItem(R.menu.item_prices);
        LimitationListActivity list = start(LimitationListActivity.class, nextStarted());
        assertEquals("Árfigyelés", text(list, R.id.titleText));
        assertEquals("Krups Nespresso XN2140 | 39 990 Ft-tól\nAsus X550CC | 129 990 Ft-tól ✓\n", rows(list));

        // Row 0 is the Krups after sorting; its intent carries no URL, so the details are built
        // from stored content.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        assertNull(intent.getStringExtra(DetailsActivity.EXTRA_URL));
        DetailsActivity details = start(DetailsActivity.class, intent);
        assertEquals("Krups Nespresso XN2140 39 990 Ft",
                text(details, R.id.titleText) + " " + text(details, R.details_list_footer.minPriceText));
        // The absence of any _format=json request shows nothing was fetched for the Krups.
        assertFalse(StubServers.requests().toString().contains("_format=json"));

        // Row 1 is the Asus, which has a URL, so its details fetch LP01 as JSON before showing 129
        // 990.
        list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
        DetailsActivity product = start(DetailsActivity.class, nextStarted());
        waitUntil(() -> text(product, R.details_list_footer.minPriceText).equals("129 990 Ft"));
        assertTrue(StubServers.requests().contains(LP01 + "?_format=json"));
    }

    @Test
    public void contextMenuOpensOrDeletesAfterAskingAndTheEmptyListSaysSo() {
        watch("kf02", "", "Krups Nespresso XN2140", 39990, KF02, 30000, false);
        // The cache file is named by the URL's hashCode plus "_cache", the same key given to
        // cacheImage; deletion must remove this file.
        File cached = app().getFileStreamPath(IMAGE.hashCode() + "_cache");
        ImageUtils.cacheImage(IMAGE, String.valueOf(IMAGE.hashCode()));
        waitUntil(cached::exists);
        LimitationListActivity list = start(LimitationListActivity.class);
        // Waits until the single row is drawn, so the context menu can be used on it.
        rows(list);

        contextMenu(list, 0, "Részletek");
        // Details opened from the menu carry the stored JSON itself as EXTRA_CONTENT.
        assertEquals(KF02, nextStarted().getStringExtra(DetailsActivity.EXTRA_CONTENT));

        AlertDialog ask = (AlertDialog) contextMenu(list, 0, "Törlés");
        assertEquals(app().getString(R.string.limitDialogSingleRemoveAskText), message(ask));
        // The negative button confirms the removal here: afterwards the list is empty and the
        // cached image is gone.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals("Még nem figyel egy termék árát sem.", String.valueOf(list.getEmptyView().getText()));
        assertFalse(cached.exists());
    }
}
