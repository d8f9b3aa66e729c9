/*
 * Builds one gallery page. newInstance stores the image url in the fragment arguments, and
 * onCreateView inflates the page layout and hands that url and the page's image view to the
 * hosting ImageGalleryActivity's downloadImage. Keeping the url in the arguments means the
 * framework passes it on again when it recreates the fragment.
 */
package hu.fenravo.velrolin.ui.details.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.velrolin.R;

/**
 * One page of the image gallery. The image is loaded by the gallery activity's downloader and
 * covers the progress view of the layout once it is shown.
 */
public class ImageFragment extends Fragment {

    private static final String ARG_URL = "ImageFragment::ARG_URL";

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; the url is set only
     * through newInstance.
     */
    public ImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_image_view, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.details_image_view.imageView);

        // A null url leaves the page without an image. The cast requires the fragment to be hosted
        // by ImageGalleryActivity.
        String url = getArguments().getString(ARG_URL);
        if (url != null) {
            ((ImageGalleryActivity) getActivity()).downloadImage(url, imageView);
        }
        return view;
    }
}
