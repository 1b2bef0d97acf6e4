package com.gensee.doc;

/**
 * What a touch on the doc view does: SIGHT only looks (taps and swipes), EDIT annotates.
 */
public enum CtrlMode {
    SIGHT, EDIT
}
