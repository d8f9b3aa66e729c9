package hu.fenravo.velrolin.ui.details.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.data.remote.tagging.TagManager;
import hu.fenravo.velrolin.data.remote.tagging.gemius.GemiusTags;
import hu.fenravo.velrolin.data.remote.tagging.google.analytics.GoogleAnalytics;
import hu.fenravo.velrolin.ui.BaseFragmentActivity;
import hu.fenravo.velrolin.ui.util.image.ImageDownloader;
import hu.fenravo.velrolin.ui.view.HackyViewPager;

/**
 * The image gallery of a product.
 */
public class ImageGalleryActivity extends BaseFragmentActivity {

    /** {@link Intent} extra key for the title, a {@link String}. */
    public static final String EXTRA_TITLE_STR = ImageGalleryActivity.class.getName() + "::EXTRA_TITLE_STR";

    /** {@link Intent} extra key for the list of image urls, a {@link String} array. */
    public static final String EXTRA_URLS_STRA = ImageGalleryActivity.class.getName() + "::EXTRA_URLS_STRA";

    /**
     * {@link Intent} extra key for the position of image being shown, a {@link Integer} between 0 and the size of the
     * images array.
     */
    public static final String EXTRA_POSITION_INT = ImageGalleryActivity.class.getName() + "::EXTRA_POSITION_INT";

    // View references
    private TextView mTitleView;
    private HackyViewPager mViewPager;

    // Pager related
    private ImageGalleryAdapter mPagerAdapter;

    // Downloader
    private ImageDownloader mImageLoader;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_image);

        setUpScreen();

        mTitleView = (TextView) findViewById(R.id.titleText);
        mViewPager = (HackyViewPager) findViewById(R.details_image.viewpager);

        mImageLoader = new ImageDownloader();

        // The adapter starts empty and is attached before it is filled. notifyDataSetChanged below
        // makes the pager see the added pages.
        mPagerAdapter = new ImageGalleryAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnClickListener(mClickHandler);

        final Intent intent = getIntent();
        final String title = intent.getStringExtra(EXTRA_TITLE_STR);
        final String[] urls = intent.getStringArrayExtra(EXTRA_URLS_STRA);
        final int position = intent.getIntExtra(EXTRA_POSITION_INT, 0);

        mTitleView.setText(title);

        // The urls extra must be present. addAll iterates the array, so a null array throws here.
        mPagerAdapter.addAll(urls);
        mPagerAdapter.notifyDataSetChanged();

        // Runs after the adapter is filled, so the position refers to a page that exists. A
        // missing position extra means the first image.
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TagManager.tagPageVisit(GoogleAnalytics.TAG_PRODUCTS_IMAGES, GemiusTags.TAG_PRODUCTS_IMAGES);
    }

    // Download related

    public void downloadImage(String url, ImageView imageView) {

        // "_prds_orig_192xX_silo_76x76_transparent.jpg"
        // "_prds_orig_600xX_silo_76x76_transparent.jpg"
        // "_prds_orig_405xX_olcsobbat_405x405_ffffff.jpg"
        // "_prds_orig_600xX_olcsobbat_600x600_ffffff.jpg"

        url = url.replaceAll("\\d+x\\d+", String.format("%dx%d", 600, 600)).replace("-transparent", "-ffffff");

        // The url has already been rewritten at this point: every digits-x-digits size becomes
        // 600x600, so "silo_76x76" turns into "silo_600x600". "192xX" stays as it is because X is
        // not a digit.
        mImageLoader.download(url, imageView);

    }

    // Handling incoming events

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog closes the whole gallery.
        finish();
    }

}
