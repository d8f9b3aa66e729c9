/*
 * Holds the shared minimum barcode length of 8 and the warning dialog for shorter input. Callers
 * check the length themselves, then show a dialog that cannot be cancelled and has a single OK
 * button; its message is a resource string formatted with that minimum.
 */
package hu.fenravo.velrolin.ui.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.velrolin.R;

public class Barcode {

    public static final int MINIMAL_LENGHT = 8;

    public static void showInvalidLengthDialog(Activity activity) {
        // With a null listener, pressing OK only closes the dialog.
        showInvalidLengthDialog(activity, null);
    }

    public static void showInvalidLengthDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        String title = getDialogTitleText(activity);
        String text = getDialogMessageText(activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Back cannot dismiss it, so OK is the only way out; the camera reader relies on that OK
        // to resume scanning.
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(android.R.string.ok, onClickListener);
        dialog.show();
    }

    public static String getDialogTitleText(Activity activity) {
        return activity.getString(R.string.dialogWarningTitle);
    }

    public static String getDialogMessageText(Activity activity) {
        String text = activity.getString(R.string.barcode_byhand_info);
        return String.format(text, MINIMAL_LENGHT);
    }

}
