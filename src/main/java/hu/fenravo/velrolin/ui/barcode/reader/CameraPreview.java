package hu.fenravo.velrolin.ui.barcode.reader;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * SurfaceView that passes each preview frame to a zbar ImageScanner and reports results to the
 * activity.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    int focusCount = 0;
    int skipFrames = 0;
    boolean mBusy = false;
    boolean mFinished = false;
    int height;
    int width;
    protected Image image;
    boolean m2dBarcode;
    protected ImageScanner scanner;
    SurfaceHolder mHolder;
    Camera mCamera;
    BarcodeReaderActivity mScannerActivity;
    boolean mInitialised = false;
    int mFocusCount = 0;

    public CameraPreview(BarcodeReaderActivity scannerActivity) {
        // The view uses the application context. The activity is kept separately for callbacks.
        super(scannerActivity.getApplicationContext());
        mScannerActivity = scannerActivity;
        scanner = new ImageScanner();
        scanner.setConfig(0, 0, 1);

        //Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(CameraPreview.this);
        // Push-buffer surfaces are needed for camera preview on older Android versions; newer ones
        // ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    // Called once the holder is ready
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //Open the camera
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters params = mCamera.getParameters();
            // Both the raw parameter keys and setRotation request 90 degrees.
            params.set("orientation", "portrait");
            params.set("rotation", 90);
            params.setRotation(90);
            mCamera.setParameters(params);
            //Rotate the display by reflection, the method may be missing
            try {
                Method setDisplayOrientation = mCamera.getClass().getMethod("setDisplayOrientation", int.class);
                // getMethod throws instead of returning null when the method is absent, so that
                // case ends in the empty catch below.
                if (setDisplayOrientation != null) {
                    setDisplayOrientation.invoke(mCamera, 90);
                }
            } catch (Exception exception) {

            }

            //Now hook in our preview callback.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                //This is the function which gets called every frame.
                public void onPreviewFrame(byte[] data, Camera camera) {
                    //Do nothing while a frame is being processed
                    if (!mBusy) {
                        // Frames that arrive while one is still being processed are dropped.
                        mBusy = true;

                        //Skip frames after scanning - avoids duplicate reads
                        if (skipFrames > 0) {
                            // After a read, 10 frames are dropped, each one clearing mBusy.
                            skipFrames--;
                            mBusy = false;
                        } else {
                            //Get photo size
                            Camera.Parameters params = camera.getParameters();
                            // Width and height are taken once, from the first processed frame, and
                            // never refreshed.
                            if (mInitialised == false) {
                                width = params.getPreviewSize().width;
                                height = params.getPreviewSize().height;
                                mInitialised = true;
                            }

                            //Create an Image for scanning from the photo data
                            image.setData(data);
                            // Frame bytes are NV21, matching the Image built in surfaceChanged.
                            // The scanner gets the Y800 greyscale conversion.
                            Image y800Image = image.convert("Y800");

                            //Scan the image
                            int result = scanner.scanImage(y800Image);

                            // A positive result means at least one symbol was decoded.
                            if (result > 0) {
                                //Found a barcode - probably
                                m2dBarcode = false;
                                //Get the symbols
                                SymbolSet syms = scanner.getResults();
                                //Iterate through them
                                for (Iterator<Symbol> i = syms.iterator(); i.hasNext() ; ) {
                                    Symbol sym = i.next();

                                    //Only handle symbols that carry data
                                    if (sym.getData() != null) {
                                        //Set the skip counter to avoid duplicate scanning
                                        skipFrames = 10;
                                        // A successful read restarts the autofocus countdown.
                                        mFocusCount = 0;
                                        mScannerActivity.hideWarnText();
                                        mScannerActivity.scanComplete(sym.getData(), sym.getType());
                                    } else {
                                        mScannerActivity.showWarnText();
                                    }
                                }
                            } else {
                                //No valid barcode found.
                                mScannerActivity.hideWarnText();
                                //Force autofocus every 20 frames
                                if (mFocusCount++ > 20) {
                                    try {
                                        // Autofocus failures are logged and ignored, so scanning
                                        // continues.
                                        mCamera.autoFocus(null);
                                    } catch (Exception e) {
                                        Log.e("ScannerActivity", "Error while autofocus", e);
                                    }
                                    mFocusCount = 0;
                                }
                            }
                            mBusy = false;
                        }
                    }
                }
            });
        } catch (IOException exception) {
            // If the preview display cannot be set, the camera is released and left null.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //Stop sending frames
        mFinished = true;
        // The camera is already null if setting the preview display failed.
        if (mCamera != null) {
            // The callback is removed before stop and release, so no frame is delivered to a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // No camera to set up if setting the preview display failed.
        if (mCamera == null) {
            return;
        }
        //Set the preview size (use a medium size)
        Camera.Parameters parameters = mCamera.getParameters();

        //Log available sizes to aid testing
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : sizes) {
            // Debug output only; nothing below depends on it.
            Log.d("Scanner", "Size w:" + s.width + " h:" + s.height);
        }

        //pick mid range size
        Camera.Size s = sizes.get(sizes.size() / 2);
        parameters.setPreviewSize(s.width, s.height);
        //Use the size we selected to create our Image object for scanner
        image = new Image(s.width, s.height, "NV21");

        //Use the highest supported preview frame rate
        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
        // Takes the last entry of the supported list.
        parameters.setPreviewFrameRate(frameRates.get(frameRates.size() - 1));

        //Set autofocus mode
        parameters.setFocusMode("auto");

        //Set preview format to NV21
        parameters.setPreviewFormat(ImageFormat.NV21);

        // useTorch must be set before the surface changes, or it has no effect.
        if (mScannerActivity.useTorch) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        mCamera.setParameters(parameters);
        // The preview starts only after all parameters are applied.
        mCamera.startPreview();
    }
}
