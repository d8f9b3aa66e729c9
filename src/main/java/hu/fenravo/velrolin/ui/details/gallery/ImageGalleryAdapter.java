/*
 * Keeps one ImageFragment per image URL in insertion order and serves them to a
 * FragmentStatePagerAdapter by index. addAll only appends, so the caller has to call
 * notifyDataSetChanged afterwards for the pager to pick up the new count.
 */
package hu.fenravo.velrolin.ui.details.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Helper class to support the paged images.
 */
public class ImageGalleryAdapter extends FragmentStatePagerAdapter {

    // Collections

    private ArrayList<ImageFragment> mFragments;

    // Lifecycle

    public ImageGalleryAdapter(FragmentManager fm) {
        super(fm);

        mFragments = new ArrayList<ImageFragment>();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the prebuilt fragment, so i must lie below getCount().
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void addAll(String[] images) {

        ImageFragment fragment;
        for (String image : images) {
            fragment = ImageFragment.newInstance(image);
            mFragments.add(fragment);
        }

    }

}
