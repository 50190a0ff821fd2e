/*
 * Pager adapter that shows one page for each layout resource id in the given array.
 * instantiateItem inflates that layout with the application context, adds it to the container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes the same view.
 */
package com.lordatra.reachall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lordatra.reachall.ReachAllApplication;

public class IntroViewPagerAdapter extends PagerAdapter {

    private int[] mScreens;

    private LayoutInflater mInflater;

    public IntroViewPagerAdapter( int [] screens) {
        mScreens = screens;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {

        // One page per layout id, so a null array throws here.
        return mScreens.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mInflater = (LayoutInflater) ReachAllApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(mScreens[position], container, false);
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
