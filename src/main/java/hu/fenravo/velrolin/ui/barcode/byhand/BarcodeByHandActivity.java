/*
 * Manual barcode entry screen built on the numeric input activity. It accepts up to 13 digits,
 * keeps leading zeros, and records a page visit on each resume. The action button checks the text
 * against the shared minimum of 8. When the text is long enough, it starts a search for the feed's
 * barcode prefix plus the digits if online, or shows the no-connection dialog otherwise. A hint
 * under the field shows the length rule until enough digits are typed.
 */
package hu.fenravo.velrolin.ui.barcode.byhand;

import android.content.DialogInterface;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.barcode.Barcode;
import hu.fenravo.velrolin.ui.numeric.NumericByHandActivity;
import hu.fenravo.velrolin.ui.util.Utils;

public class BarcodeByHandActivity extends NumericByHandActivity {

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.tagPageVisit(GoogleAnalytics.TAG_BARCODE_HANDS, GemiusTags.TAG_BARCODE_HANDS);
    }

    @Override
    protected void doAction(String numberText) {
        // Null or short input, such as 7 digits, shows the length warning and starts no search.
        if (numberText == null || numberText.length() < Barcode.MINIMAL_LENGHT) {
            Barcode.showInvalidLengthDialog(this);
        } else {
            if (Utils.isOnline()) {
                Utils.startSearch(this, Feed.BARCODE_PREFIX + numberText);
            } else {
                Utils.showNoConnectionDialog(this);
            }
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.writeTitleText);
    }

    @Override
    protected String getCustomActionLabel() {
        return getString(R.string.find);
    }

    @Override
    protected boolean allowLeadingZeros() {
        // Leading zeros are part of a barcode number, so they must not be stripped.
        return true;
    }

    @Override
    protected int getMaxLength() {
        // Input is capped at 13 digits; doAction requires at least 8.
        return 13;
    }

    @Override
    protected String getCustomInfoLabel() {
        return Barcode.getDialogMessageText(this);
    }

    @Override
    protected void onTextChanged(String numberText) {
        TextView infoText = (TextView) findViewById(R.numeric_byhand.info);
        // The hint uses a threshold of 10, not 8. With 8 or 9 digits the hint stays visible even
        // though the action already accepts the input.
        if (numberText == null || numberText.length() < 10) {
            infoText.setText(getCustomInfoLabel());
        } else {
            infoText.setText("");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any dialog cancellation routed to this activity closes the screen.
        finish();
    }

}
