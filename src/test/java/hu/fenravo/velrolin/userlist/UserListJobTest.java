/*
 * Shared Robolectric steps for the user list tests. Before each test, resetServers resets the stub
 * servers and waits for the startup price check to finish. openProduct starts a details screen and
 * waits until it shows a lowest price. The dialog helpers find the new dialog by comparing
 * ShadowDialog's latest dialog with the one captured before the action. rows reads the drawn list
 * rows, and contextMenu long-presses a row and picks a menu entry by its text.
 */
package hu.fenravo.velrolin.userlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.ui.details.DetailsActivity;
import hu.fenravo.velrolin.ui.userlist.UserListActivity;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** Shared steps of the user list jobs: product screens, dialogs, list rows and their context menu. */
abstract class UserListJobTest extends JobTest {

    /**
     * Product page URLs on the site stub's BASE, passed as DetailsActivity.EXTRA_URL.
     */
    static final String LP01 = SiteServer.BASE + "/szamitastechnika/hardver/laptopok/asus-x550cc/";
    static final String MT01 = SiteServer.BASE + "/szorakoztato_elektronika/kommunikacio/mobiltelefonok/samsung-galaxy-s5/";

    /** Resets the servers and lets the refresh and price check of this test's Application start end. */
    @Before
    public void resetServers() {
        StubServers.reset();
        waitUntil(() -> !checking());
    }

    /** The Application drops its progress listener when its price check ends. */
    static boolean checking() {
        // The field is read by name through reflection, so renaming it in the Application breaks
        // this check at run time, not at compile time.
        return ReflectionHelpers.getField(app(), "mOnProgressFinished") != null;
    }

    /** Opens a product as a search result tap does and waits until its lowest price shows. */
    static DetailsActivity openProduct(String url) {
        Intent intent = new Intent(app(), DetailsActivity.class).putExtra(DetailsActivity.EXTRA_URL, url);
        DetailsActivity details = start(DetailsActivity.class, intent);
        // An empty footer means the price has not loaded yet; any text ends the wait.
        waitUntil(() -> text(details, R.details_list_footer.minPriceText).length() > 0);
        return details;
    }

    /** Types a limit into the prices tab's footer, presses its button and returns the dialog that follows. */
    static AlertDialog setLimit(DetailsActivity details, String limit) {
        ((TextView) details.findViewById(R.details_list_footer.maxPriceBox)).setText(limit);
        // Capture the current dialog before the click so nextDialog can tell the new one apart.
        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.details_list_footer.setButton).performClick();
        return nextDialog(before);
    }

    /**
     * Waits for a dialog that differs from before, is showing and is not a ProgressDialog, so a
     * spinner shown while work runs is skipped. A latest dialog that is not an AlertDialog fails
     * with ClassCastException.
     */
    static AlertDialog nextDialog(Dialog before) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle() runs the queued main-looper messages, so the button's handler has finished when
        // click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a short list as "name | price", "+ ✓" when marked, once the list is read from its database. */
    static String rows(UserListActivity list) {
        ListView view = list.getListView();
        // The wait needs at least one adapter row and one drawn child per row, so an empty list
        // never satisfies it; rows fits only non-empty lists.
        waitUntil(() -> view.getAdapter().getCount() > 0 && view.getChildCount() == view.getAdapter().getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            CheckBox mark = (CheckBox) row.findViewById(R.user_list_item.completed);
            // A checkbox that is checked but not shown counts as unmarked. For example, a warned
            // Asus row gives "Asus X550CC | 129 990 Ft-tól ✓".
            rows.append(text(row, R.user_list_item.name)).append(" | ").append(text(row, R.user_list_item.stock))
                    .append(mark.isShown() && mark.isChecked() ? " ✓\n" : "\n");
        }
        return rows.toString();
    }

    /** Long-presses a row, picks the named item of its context menu and returns the latest dialog then. */
    static Dialog contextMenu(UserListActivity list, int row, String item) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The long press opens the row's context menu as a dialog, which nextDialog then picks up.
        list.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = nextDialog(before);
        // Entries are compared through String.valueOf, so any item type matches by its text; the
        // first equal entry is clicked.
        for (int i = 0; i < menu.getListView().getCount(); i++)
            if (item.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                // Returns whatever dialog is latest after the click; this is the menu itself if
                // the entry opened no dialog.
                return ShadowDialog.getLatestDialog();
            }
        // No entry had that text, so the test fails here.
        throw new AssertionError("no menu item " + item);
    }
}
