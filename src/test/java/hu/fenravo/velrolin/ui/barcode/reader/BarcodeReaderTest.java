/*
 * Runs the camera reader under Robolectric, with the shadow camera as the device. openReader
 * starts the activity and replays the surface callbacks that the system would deliver, so the
 * preview runs on the camera. frame then draws a code with ZXing into an NV21 buffer and pushes it
 * through the camera's preview callback. Media players created during a test are captured by a
 * listener, so beeps can be counted and inspected. frame reads the camera field, so openReader
 * must run first.
 */
package hu.fenravo.velrolin.ui.barcode.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import hu.fenravo.velrolin.JobTest;
import hu.fenravo.velrolin.ui.barcode.byhand.BarcodeByHandActivity;
import hu.fenravo.velrolin.ui.search.SearchListActivity;
import hu.velrolin.R;

/** Barcode by camera: Robolectric's camera is the device, the test hands it NV21 preview frames. */
public class BarcodeReaderTest extends JobTest {

    /**
     * Filled by the create listener registered in soundsPlay. JUnit builds a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private BarcodeReaderActivity reader;
    /**
     * Set by openReader; frame takes the preview size from it.
     */
    private Camera camera;

    @Before
    public void soundsPlay() {
        // Gives every media source a 200 ms duration and no preparation delay, so the beep player
        // can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the reader and gives it its surface as the system does; the preview then runs on the camera. */
    private void openReader() {
        reader = start(BarcodeReaderActivity.class);
        // The preview is expected as the first child of the camera frame layout; the cast fails if
        // the layout puts another view there.
        CameraPreview preview = (CameraPreview) ((FrameLayout) reader.findViewById(R.barcode_reader.camera_preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so every registered callback gets surfaceCreated
        // and then surfaceChanged with width 480 and height 640, in the order the system uses.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        }
        // Read after the callbacks, so it is the camera the preview is running on.
        camera = preview.mCamera;
    }

    /** One preview frame: the code drawn into the luminance plane of an NV21 frame of the preview size. */
    private void frame(BarcodeFormat format, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is scaled to fill the whole frame.
        BitMatrix bars = new MultiFormatWriter().encode(code, format, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes. A 640x480 frame therefore has 307200 plus 153600, which is 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A chroma value of 128 is neutral, so only the luminance written below carries the code.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = bars.get(x, y) ? 0 : (byte) 255;
        // Delivers the frame to the callback the reader registered, so the checks that follow see
        // the result of this frame.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void anEan13BeepsVibratesClosesTheReaderAndSearchesTheBarcode() throws Exception {
        openReader();
        frame(BarcodeFormat.EAN_13, "5990008641969");

        // A successful read vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Exactly one player, playing the beep resource, shows that a single read beeps only once.
        assertEquals(1, players.size());
        assertEquals(R.raw.beep, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(reader.isFinishing());
        Intent search = nextStarted();
        assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("barcode-test:5990008641969", search.getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
    }

    @Test
    public void theByHandButtonOpensTheKeypad() {
        openReader();
        reader.findViewById(R.barcode_reader.byHand).performClick();

        assertEquals(BarcodeByHandActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rejectedTypesShowTheInvalidBarcodeDialogOnceAndNoSearch() throws Exception {
        // Each type gets a fresh reader, while ShadowDialog keeps every dialog shown in the test.
        // The expected count of i + 1 therefore proves one dialog per type despite the twelve
        // frames.
        BarcodeFormat[] rejected = { BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE };
        for (int i = 0; i < rejected.length; i++) {
            openReader();
            // a read makes the preview skip 10 frames: the 12th frame is read again while the dialog shows
            for (int n = 0; n < 12; n++)
                frame(rejected[i], "5990008641969");

            assertEquals(rejected[i].toString(), i + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(reader.getString(R.string.invalidBarcode), message(ShadowDialog.getLatestDialog()));
            assertFalse(reader.isFinishing());
        }
        // No rejected code ever beeps.
        assertTrue(players.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void aCodeShorterThanEightWarnsAndOkLetsTheNextCodeThrough() throws Exception {
        openReader();
        // An ITF of six digits decodes but is under the minimum length of eight.
        frame(BarcodeFormat.ITF, "123456");

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(reader.getString(R.string.barcode_byhand_info), 8), message(warning));
        assertNull(nextStarted());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by dismissing the warning before new frames arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // After a read, the preview skips 10 frames, so the 11th EAN-13 frame is the first one
        // read.
        for (int n = 0; n < 11; n++)
            frame(BarcodeFormat.EAN_13, "5990008641969");
        assertEquals("barcode-test:5990008641969", nextStarted().getStringExtra(SearchListActivity.INTENT_SEARCH_TEXT));
    }
}
