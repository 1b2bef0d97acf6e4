package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An annotation on a doc page. Types: 1/9 pointer, 2 and 4-8 shapes, 3 cleaner, 16 freehand
 * stroke sent in steps. Coordinates are page pixels; draw maps them with the page-to-view matrix.
 */
public abstract class AbsAnno {
    public static final int TYPE_CLEANER = 3;
    public static final int TYPE_POINTER_EX = 9;
    public static final int TYPE_FREEPEN_EX = 16;

    protected int docId;
    protected int pageId;
    protected long id;
    protected long owner;
    protected int type;

    protected AbsAnno(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public abstract void draw(Canvas canvas, Matrix pageToView);

    /**
     * Whether the page point (x, y) touches this annotation within the given distance.
     */
    public abstract boolean hit(float x, float y, float distance);

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [docId=" + docId + ", pageId=" + pageId + ", id=" + id
                + ", owner=" + owner + ", type=" + type + "]";
    }
}
