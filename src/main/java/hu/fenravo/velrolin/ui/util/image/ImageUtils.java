/*
 * Loads, caches, resizes and releases Android bitmaps, and downloads images into app-private
 * files. getBitmap decodes resource bitmaps with shared options and keeps them in a static map of
 * soft references keyed by resource id. A bitmap is reused until the garbage collector reclaims
 * it, and destroy and destroyAll recycle and drop entries. unbindDrawables walks a view tree,
 * detaching backgrounds and image bitmaps. cacheImage hands a URL and file name to a background
 * thread, which streams the HTTP response into a private file.
 */
package hu.fenravo.velrolin.ui.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.util.PatchInputStream;
import hu.fenravo.velrolin.ui.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class ImageUtils {
	
	private static final String TAG = "Pricecheck.example-" + ImageUtils.class.getSimpleName();
	
	/**
	 * Memory pressure can empty a soft reference while its key stays in the map; getBitmap treats
	 * that as a miss and overwrites the entry.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

	private static final BitmapFactory.Options opt = new BitmapFactory.Options();
	
	public ImageUtils() {
		
	}
	
	static {
		// ARGB_8888 stores 4 bytes per pixel with full alpha; these options are shared by every
		// getBitmap decode.
		opt.inPurgeable = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
	
	/**
	 * Uses its own options with dithering off, bypasses the cache and decodes the resource again
	 * on every call.
	 */
	public static Drawable getDrawableImage(int resId, Resources res) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId, opt));
	}
	
	public static Bitmap getBitmap(Integer resId) {
		Bitmap bmp = null;
		if(cache.containsKey(resId)) {
			final SoftReference<Bitmap> ref = cache.get(resId);
			if(ref != null) {
				bmp = ref.get();
				if(bmp != null) {
					Log.e("FineResto-ImageUtils", resId + " has been read from the cache!");
					return bmp;
				}
			}
		}
		try {
			final Resources resources = StaticContextApplication.getStaticResources();
			// A null decode result is cached as an empty reference and so counts as a miss next
			// time.
			bmp = BitmapFactory.decodeResource(resources, resId, ImageUtils.opt);
			ImageUtils.cache.put(resId, new SoftReference<Bitmap>(bmp));
			Log.e("FineResto-ImageUtils", resId + " has been created and cached!");
		} catch(OutOfMemoryError ome) {
			ome.printStackTrace();
		}
		return bmp;
	}

	/**
	 * The recycled bitmap must not be drawn afterwards by anyone still holding it.
	 */
	public static void destroy(Integer id) {
		final SoftReference<Bitmap> ref = ImageUtils.cache.remove(id);
		if(ref != null) {
			final Bitmap bitmap = ref.get();
			if(bitmap != null) {
				bitmap.recycle();
			}
			ref.clear();
		}
	}

	public static void destroyAll() {
		final Set<Integer> keys = ImageUtils.cache.keySet();
		for(final Integer key: keys) {
			final SoftReference<Bitmap> ref = ImageUtils.cache.get(key);
			if(ref != null) {
				final Bitmap bitmap = ref.get();
				if(bitmap != null) {
					bitmap.recycle();
				}
			}
			ref.clear();
		}
		// Entries are dropped only after the loop, so the key set is not changed while being
		// iterated.
		ImageUtils.cache.clear();
	}

	public static void unbindDrawables(View view) {

		clearReferences(view);
		System.gc();
	}

	private static void clearReferences(View view) {

		Drawable background = view.getBackground();
		if (view.getBackground() != null) {
			// Clearing the callback stops the drawable from keeping a reference to the view.
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}

		if (view instanceof ViewGroup) {

			// VG
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				// Recurses depth-first, so every descendant view is cleared before this call
				// returns.
				clearReferences(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof ImageView) {

			// NO VG
			((ImageView) view).setImageBitmap(null);
		}
	}
	
	/**
	 * Fits the bitmap inside a desiredSize square: 400x200 with desiredSize 100 scales by
	 * min(0.25, 0.5) = 0.25 to 100x50, with filtering on.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, final int desiredSize) {

		final Matrix resizerMatrix = getResizerMatrix(
				bitmap.getWidth(), 
				bitmap.getHeight(), 
				desiredSize, 
				desiredSize, 
				true);

		return Bitmap.createBitmap(
				bitmap, 
				0, 
				0, 
				bitmap.getWidth(), 
				bitmap.getHeight(), 
				resizerMatrix, 
				true);
	}
	
	public static Matrix getResizerMatrix(
			float originalWidth, 
			float originalHeight, 
			float desiredWidth,
			float desiredHeight,
			boolean keepAspectRatio) {

		float scaleWidth;
		float scaleHeight;

		// Equal desired sides force uniform scaling even without keepAspectRatio; 300x150 into
		// 120x120 scales by 0.4 to 120x60.
		if(desiredWidth == desiredHeight || keepAspectRatio) {
			final float scaleMinValue = Math.min(desiredWidth / originalWidth, desiredHeight / originalHeight);
			scaleWidth = scaleMinValue;
			scaleHeight = scaleMinValue;
		} else {
			scaleWidth = desiredWidth / originalWidth;
			scaleHeight = desiredHeight / originalHeight;
		}

		final Matrix resizerMatrix = new Matrix();
		resizerMatrix.postScale(scaleWidth, scaleHeight);

		return resizerMatrix;
	}
	
    public static void cacheImage(final String url, String fileName) {
    	
        try {
            // Thrown and caught only to capture the caller's stack trace, which the worker thread
            // logs beside any download failure.
            throw new RuntimeException("Throw an exception directly...");
        } catch (RuntimeException outerex) {

            final CacheRunnable cacheRunnable = new CacheRunnable();
            cacheRunnable.setUrl(url);
            cacheRunnable.setFileName(fileName);
            cacheRunnable.setOuterex(outerex);
            
            final Thread cacheThread = new Thread(cacheRunnable);
            cacheThread.setDaemon(false);
            // The download runs just below normal priority, on a non-daemon thread.
            cacheThread.setPriority(Thread.NORM_PRIORITY - 1);
            cacheThread.start();
        }
    }
    
    /**
     * All three setters must be called before the thread starts, since run reads the fields
     * without checks.
     */
    private static final class CacheRunnable implements Runnable {
    	
    	private String mUrl;
		private String mFileName;
		private Exception mOuterEx;
		
		public void setUrl(final String url) {
			mUrl = url;
		}

		public void setFileName(String fileName) {
			this.mFileName = fileName;
		}

		public void setOuterex(Exception outerex) {
			mOuterEx = outerex;
		}

		@Override
		public void run() {
		    
			final String filename = mFileName + "_cache";

		    try	{
		        final HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		        // A non-200 status becomes a FileNotFoundException, which the IOException handler
		        // below logs.
		        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		            throw new FileNotFoundException(
		                    "The image file you wanted to download is not available for now (error code: " + conn.getResponseCode() + "). Please try again later...");
		        }
		        final Context context = StaticContextApplication.getAppContext();
		        final InputStream is = conn.getInputStream();
		        // MODE_PRIVATE replaces any earlier file with the same "_cache" name.
		        final OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);            
		        try {
		            Utils.copyStream(new PatchInputStream(is), os);
		        } finally {
		            // Both streams and the connection are closed even when the copy fails.
		            os.close();
		            is.close();
		            conn.disconnect();
		        }
            } catch (MalformedURLException e) {
                // Logs the caller's captured trace first, then the actual error.
                Log.e(TAG + "Utils", "This will help me to find out what is wrong here", mOuterEx);
                Log.e(TAG + "Utils", "Can not cache the image from: " + mUrl, e);
            } catch (IOException e) {
                Log.e(TAG + "Utils", "This will help me to find out what is wrong here", mOuterEx);
                Log.e(TAG + "Utils", "Can not cache the image from: " + mUrl, e);
            }	
		}
    }
}
