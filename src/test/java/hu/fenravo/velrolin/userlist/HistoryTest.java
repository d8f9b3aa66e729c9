/*
 * Checks the history of viewed products. Opening products stores rows through
 * HistoryDatabaseHelper, and the details menu opens the list, which shows the newest first.
 * Clicking a row reopens that product and moves it to the top, while the context menu removes a
 * row after a confirmation. A second test writes 21 rows straight into the database to show that
 * the list keeps only the newest twenty by timestamp.
 */
package hu.fenravo.velrolin.userlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import org.junit.Test;

import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.userlist.DatabaseData;
import hu.fenravo.velrolin.ui.userlist.UserListManager;
import hu.fenravo.velrolin.ui.userlist.history.HistoryDatabaseHelper;
import hu.fenravo.velrolin.ui.userlist.history.HistoryListActivity;
import hu.velrolin.R;

/** The products viewed. */
public class HistoryTest extends UserListJobTest {

    @Test
    public void viewedProductsShowNewestFirstAndOpenOrDelete() {
        openProduct(LP01);
        DetailsActivity details = openProduct(MT01);
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(app());
        // Waits until both views are stored, so the list opened next has two rows.
        waitUntil(() -> UserListManager.size(helper) == 2);

        shadowOf(details).clickMenuItem(R.menu.item_history);
        HistoryListActivity list = start(HistoryListActivity.class, nextStarted());
        assertEquals("Előzmények", text(list, R.id.titleText));
        assertEquals("Samsung Galaxy S5 | 129 990 Ft-tól\nAsus X550CC | 129 990 Ft-tól\n", rows(list));

        // Row 1 is the older product, LP01; reopening it moves it to the top, as the next
        // assertion shows.
        list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
        assertEquals(LP01, nextStarted().getStringExtra(DetailsActivity.EXTRA_URL));
        assertEquals("Asus X550CC | 129 990 Ft-tól\nSamsung Galaxy S5 | 129 990 Ft-tól\n", rows(list));

        // This removal dialog removes the row on its negative button.
        AlertDialog ask = (AlertDialog) contextMenu(list, 0, "Törlés");
        assertEquals(app().getString(R.string.historyDialogSingleRemoveAskText), message(ask));
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        // The removal is waited for, because the adapter count is not yet 1 right after the click.
        waitUntil(() -> list.getListView().getAdapter().getCount() == 1);
        assertEquals("Samsung Galaxy S5 | 129 990 Ft-tól\n", rows(list));
    }

    @Test
    public void theListKeepsTheNewestTwenty() {
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper(app());
        for (int i = 1; i <= 21; i++) {
            DatabaseData data = new DatabaseData();
            data.id = "p" + i;
            data.name = "Termék " + i;
            // Timestamps 1 to 21 make p21 the newest and p1 the oldest. With twenty kept, the list
            // runs from "Termék 21" down to "Termék 2".
            data.timestamp = i;
            helper.insert(data);
        }
        // Closes the test's own helper before the activity reads the database.
        helper.close();

        ListAdapter rows = start(HistoryListActivity.class).getListView().getAdapter();
        // The adapter may still be empty right after start, so the test waits for the first rows
        // before counting.
        waitUntil(() -> rows.getCount() > 0);
        assertEquals(20, rows.getCount());
        assertEquals("Termék 21", ((DatabaseData) rows.getItem(0)).name);
        assertEquals("Termék 2", ((DatabaseData) rows.getItem(19)).name);
    }
}
