/*
 * Declares host callbacks that take a content type, TYPE_VIDEO or TYPE_DOC, along with location
 * constants for normal top, normal bottom and full modes.
 */
package com.gensee.holder;

public interface IVDClickListener {
    int LOC_NOR_TOP = 1;
    int LOC_NOR_BOTTOM = 2;
    int LOC_FULL = 3;


    int TYPE_VIDEO = 1;
    int TYPE_DOC = 2;


    int getUIMode();

    void onFloatBtnShow(int type, int visibility);

    void onFullContentSwitch(int type);

    void onSwitchToFull(int type);

    boolean isTop(int type);
}
