/*
 * Drives the hand-typed barcode path end to end under Robolectric. Keys are clicked on the keypad
 * activity, the intent it starts is handed to the search list, and the list's dialogs and
 * validator are answered while the stub servers record requests, verdicts and registered barcodes.
 * The press and typed helpers read the shared keypad field, so a test must start the keypad before
 * it calls them. Each search text carries a "barcode-test:" prefix, which the tests check never
 * reaches the title or the server.
 */
package hu.fenravo.velrolin.ui.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.ui.barcode.byhand.BarcodeByHandActivity;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.velrolin.R;
import stubs.SiteServer;
import stubs.StubServers;

/** Barcode by hand on the keypad, the barcode search with its validator, and the report of an unknown barcode. */
public class BarcodeSearchTest extends JobTest {

    /**
     * Indexed by digit value, so press maps the character '7' through '7' - '0' = 7 to button7.
     */
    private static final int[] DIGITS = { R.numeric_byhand.button0, R.numeric_byhand.button1, R.numeric_byhand.button2,
            R.numeric_byhand.button3, R.numeric_byhand.button4, R.numeric_byhand.button5, R.numeric_byhand.button6,
            R.numeric_byhand.button7, R.numeric_byhand.button8, R.numeric_byhand.button9 };

    /**
     * Assigned by each test or by searchByHand; until then press and typed fail with a
     * NullPointerException.
     */
    private BarcodeByHandActivity keypad;

    @Before
    public void reset() {
        // Clears recorded requests, prices, verdicts and registered barcodes so that one test's
        // server traffic is not counted in the next.
        StubServers.reset();
        // The field is static and so outlives a test; clearing it keeps one test's unknown barcode
        // from being registered by a later test's search.
        HighlightedCategoriesActivity.INVALID_BARCODE_TO_SEND = null;
    }

    /** Presses keypad keys: digits, C, '<' for delete, '=' for find. */
    private void press(String keys) {
        // Any character other than a digit, 'C', '<' or '=' indexes DIGITS outside 0..9 and
        // throws. For example, 'a' gives index 49.
        for (char key : keys.toCharArray())
            keypad.findViewById(key == 'C' ? R.numeric_byhand.buttonC : key == '<' ? R.numeric_byhand.buttonDel
                    : key == '=' ? R.numeric_byhand.find : DIGITS[key - '0']).performClick();
    }

    private String typed() {
        return ((TextView) keypad.findViewById(R.numeric_byhand.numbers)).getText().toString();
    }

    /** Types the barcode by hand, presses find and opens the search it starts. */
    private SearchListActivity searchByHand(String barcode) {
        // Reassigns the shared keypad field, so the later press helpers act on this new keypad.
        keypad = start(BarcodeByHandActivity.class);
        // The appended '=' presses find once all the digits are in.
        press(barcode + "=");
        // The keypad only starts the search intent, so the test builds the list activity from that
        // intent itself.
        return start(SearchListActivity.class, nextStarted());
    }

    /** The dialog on top once the progress dialog is gone, or null. */
    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is an AlertDialog subclass, so it is excluded explicitly. Because of the
        // isShowing check, a dismissed dialog yields null, which is what the waitUntil(() ->
        // dialog() != null) calls rely on.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    /**
     * Collects text depth first, one line per TextView. A TextView subclass is treated as a leaf,
     * and any other non-group view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop without being cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** Closes the server's message with OK, lets the validator slide in and answers it. */
    private void answerValidator(SearchListActivity list, int button) {
        // Needs the server's message to be showing; if dialog() returns null, this line throws.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the main looper clock by one second runs the delayed work that shows the
        // validator. Without it, the visibility check below would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.findViewById(R.search_list.validatorLayout).getVisibility());
        list.findViewById(button).performClick();
    }

    @Test
    public void theKeypadTakesThirteenDigitsClearsDeletesAndFinds() {
        keypad = start(BarcodeByHandActivity.class);
        // Fourteen digits are pressed but only thirteen are kept, so the final '4' is dropped.
        press("12345678901234");
        assertEquals("1234567890123", typed());
        press("<");
        assertEquals("123456789012", typed());
        press("C");
        assertEquals("", typed());
        // The keypad still holds nothing after C, so the search text is exactly these thirteen
        // digits behind the prefix.
        press("0599000123456=");

        assertEquals("barcode-test:0599000123456", nextStarted().getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
    }

    @Test
    public void fewerThanEightDigitsShowTheLengthWarning() {
        keypad = start(BarcodeByHandActivity.class);
        // Seven digits is one fewer than the minimum of eight, which is the number formatted into
        // the warning.
        press("1234567=");

        assertEquals(String.format(keypad.getString(R.string.barcode_byhand_info), 8),
                shadowOf(dialog()).getMessage().toString());
        assertNull(nextStarted());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The seven typed digits survive the warning, so a single extra '8' makes the eight-digit
        // barcode 12345678.
        press("8=");
        assertEquals("barcode-test:12345678", nextStarted().getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
    }

    @Test
    public void aBarcodeSearchListsTheProductHidesSortingAndSendsTheVerdict() {
        SearchListActivity list = searchByHand("5990001234564");
        waitUntil(() -> dialog() != null);

        assertTrue(texts(list.getListView()).contains("Asus X550CC"));
        // A barcode search hides the sorting functions bar.
        assertEquals(View.GONE, list.findViewById(R.search_list.functions).getVisibility());
        answerValidator(list, R.search_list.validatorYes);
        waitUntil(() -> StubServers.site().barcodeVerdicts().contains("yes:5990001234564"));
    }

    @Test
    public void thePrefixMarksTheSearchButNeverReachesScreenOrServer() {
        SearchListActivity list = searchByHand("5990029629601");
        waitUntil(() -> dialog() != null);

        // The server query carries the bare barcode, without the prefix.
        assertTrue(StubServers.requests().contains(
                SiteServer.BASE + "/kereses/?search=5990029629601&page=1&mpp=20&sorter=rank&all_product=1&_format=json"));
        String title = text(list, R.id.titleText);
        // The title shows the barcode but never the word "barcode" from the prefix.
        assertTrue(title, title.contains("5990029629601") && !title.contains("barcode"));
        answerValidator(list, R.search_list.validatorNo);
        waitUntil(() -> StubServers.site().barcodeVerdicts().contains("no:5990029629601"));
    }

    @Test
    public void noResultGoesHomeAndTheNextSearchRegistersTheBarcodeWithTheTypedName() {
        SearchListActivity list = searchByHand("12345678");
        waitUntil(() -> dialog() != null);
        // 12345678 has no match, so the list shows the no-result message instead of the validator.
        assertEquals(list.getString(R.string.searchViewText), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the no-result message finishes the list and starts the highlighted categories
        // screen.
        assertTrue(list.isFinishing());

        Intent home = nextStarted();
        assertEquals(HighlightedCategoriesActivity.class.getName(), home.getComponent().getClassName());
        HighlightedCategoriesActivity screen = start(HighlightedCategoriesActivity.class, home);
        EditText field = (EditText) screen.findViewById(R.search_bar.searchTextField);
        // The home screen opens with its search field focused, ready for a name to be typed for
        // the unknown barcode.
        assertTrue(field.isFocused());
        field.setText("samsung tv");
        screen.findViewById(R.search_bar.searchButton).performClick();
        start(SearchListActivity.class, nextStarted());

        // The next typed search sends the remembered barcode together with the typed text, in the
        // form barcode=name.
        waitUntil(() -> StubServers.site().registeredBarcodes().contains("12345678=samsung tv"));
    }
}
