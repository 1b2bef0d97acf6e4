package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Removes the annotation removedId from its page, or all of the page's annotations when
 * removedId is 0.
 */
public class AnnoCleaner extends AbsAnno {
    private long removedId;

    public AnnoCleaner() {
        super(TYPE_CLEANER);
    }

    public long getRemovedId() {
        return removedId;
    }

    public void setRemovedId(long removedId) {
        this.removedId = removedId;
    }

    @Override
    public void draw(Canvas canvas, Matrix pageToView) {
        // A cleaner changes the page's list; it has nothing to show.
    }

    @Override
    public boolean hit(float x, float y, float distance) {
        return false;
    }
}
