/*
 * Camera barcode scanner screen. A CameraPreview passes each decoded symbol that has data to
 * scanComplete, and the haveFinished flag lets only one result be handled at a time. An accepted
 * symbol vibrates and beeps, then leads to the length warning, a search, or the no-connection
 * dialog. The lock is released by the warning's OK button or at once when offline. Code 128, Code
 * 39 and QR symbols get a separate invalid-barcode dialog. A button opens manual entry, and
 * onResume and onPause start and stop the camera preview.
 */
package hu.fenravo.velrolin.ui.barcode.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.feed.Feed;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.barcode.Barcode;
import hu.fenravo.velrolin.ui.barcode.byhand.BarcodeByHandActivity;
import hu.fenravo.velrolin.ui.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sourceforge.zbar.Symbol;

public class BarcodeReaderActivity extends BaseActivity {

    private TextView mWarnText;
    private DialogClickHandler mDialogClickHandler;
    private ClickHandler mClickHandler;

    private CameraPreview mPreview;
    private AlertDialog invalidDialog;
    /**
     * True while a result is being handled; scanComplete ignores symbols until unlockScan clears
     * it.
     */
    private boolean haveFinished;
    public boolean useTorch;
    /**
     * Whole bardecode raw resource joined into one string; readLine drops the line breaks, so
     * lines run together.
     */
    public String settings;
    /**
     * Replaced with 166 in onCreate.
     */
    public int minimumWidth = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InputStream is = this.getResources().openRawResource(R.raw.bardecode);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        settings = "";
        // If reading fails, settings keeps whatever was read before the error.
        try {
            while ((line = br.readLine()) != null) {
                settings += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally so the stream is released even when reading throws.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.barcode_reader);
        setUpScreen();

        mWarnText = (TextView) findViewById(R.barcode_reader.warnText);

        mClickHandler = new ClickHandler(this);
        // Both handlers hold this activity only until onDestroy calls cleanUp.
        mDialogClickHandler = new DialogClickHandler(this);

        Button byHand = (Button) findViewById(R.barcode_reader.byHand);
        byHand.setOnTouchListener(Utils.touchListener);
        byHand.setOnClickListener(mClickHandler);

        // Once the view is added to the layout below, its surface callbacks open and configure the
        // camera.
        mPreview = new CameraPreview(this);
        haveFinished = false;
        useTorch = false;
        minimumWidth = 166;
        // Built once and reused, and shown only when not already showing, so repeated rejected
        // symbols do not stack dialogs.
        invalidDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialogWarningTitle)
                .setMessage(R.string.invalidBarcode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        FrameLayout preview = (FrameLayout) findViewById(R.barcode_reader.camera_preview);
        preview.addView(mPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.tagPageVisit(GoogleAnalytics.TAG_BARCODE_CAMERA, GemiusTags.TAG_BARCODE_CAMERA);
        // Clears any lock left from before the pause so scanning resumes.
        haveFinished = false;
        mPreview.startPreview();
    }

    @Override
    protected void onPause() {
        // The preview stops before the base class pause runs.
        mPreview.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the handlers' references to this activity before it is destroyed.
        mClickHandler.cleanUp();
        mClickHandler = null;

        mDialogClickHandler.cleanUp();
        mDialogClickHandler = null;

        // Dismissed so the dialog does not outlive the activity window.
        if (invalidDialog != null) {
            if (invalidDialog.isShowing()) {
                invalidDialog.dismiss();
            }
            invalidDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Worked case: an 8-character value of an accepted type while online locks scanning, vibrates
     * for 100 ms, beeps, and waits 300 ms. It then closes this screen and starts a search for the
     * barcode prefix plus the value.
     */
    public void scanComplete(final String value, int type) {
        if (!haveFinished) {
            // Code 128, Code 39 and QR symbols are rejected as invalid barcodes
            if (type != Symbol.CODE128 && type != Symbol.CODE39 && type != Symbol.QRCODE) {

                // Locks first so frames that arrive during the feedback and the sleep are ignored.
                lockScan();

                //Vibrate
                Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibr.vibrate(100);

                MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
                // Released once the beep has played.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();

                try {
                    // Blocks the calling thread for 300 ms before acting on the result.
                    Thread.sleep(300, 0);
                } catch (InterruptedException e) {
                    //do nothing
                }

                // The lock stays set here; the dialog's OK button calls unlockScan through
                // mDialogClickHandler.
                if (value == null || value.length() < Barcode.MINIMAL_LENGHT) {
                    Barcode.showInvalidLengthDialog(this, mDialogClickHandler);
                } else {
                    if (Utils.isOnline()) {
                        // Finishing first keeps the scanner out of the back stack behind the
                        // search.
                        finish();

                        Utils.startSearch(this, Feed.BARCODE_PREFIX + value);
                    } else {
                        Utils.showNoConnectionDialog(this);
                        // When offline, the lock is released at once so the next frame can be
                        // scanned.
                        unlockScan();
                    }
                }

            } else {
                // Rejected types never set the lock, so this branch can run again on later frames.
                if (!invalidDialog.isShowing()) {
                    invalidDialog.show();
                }
            }
        }
    }

    /**
     * Pressing a dialog button only re-enables scanning.
     */
    public void onClick(DialogInterface dialog, int which) {
        unlockScan();
    }

    public void lockScan() {
        haveFinished = true;
    }

    public void unlockScan() {
        haveFinished = false;
    }

    /**
     * The preview shows this when a found symbol has no data and hides it on other results.
     */
    public void showWarnText() {
        mWarnText.setVisibility(View.VISIBLE);
    }

    public void hideWarnText() {
        mWarnText.setVisibility(View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog closes the scanner.
        finish();
    }

    /**
     * Static nested base for the listeners. It holds no implicit outer reference, and cleanUp
     * clears the explicit one.
     */
    private static class BaseHandler {

        protected BarcodeReaderActivity mActivity;

        public BaseHandler(BarcodeReaderActivity activity) {
            mActivity = activity;
        }

        public void cleanUp() {
            mActivity = null;
        }

    }

    private static class ClickHandler extends BaseHandler implements View.OnClickListener {

        public ClickHandler(BarcodeReaderActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // Opens manual entry and leaves the scanner running underneath.
            Utils.startActivity(mActivity, BarcodeByHandActivity.class);
        }

    }

    private static class DialogClickHandler extends BaseHandler implements DialogInterface.OnClickListener {

        public DialogClickHandler(BarcodeReaderActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK on the length warning resumes scanning.
            mActivity.unlockScan();
        }

    }

}
