/*
 * Supplies a ViewPager with pages that are views built beforehand. addView inserts each view into
 * one list, and the pager attaches a page's view to its container on instantiateItem and detaches
 * it on destroyItem, so the same View object is shown again each time its page returns.
 */
package com.brivafen.ownerji;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager of ready-made views, one page each, in the order they were added.
 */
public class SliderPagerAdapter extends PagerAdapter {
    /**
     * Pages in pager order; views are kept here even while detached from the pager.
     */
    private final ArrayList<View> views = new ArrayList<>();

    /**
     * position runs from 0 to getCount(); a middle position shifts later views on, e.g. adding at
     * 1 to [a, b] gives [a, new, b].
     */
    public void addView(View view, int position) {
        views.add(position, view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The view must not already have a parent, which holds because destroyItem removes it
        // before it can be added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the view itself, so it is removed directly; the list keeps it for a later
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view as its key, so a page matches only its own view.
        return view == object;
    }
}
