package com.gensee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the expression pages. It reports a very large count and maps each position onto
 * the pages in turn, so the pages can be swiped round without end.
 */
public class ChatViewPageAdapter extends PagerAdapter {
    private List<View> mListViews;

    public ChatViewPageAdapter(List<View> listViews) {
        this.mListViews = listViews;
    }

    @Override
    public int getCount() {
        return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position % mListViews.size());
        // A page is one view, so it is taken from where it sat before being shown again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view.getParent() == container) {
            container.removeView(view);
        }
    }
}
