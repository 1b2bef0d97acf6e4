/*
 * Adapter positions run from 0 to getRowCount()-1 for the subclass's rows, then one footer at
 * getRowCount(). The footer is there only while a load-more view is set and addFooterView() has
 * been called. The one load-more view is reused: it is moved out of any former parent, wrapped in
 * a new holder from getViewHolder(), and never bound.
 */
package com.gensee.ui.sitemanage.view.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for lists inside XRefreshView. Subclasses give their items through the three-argument
 * methods; this class adds the load-more footer as the last row and, when getAdapterItemCount()
 * returns -1, one row of type VIEW_TYPE_EMPTY in place of the items.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_FOOTER = -4;
    public static final int VIEW_TYPE_EMPTY = -5;

    private View customLoadMoreView;
    /**
     * Requested footer state; it counts toward the rows only once a load-more view is set as well.
     */
    private boolean footerShown = false;

    public abstract RecyclerView.ViewHolder getViewHolder(View view);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem);

    /**
     * @return the number of items, or -1 when there are none and the empty row is shown
     */
    public abstract int getAdapterItemCount();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            // A view can have only one parent, so the shared footer view is detached from an old
            // holder's parent before it is reused.
            if (customLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            customLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return getViewHolder(customLoadMoreView);
        }
        // Every other type, VIEW_TYPE_EMPTY included, goes to the subclass with isItem true; the
        // subclass tells the empty row apart by viewType.
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            return;
        }
        onBindViewHolder(holder, position, true);
    }

    @Override
    public int getItemCount() {
        // E.g. 3 items with the footer shown gives 4; -1 with the footer gives 2, the empty row
        // and the footer.
        return getRowCount() + (isFooterShowing() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterShowing() && position == getRowCount()) {
            return VIEW_TYPE_FOOTER;
        }
        return getAdapterItemCount() < 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    private int getRowCount() {
        int count = getAdapterItemCount();
        return count < 0 ? 1 : count;
    }

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public boolean isFooterShowing() {
        return customLoadMoreView != null && footerShown;
    }

    public void addFooterView() {
        if (!footerShown) {
            footerShown = true;
            if (customLoadMoreView != null) {
                // The footer lands after the last row, e.g. at 5 when there are 5 items; without a
                // view the count does not change, so nothing is notified.
                notifyItemInserted(getRowCount());
            }
        }
    }

    public void removeFooterView() {
        if (footerShown) {
            footerShown = false;
            if (customLoadMoreView != null) {
                notifyItemRemoved(getRowCount());
            }
        }
    }
}
