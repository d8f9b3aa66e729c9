/*
 * Central list of remote endpoints and request constants for the price comparison service and the
 * app vendor's update and feedback services. Most URLs are String.format patterns whose %s and %d
 * placeholders must be filled in the order they appear. FEEDBACK_SUBJECT_DEFAULT is read from a
 * string resource when the class is first loaded, so StaticContextApplication must already have
 * its context by then.
 */
package hu.fenravo.velrolin.data.remote.feed;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.StaticContextApplication;

public class Feed {

    public static final boolean TEST = false;

    /**
     * Takes two %s values in order: the barcode, then the search value.
     */
    public static final String SEND_BARCODE = "http://www.pricecompare.example/RPC/registerBarcode/?barcode=%s&search=%s&_format=json";
    public static final String ALL_CATEGORIES = "http://www.pricecompare.example/RPC/getListCategories/?_format=json";
    public static final String HIGHLIGHTED_CATEGORIES = "http://www.pricecompare.example/RPC/getHighlightedCategories/?_format=json";

    public static final String JSON_FORMAT = "?_format=json";
    public static final String JSON_FORMAT2 = "&_format=json";
    public static final String BASE = "http://www.pricecompare.example";
    public static final String SUGGESTION = BASE + "/search/suggest/?q=%s" + JSON_FORMAT2;
    /**
     * Placeholders in order: category URL, a suffix placed straight after "_format=json" (so it
     * must begin with "&" or be empty), the order_by value and the page number; e.g. "/cat", "",
     * "name", 1 gives "/cat?_format=json&order_by=name&pagenum=1".
     */
    public static final String CATEGORY = "%s" + JSON_FORMAT + "%s&order_by=%s&pagenum=%d";
    /**
     * Placeholders in order: search text, page, mpp and sorter; JSON_FORMAT2 starts with "&"
     * because the query string is already open.
     */
    public static final String SEARCH = BASE + "/kereses/?search=%s&page=%d&mpp=%d&sorter=%s&all_product=1" + JSON_FORMAT2;
    public static final String VERSION = "http://www.appvendor.example/update/app.json";
    public static final String FEEDBACK = "http://www.appvendor.example/api/iphone_mail.php";
    public static final String BARCODE_PREFIX = "barcode-test:";
    public static final String BARCODE_INVALID_PREFIX = "barcode-valid-no:";
    public static final String BARCODE_VALID_PREFIX = "barcode-valid-yes:";
    public static final String FEEDBACK_MESSAGE = "message";
    public static final String FEEDBACK_EMAIL = "emailaddress";
    public static final String FEEDBACK_SUBJECT = "subject";
    /**
     * Resolved once at class load, so a later resource or locale change is not picked up.
     */
    public static final String FEEDBACK_SUBJECT_DEFAULT = StaticContextApplication.getStaticString(R.string.feedbackSubjectText);

}
