/*
 * Lets a floating button bar fetch a view to animate alongside it, check full-screen state, and
 * report visibility back.
 */
package com.gensee.holder.vdbar;

import android.view.View;

public interface OnRelateAnimationViewListener {
    void onNotifyMedalCountHolderViewVisible(boolean isVisible);
    View onGetRelateAnimationView();            //与浮动按钮栏联动做动画的View
    boolean isFullScreen();                     //判断是否全屏
}
