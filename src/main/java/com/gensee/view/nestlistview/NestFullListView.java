/*
 * A vertical LinearLayout that shows all adapter items as child views, with no scrolling. updateUI
 * trims the cached holders to the item count and removes every child. Then, for each index, it
 * reuses the cached holder or inflates a new one, binds it through the adapter, attaches a
 * long-click handler and adds it back. Call updateUI after the adapter's list changes; setAdapter
 * calls it once.
 */
package com.gensee.view.nestlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to put inside a list row: a vertical LinearLayout that lays out every item of its
 * adapter at full height, reusing the row views it made before.
 */
public class NestFullListView extends LinearLayout {

    public interface OnNestItemLongClickListener {
        void onItemLongClick(View view, int index);
    }

    private NestFullListViewAdapter<?> adapter;
    private OnNestItemLongClickListener onNestItemLongClickListener;
    private final List<NestFullViewHolder> holders = new ArrayList<NestFullViewHolder>();

    public NestFullListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnNestItemLongClickListener(OnNestItemLongClickListener listener) {
        this.onNestItemLongClickListener = listener;
    }

    public void setAdapter(NestFullListViewAdapter<?> adapter) {
        this.adapter = adapter;
        updateUI();
    }

    public void updateUI() {
        // No adapter, or a null data list, empties the view and drops the cached rows.
        if (adapter == null || adapter.getDatas() == null) {
            removeAllViews();
            holders.clear();
            return;
        }
        int count = adapter.getDatas().size();
        // Extra holders are dropped from the end; for example, going from 5 items to 3 keeps
        // holders 0 to 2.
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
        // Children are removed before being re-added, so a reused view has no parent when addView
        // runs.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            NestFullViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                // With attachToRoot false, the view is added later by addView, in item order, with
                // layout params from this parent.
                View view = LayoutInflater.from(getContext()).inflate(adapter.getItemLayoutId(), this, false);
                holder = new NestFullViewHolder(view);
                holders.add(holder);
            }
            adapter.onBind(i, holder);
            final int index = i;
            // The handler is replaced on every update so it captures the current index; it
            // consumes the long click only when a listener is set.
            holder.getConvertView().setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onNestItemLongClickListener != null) {
                        onNestItemLongClickListener.onItemLongClick(v, index);
                        return true;
                    }
                    return false;
                }
            });
            addView(holder.getConvertView());
        }
    }
}
