/*
 * Wraps one inflated row and caches the views found inside it by id in a SparseArray, so repeated
 * binds of a reused row skip findViewById.
 */
package com.gensee.view.nestlistview;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The views of one NestFullListView row, found once by id.
 */
public class NestFullViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public NestFullViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A lookup that finds nothing stores null, which reads as not cached, so the search
            // runs again on the next call.
            views.put(viewId, view);
        }
        // T is inferred at the call site; a wrong type fails with ClassCastException where the
        // result is used.
        return (T) view;
    }

    public NestFullViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        // Returns the holder so several setText calls can be chained.
        return this;
    }
}
