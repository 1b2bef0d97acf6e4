package com.gensee.holder;

/**
 * The room's UI mode as a holder needs it: full screen, and full screen showing the doc.
 */
public interface OnGeUIModeListener {
    int getUIMode();

    boolean isFullScreen();

    boolean isDocFullScreen();
}
