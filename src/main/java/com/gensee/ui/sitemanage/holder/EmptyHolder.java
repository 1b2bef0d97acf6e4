/*
 * A login holder with no views, data loading or click handling of its own. Its two exit constants
 * have the same values as those in ExitHolder.
 */
package com.gensee.ui.sitemanage.holder;

import android.view.View;

import com.gensee.ui.sitemanage.holder.login.BaseLoginHolder;

public class EmptyHolder extends BaseLoginHolder {
    public static final int EXIT_FIRST = 1;
    public static final int EXIT_PROGRAM = 2;

    public EmptyHolder(View view, Object obj) {
        super(view, obj);
    }

    @Override
    protected void initComp(Object obj) {

    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {

    }
}
