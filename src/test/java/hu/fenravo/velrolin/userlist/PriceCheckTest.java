/*
 * Tests the price check that runs each time the Application is created. A watched product's limit
 * is stored, the stub site's price is changed, and restartApplication calls onCreate again, so the
 * check fetches each watched product's JSON. A price under the limit is reported in a dialog whose
 * OK sends the PRICECHECK action to the watch list. The warned column of the limitations table
 * records which products were reported, and that record keeps a product from being reported again.
 */
package hu.fenravo.velrolin.userlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** The price check when the Application starts. */
public class PriceCheckTest extends UserListJobTest {

    /** Starts the Application again as the system does, once the check of its previous start is over. */
    private static void restartApplication() {
        // Waiting keeps a new check from overlapping one still running from the previous start.
        waitUntil(() -> !checking());
        app().onCreate();
    }


    @Test
    public void aPriceUnderTheLimitIsReportedOnceAndItsButtonOpensTheWatchList() {
        DetailsActivity details = openProduct(LP01);
        click(setLimit(details, "129 990"), DialogInterface.BUTTON_POSITIVE);
        // 119 990 is under the 129 990 limit just set, so this product should be reported.
        StubServers.site().setPrice("lp01", "aqua", 119990);
        // Remembered so that nextDialog returns a dialog shown after this one.
        Dialog before = ShadowDialog.getLatestDialog();

        restartApplication();
        AlertDialog dialog = nextDialog(before);
        assertEquals(app().getString(R.string.limitObservingViewText), message(dialog));
        assertTrue(StubServers.requests().toString(), StubServers.requests().contains(LP01 + "?_format=json"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent intent = nextStarted();
        assertEquals("hu.fenravo.velrolin.PRICECHECK", intent.getAction());
        assertEquals(LimitationListActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        LimitationListActivity list = start(LimitationListActivity.class, intent);
        // The check mark marks the product that has been reported.
        assertEquals("Asus X550CC | 129 990 Ft-tól ✓\n", rows(list));

        restartApplication();
        waitUntil(() -> !checking());
        // After a second start, the report message still appears only once among all shown
        // dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(
                shown -> shown instanceof AlertDialog && message((AlertDialog) shown).equals(message(dialog))).count());
    }

    @Test
    public void onlyAPriceBelowTheLimitCounts() {
        // Both products are watched with a limit equal to their price of 129 990.
        WatchListTest.watch("lp01", LP01, "Asus X550CC", 129990, null, 129990, false);
        WatchListTest.watch("mt01", MT01, "Samsung Galaxy S5", 129990, null, 129990, false);
        // One forint below the limit: LP01 is warned, while MT01 stays at its limit and is not.
        StubServers.site().setPrice("lp01", "aqua", 129989);
        start(LimitationListActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();

        restartApplication();
        nextDialog(before);
        // ifnull turns a missing warned value into 0, so the expected string reads lp01:1,mt01:0.
        assertEquals("lp01:1,mt01:0", DatabaseUtils.stringForQuery(new LimitationDatabaseHelper(app()).getReadableDatabase(),
                "SELECT group_concat(_id || ':' || ifnull(warned, 0)) FROM limitations", null));
    }

    @Test
    public void aProductTheSiteNoLongerServesKeepsItsStoredDetails() {
        // The stub site serves nothing at this address.
        String gone = SiteServer.BASE + "/haztartasi_gepek/konyhagepek/kavefozok/krups-xn2000/";
        WatchListTest.watch("kf02", gone, "Krups Nespresso XN2140", 39990, WatchListTest.KF02, 30000, false);

        restartApplication();
        waitUntil(() -> !checking());
        // The check still asks the site for this product.
        assertTrue(StubServers.requests().toString(), StubServers.requests().contains(gone + "?_format=json"));
        // The stored details are left as they were when the site gives nothing back.
        assertEquals(WatchListTest.KF02, DatabaseUtils.stringForQuery(new LimitationDatabaseHelper(app()).getReadableDatabase(),
                "SELECT details FROM limitations WHERE _id = 'kf02'", null));
    }
}
