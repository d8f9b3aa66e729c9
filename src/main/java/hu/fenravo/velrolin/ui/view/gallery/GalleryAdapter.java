package hu.fenravo.velrolin.ui.view.gallery;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;

import java.util.ArrayList;
import java.util.TreeMap;

public class GalleryAdapter extends PagerAdapter {

    private int mMaxSize;
    private ViewPager mPager;
    private View.OnClickListener mClickListener;
    
    private ArrayList<View> mViews;
    private ArrayList<String> mUrlList;
    
    private ImageDownloader mImageLoader;
    private TreeMap<String, Drawable> mDrawables;


    public GalleryAdapter(ViewPager vp, View.OnClickListener clickListener) {
        mPager = vp;
        mClickListener = clickListener;
        mViews = new ArrayList<View>();
        mUrlList = new ArrayList<String>();
        mDrawables = new TreeMap<String, Drawable>();
        mImageLoader = new ImageDownloader(R.drawable.empty_image);
        mMaxSize = -1;
    }

    // Leszedem minden referenciárol
    public void cleanUp() {
        // After this, the lists, map and pager are null, and further adapter calls that use them
        // fail.
        mPager = null;
        mViews.clear();
        mViews = null;
        mUrlList.clear();
        mUrlList = null;
        mDrawables.clear();
        mDrawables = null;
    }

    @Override
    public int getCount() {
        // One page for each URL in mUrlList, a repeated one included. An empty gallery still
        // reports one page, which shows the placeholder image.
        int size = mUrlList.size();

        if (size == 0)
            size = 1;

        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == ((ImageView) object));
    }

    /**
     * Item destroy, törlünk mindent ami szemét.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ImageView) object).setImageDrawable(null);
        ((ImageView) object).setOnClickListener(null);

        mPager.removeView(((ImageView) object));
        mViews.remove(object);
    }

    /**
     * Layout update művelet
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page is built again after a data change, so each shows the URL now at its position
        // and the placeholder gives way to the first image.
        return POSITION_NONE;
    }


    /**
     * Item creation.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewPager.LayoutParams lparams = new ViewPager.LayoutParams();
        lparams.width = ViewPager.LayoutParams.MATCH_PARENT;
        lparams.height = ViewPager.LayoutParams.MATCH_PARENT;

        ImageView imageView = new ImageView(mPager.getContext());
        imageView.setLayoutParams(lparams);
        imageView.setOnClickListener(mClickListener);
        // GalleryView.onClick treats a view with an Integer tag as a page click.
        imageView.setTag(position);

        // Ha üres, a helyettesítő képet rakja be
        if (mUrlList.size() == 0) {
            imageView.setImageResource(R.drawable.empty_image);

        // Egyébként keresi a drawable-t, és ha az sem találja behúzza ...
        } else {
            String url = mUrlList.get(position);
            Drawable drawable = mDrawables.get(url);

            if (drawable != null)
            	imageView.setImageDrawable(drawable);
            else
                downloadImage(url, imageView);
        }
        
        // Berakjuk a referenciákat
        mViews.add(imageView);
        // Pages are added to and removed from mPager itself, not the container argument.
        mPager.addView(imageView);
        
        return imageView;
    }
    
    /**
     * Képek ablakra le- és kirakodás
     * @param url
     * @param imageView
     */
    public void downloadImage(String url, ImageView imageView) {
    	if (mMaxSize < 0)
    		mMaxSize = 400;
    	
    	// The URL is rewritten only for the download; instantiateItem looks up drawables under the
    	// original URL.
    	String newUrl = url.replace("-transparent", "-ffffff");
    	mImageLoader.download(newUrl, imageView);
    }
    
    /**
     * Egy képnek a helye a galleryben
     * 
     * @param url
     */
    public void addUrl(String url) {
        mUrlList.add(url);
        // null marks a URL with no drawable yet, so instantiateItem sends it to downloadImage.
        mDrawables.put(url, null);
    }
    
    /**
     * Az összes kép adminisztálása
     * 
     * @param urls
     */
    public void addAll(String[] urls) {
        for (String url : urls) {
            addUrl(url);
        }
    }

    /**
     * With no URLs, the placeholder page at position 0 has no entry in mUrlList.
     */
    public Object getItem(int position) {
        return mUrlList.get(position);
    }

}
