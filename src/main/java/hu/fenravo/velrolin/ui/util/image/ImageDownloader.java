/*
 * Fills image views with bitmaps keyed by url. download runs on the UI thread: it records the url
 * as the view's latest request and sets a bitmap at once if the shared soft-reference cache has
 * one. Otherwise it shows the placeholder and queues a LoadRunnable on the three-thread pool. The
 * worker tries the cached file, then an HTTP fetch, puts any bitmap in the memory cache and posts
 * back to the main looper. There the result is applied only if the view still wants that url, and
 * the listener hears every outcome on the UI thread.
 */
package hu.fenravo.velrolin.ui.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import hu.fenravo.velrolin.ui.StaticContextApplication;
import hu.fenravo.velrolin.ui.util.PatchInputStream;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into image views in the background: from the memory cache, the file stored by
 * ImageUtils.cacheImage, or the network. Views may be recycled: only the url a view asked for last
 * is set into it.
 */
public class ImageDownloader {

	private static final String TAG = "Pricecheck.example-" + ImageDownloader.class.getSimpleName();

	/**
	 * Told on the UI thread, after the image or the placeholder has been set into the view.
	 */
	public interface OnFetchingCompleteListener {
		void onFetchingComplete(ImageView imageView, boolean bitmapLoaded);
	}

	// The memory ("virtual") cache is shared by every downloader.
	private static final HashMap<String, SoftReference<Bitmap>> sVirtualCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Three daemon workers at slightly below normal priority, so loads do not keep the process
	 * alive or compete with the UI thread. Further tasks wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ImageDownloader");
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	/**
	 * Posts results to the main thread, the only thread where views may be touched.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final int mPlaceholderResId;
	private OnFetchingCompleteListener mListener;
	// The last url each view asked for; touched on the UI thread only.
	private final WeakHashMap<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageDownloader() {
		this(0);
	}

	/**
	 * @param placeholderResId drawable shown while loading and on failure, 0 for none
	 */
	public ImageDownloader(int placeholderResId) {
		mPlaceholderResId = placeholderResId;
	}

	public void setListener(OnFetchingCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Must be called on the UI thread, since it touches the view and mRequests. The url is
	 * recorded first, so an older load still running for this view is dropped when it returns. A
	 * cache hit is shown and reported at once. A null or empty url shows the placeholder and
	 * reports failure without queueing any work.
	 */
	public void download(String url, ImageView imageView) {
		mRequests.put(imageView, url);

		Bitmap bitmap = getFromVirtualCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			notifyListener(imageView, true);
			return;
		}

		showPlaceholder(imageView);
		if (TextUtils.isEmpty(url)) {
			notifyListener(imageView, false);
			return;
		}
		sExecutor.execute(new LoadRunnable(url, imageView));
	}

	/**
	 * Drops the bitmaps kept in memory; the views keep theirs.
	 */
	public void clearVirtualCache() {
		// Locked because worker threads write the map in loadBitmap.
		synchronized (sVirtualCache) {
			sVirtualCache.clear();
		}
	}

	private void showPlaceholder(ImageView imageView) {
		if (mPlaceholderResId != 0) {
			imageView.setImageResource(mPlaceholderResId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	private void notifyListener(ImageView imageView, boolean bitmapLoaded) {
		if (mListener != null) {
			mListener.onFetchingComplete(imageView, bitmapLoaded);
		}
	}

	/**
	 * Returns null for a null url, an unknown url, or a url whose bitmap the collector has already
	 * reclaimed through its soft reference.
	 */
	private static Bitmap getFromVirtualCache(String url) {
		if (url == null) {
			return null;
		}
		synchronized (sVirtualCache) {
			SoftReference<Bitmap> ref = sVirtualCache.get(url);
			return ref != null ? ref.get() : null;
		}
	}

	/**
	 * Runs on a worker thread: file cache first, then the network.
	 */
	private static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			// The name ImageUtils.cacheImage stores the image under (DataFetchThread passes the
			// url's hash code).
			File file = StaticContextApplication.getAppContext().getFileStreamPath(
					String.valueOf(url.hashCode()) + "_cache");
			// A file that exists but fails to decode falls through to the network.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Connecting and reading each give up after 15 seconds, which ends in the
				// exception handler with a null result.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// Any status other than 200 is logged and treated as failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, "Error " + conn.getResponseCode() + " while loading " + url);
					conn.disconnect();
					return null;
				}
				InputStream is = conn.getInputStream();
				try {
					// PatchInputStream lets skips inside the decoder complete. decodeStream
					// returns null for data it can not decode.
					bitmap = BitmapFactory.decodeStream(new PatchInputStream(is));
				} finally {
					// The stream is closed and the connection dropped even when decoding throws.
					is.close();
					conn.disconnect();
				}
			}
			// Bitmaps from the file and from the network both go into the memory cache under the
			// url.
			if (bitmap != null) {
				synchronized (sVirtualCache) {
					sVirtualCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		} catch (Exception e) {
			// Malformed or non-http urls end here too.
			Log.w(TAG, "Can not load the image from: " + url, e);
		} catch (OutOfMemoryError e) {
			// A bitmap too large for memory is logged and reported as a failure instead of ending
			// the worker thread.
			Log.w(TAG, "Out of memory while loading: " + url, e);
		}
		return bitmap;
	}

	/**
	 * Loads on a worker thread and delivers on the UI thread. As an inner class, it reaches this
	 * downloader's mRequests, placeholder and listener.
	 */
	private final class LoadRunnable implements Runnable {

		private final String mUrl;
		private final ImageView mImageView;

		LoadRunnable(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			final Bitmap bitmap = loadBitmap(mUrl);
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// The view has been given another url since: this result is not its own.
					if (!mUrl.equals(mRequests.get(mImageView))) {
						return;
					}
					// Removing the entry ends the request, so any later result for the same view
					// and url finds no match and is ignored.
					mRequests.remove(mImageView);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					} else {
						// On failure the view keeps the placeholder, or is left empty when there
						// is none.
						showPlaceholder(mImageView);
					}
					notifyListener(mImageView, bitmap != null);
				}
			});
		}
	}
}
