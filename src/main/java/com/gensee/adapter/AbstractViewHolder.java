package com.gensee.adapter;

import android.view.View;

/**
 * Row holder of an AbstractAdapter: finds its views once and binds a position on every reuse.
 */
public abstract class AbstractViewHolder {

    public AbstractViewHolder(View view) {
        initView(view);
    }

    public abstract void initView(View view);

    public abstract void initValue(int position);
}
