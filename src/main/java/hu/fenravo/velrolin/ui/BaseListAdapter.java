/*
 * Loads images into row ImageViews through an ImageDownloader and tracks which views are still
 * waiting. loadImageToView stores the URL in the view's tag, adds the view to the pending set and
 * requests it. onFetchingComplete removes a view once its bitmap has loaded, and
 * processMissingImageItems asks again for the rest using their tags. Every read or change of the
 * set synchronizes on the set, and subclasses build rows with the protected inflater.
 */
package hu.fenravo.velrolin.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;

import java.util.HashSet;

public abstract class BaseListAdapter extends BaseAdapter implements ImageDownloader.OnFetchingCompleteListener {

    /**
     * Static, so the first adapter loads it and every adapter starts the same Animation instance
     * on its views.
     */
    private static Animation refreshAnimation;

    private ImageDownloader imgLoader;
    private HashSet<ImageView> missingImageViews;

    protected LayoutInflater inflater;

    protected BaseListAdapter(BaseListActivity activity, int imageHolderResourceId) {
        inflater = LayoutInflater.from(activity);
        if (imgLoader == null) {
            imgLoader = new ImageDownloader(imageHolderResourceId);
            imgLoader.setListener(this);
        }
        if (missingImageViews == null)
            missingImageViews = new HashSet<ImageView>();
        if (refreshAnimation == null)
            refreshAnimation = AnimationUtils.loadAnimation(activity, R.anim.refresh);
    }

    /**
     * Clears the pending set and the downloader's cache, then drops the inflater; row-building
     * code that uses it afterwards would get null.
     */
    public void destroy() {
        clearCache();
        inflater = null;
    }

    public void applyRefreshAnimation(ImageView imageView) {
        imageView.startAnimation(refreshAnimation);
    }

    public void processMissingImageItems() {
        synchronized (missingImageViews) {
            try {
                // Any exception ends the pass and is logged; views not reached stay pending for a
                // later call.
                for (ImageView imageView : missingImageViews) {
                    requestImage(imageView);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "processMissingImageItems", e);
            }
        }
    }

    public void requestImage(ImageView imageView) {
        // Expects the tag to be the String URL set by loadImageToView.
        String link = (String) imageView.getTag();
        imgLoader.download(link, imageView);
    }

    @Override
    public void onFetchingComplete(ImageView imageView, boolean bitmapLoaded) {
        // A failed load leaves the view pending, so a later processMissingImageItems retries it.
        if (bitmapLoaded) {
            synchronized (missingImageViews) {
                missingImageViews.remove(imageView);
            }
        }
    }

    protected void loadImageToView(ImageView imageView, String src) {
        // With a null source nothing changes: the view keeps its old tag and image.
        if (src != null) {
            imageView.setTag(src);
            synchronized (missingImageViews) {
                missingImageViews.add(imageView);
            }
            imgLoader.download(src, imageView);
        }
    }

    public void clearCache() {
        if (missingImageViews != null) {
            synchronized (missingImageViews) {
                missingImageViews.clear();
            }
        }
        if (imgLoader != null)
            imgLoader.clearVirtualCache();
    }

}
