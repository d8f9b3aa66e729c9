/*
 * Tests the price limit that setLimit enters in the prices tab footer of a product. A limit at or
 * below the lowest price is stored and confirmed. A second limit for a watched product shows the
 * existing limit, and OK on that message opens the watch list. An empty limit or one above the
 * lowest price is refused, and nothing is stored.
 */
package hu.fenravo.velrolin.userlist;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;
import hu.velrolin.R;

/** The price limit in the prices tab's footer of a product. */
public class PriceLimitTest extends UserListJobTest {

    @Test
    public void limitEqualToTheLowestPriceIsStoredAndAWatchedProductOffersTheList() {
        DetailsActivity details = openProduct(LP01);
        // The lowest price is 129 990, so a limit of 129 990 is the highest accepted value.
        assertEquals("129 990 Ft", text(details, R.details_list_footer.minPriceText));

        AlertDialog dialog = setLimit(details, "129 990");
        assertEquals(app().getString(R.string.limitObservingSuccessText), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        dialog = setLimit(details, "100 000");
        // The message carries the stored limit of 129 990, not the new value of 100 000.
        assertEquals(String.format(app().getString(R.string.limitObservingExistText), "129 990"), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent next = nextStarted();
        assertEquals(LimitationListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asus X550CC | 129 990 Ft-tól\n", rows(start(LimitationListActivity.class, next)));
    }

    @Test
    public void emptyOrHigherLimitIsRefused() {
        DetailsActivity details = openProduct(LP01);

        AlertDialog dialog = setLimit(details, "");
        assertEquals(app().getString(R.string.detailsMissingPriceLimitText), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // One forint above the lowest price is refused, and the warning shows that lowest price.
        dialog = setLimit(details, "129 991");
        assertEquals(String.format(app().getString(R.string.limitObservingWarningInfoText), "129 990"), message(dialog));
        // Neither refused limit left a row in the limitations table.
        assertEquals(0, UserListManager.size(new LimitationDatabaseHelper(app())));
    }
}
