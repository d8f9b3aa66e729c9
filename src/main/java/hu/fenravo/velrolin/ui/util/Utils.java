/*
 * Static helpers used across the screens. Navigation goes through startActivity, which logs
 * instead of throwing when no activity handles the intent; startSearch and onOptionsItemSelected
 * build their intents and route them there. isOnline and getDip read the application-wide context
 * and resources kept by StaticContextApplication, so those must be available first. The text
 * helpers pull links out of raw text and compare strings in natural order, with runEnd and
 * compareDigits doing the per-run work for compareNatural.
 */
package hu.fenravo.velrolin.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.barcode.reader.BarcodeReaderActivity;
import hu.fenravo.velrolin.ui.category.highlighted.HighlightedCategoriesActivity;
import hu.fenravo.velrolin.ui.info.SettingsActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.fenravo.velrolin.ui.userlist.history.HistoryListActivity;
import hu.fenravo.velrolin.ui.userlist.limitation.LimitationListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: navigation, search start, connectivity, dialogs and text.
 */
public final class Utils {

    private static final String TAG = "Pricecheck.example-" + Utils.class.getSimpleName();

    // A link ends at white space, a quote, a bracket or a backslash (a JSON escape).
    private static final Pattern LINK_PATTERN = Pattern.compile("https?://[^\\s\"'<>\\\\]+");

    /**
     * Semi-transparent black applied with SRC_ATOP, so only the drawable's own pixels are darkened
     * and transparent areas stay clear.
     */
    private static final int PRESSED_COLOR = 0x55000000;

    /**
     * Darkens the touched view while it is pressed. Stateless, so one instance serves every view;
     * returns false so the click listeners still run.
     */
    public static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The background is darkened first. An ImageView without a background has its image
            // darkened instead, and a view with neither is left alone.
            Drawable drawable = v.getBackground();
            if (drawable == null && v instanceof ImageView) {
                drawable = ((ImageView) v).getDrawable();
            }
            if (drawable != null) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // mutate() so views sharing the drawable's state are not darkened too
                    drawable.mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // Every way a touch can end clears the filter, so the view does not stay dark.
                case MotionEvent.ACTION_OUTSIDE:
                    drawable.clearColorFilter();
                    v.invalidate();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Returns true only when there is an active network that reports itself connected. No active
     * network at all gives false.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) StaticContextApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a modal warning that the back key can not dismiss; only its OK button closes it, and
     * that button does nothing else.
     */
    public static void showNoConnectionDialog(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.dialogWarningTitle);
        dialog.setMessage(R.string.dialogNoConnectionText);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    /**
     * Converts density independent pixels to pixels.
     */
    public static int getDip(float dip) {
        // Example: 30 dip on a screen with density 1.5 gives 45 pixels. The result is rounded to
        // the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                StaticContextApplication.getStaticResources().getDisplayMetrics()));
    }

    /**
     * Starts the activity of the given class; a missing activity is logged rather than thrown.
     */
    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, new Intent(context, cls));
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity still
     * reaches the caller.
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + intent, e);
        }
    }

    /**
     * Unlike startActivity, this passes ActivityNotFoundException on to the caller.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a search for typed text rather than text picked from the suggestions.
     */
    public static void startSearch(Context context, String searchText) {
        startSearch(context, searchText, false);
    }

    /**
     * Opens a new search list for the raw text; fromSuggestion tells that the text was picked
     * from the suggestion list.
     */
    public static void startSearch(Context context, String searchText, boolean fromSuggestion) {
        Intent intent = new Intent(context, SearchListActivity.class);
        // The mode travels as its ordinal, so SearchListActivity must turn it back using the same
        // enum order.
        intent.putExtra(SearchListActivity.INTENT_MODE, SearchListActivity.MODE.SEARCH.ordinal());
        intent.putExtra(SearchListActivity.INTENT_SEARCH_TEXT, searchText);
        intent.putExtra(SearchListActivity.INTENT_SUGGESTION, fromSuggestion);
        startActivity(context, intent);
    }

    /**
     * Hides the soft keyboard using the focused view's window token, or the decor view's token
     * when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        IBinder token = focus != null ? focus.getWindowToken()
                : activity.getWindow().getDecorView().getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Full colour window with dithering, so the gradient backgrounds do not band.
     */
    public static void setWindow(Window window) {
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Opens the screen of an options menu item; returns false for other items.
     */
    public static boolean onOptionsItemSelected(Activity activity, int itemId) {
        Intent intent;
        switch (itemId) {
        case R.menu.item_home:
            intent = new Intent(activity, HighlightedCategoriesActivity.class);
            // CLEAR_TOP returns to the home screen if it is already in the back stack, closing the
            // screens above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            break;
        case R.menu.item_prices:
            intent = new Intent(activity, LimitationListActivity.class);
            break;
        case R.menu.item_history:
            intent = new Intent(activity, HistoryListActivity.class);
            break;
        case R.menu.item_barcode:
            intent = new Intent(activity, BarcodeReaderActivity.class);
            break;
        case R.menu.item_settings:
            intent = new Intent(activity, SettingsActivity.class);
            break;
        default:
            // Unknown item ids return false so the caller can handle them itself.
            return false;
        }
        startActivity(activity, intent);
        return true;
    }

    /**
     * Returns the http(s) links of the text in order, with JSON-escaped slashes ("\/") undone.
     */
    public static ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<String>();
        // Null text gives an empty list, never null.
        if (text == null) {
            return links;
        }
        // Escaped slashes are turned into plain ones before matching, so the pattern sees whole
        // links. The backslash stop in the pattern then ends a link at any other JSON escape.
        Matcher matcher = LINK_PATTERN.matcher(text.replace("\\/", "/"));
        while (matcher.find()) {
            links.add(matcher.group());
        }
        return links;
    }

    /**
     * Natural order: runs of digits are compared by their value ("9" before "10"), other runs by
     * the collator, or char by char when it is null. Null comes first.
     */
    public static int compareNatural(String a, String b, boolean caseSensitive, Collator collator) {
        // Both null compare equal, and a null sorts before any string.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        // Each pass compares one run from each string: the longest stretch of digits, or of
        // non-digits, starting at i and at j. Example: "file9" against "file10" first compares
        // "file" with "file", then 9 with 10 by value, which gives a negative result.
        while (i < a.length() && j < b.length()) {
            boolean digitA = Character.isDigit(a.charAt(i));
            boolean digitB = Character.isDigit(b.charAt(j));
            int endA = runEnd(a, i, digitA);
            int endB = runEnd(b, j, digitB);
            String runA = a.substring(i, endA);
            String runB = b.substring(j, endB);
            int result;
            // A digit run against a non-digit run is compared as text, the same way as two text
            // runs.
            if (digitA && digitB) {
                result = compareDigits(runA, runB);
            } else {
                // Case is folded with toLowerCase in the default locale before comparing.
                if (!caseSensitive) {
                    runA = runA.toLowerCase();
                    runB = runB.toLowerCase();
                }
                result = collator != null ? collator.compare(runA, runB) : runA.compareTo(runB);
            }
            if (result != 0) {
                return result;
            }
            i = endA;
            j = endB;
        }
        // One string has run out: the one with characters left is greater, and equal remainders
        // give 0. Example: "a1" against "a1b" leaves 0 and 1 characters, so the result is -1.
        return (a.length() - i) - (b.length() - j);
    }

    /**
     * Returns the index just past the run that begins at start, where every char is a digit or
     * every char is not, as digits says. compareNatural passes a start char of the matching kind,
     * so the run is never empty.
     */
    private static int runEnd(String s, int start, boolean digits) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    private static int compareDigits(String a, String b) {
        int i = 0;
        // Leading zeros are skipped but the last digit is kept, so "000" becomes "0" rather than
        // empty. As a result, runs that differ only in leading zeros compare equal: "a01" and "a1"
        // give 0.
        while (i < a.length() - 1 && a.charAt(i) == '0') {
            i++;
        }
        int j = 0;
        while (j < b.length() - 1 && b.charAt(j) == '0') {
            j++;
        }
        // Without leading zeros the longer run is the greater number.
        int result = (a.length() - i) - (b.length() - j);
        // Runs of equal length are compared char by char, which matches numeric order, and no
        // number is parsed, so very long runs work too. Example: "0042" against "7" gives trimmed
        // lengths 2 and 1, so 42 is greater; "42" against "39" is decided as text.
        return result != 0 ? result : a.substring(i).compareTo(b.substring(j));
    }

    /**
     * Copies until the end of the input; closes neither stream.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks and writes only the count that read returns, since the last chunk
        // is usually short.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Flushes so that buffered output reaches the underlying stream before the caller goes on.
        out.flush();
    }
}
