/*
 * Holder with no views bound, no data and no click handling; its two exit constants match the
 * values ExitHolder uses for logout modes.
 */
package com.gensee.glive.manage.holder;

import android.view.View;

import com.gensee.holder.BaseHolder;

public class EmptyHolder extends BaseHolder {
    public static final int EXIT_FIRST = 1;
    public static final int EXIT_PROGRAM = 2;

    public EmptyHolder(View view, Object object) {
        super(view, object);
    }
    @Override
    protected void initComp(Object object) {

    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    public void onClick(View v) {

    }
}
