package com.gensee.media;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The drawing target of ViSoftRender: a canvas is locked, drawn and posted once per frame.
 */
public interface ISurfaceHolder {

    public Context getContext();

    /**
     * Returns null while there is nothing to draw on.
     */
    public Canvas lockCanvas();

    public void unlockCanvasAndPost(Canvas canvas);
}
