package com.gensee.doc;

import com.gensee.pdu.AbsAnno;

/**
 * Told of every annotation the own user adds or deletes (for undo and redo).
 */
public interface OnAnnoDataListener {
    void onAnnoData(AbsAnno absAnno, OnAnnoDataStatus annoDataStatus);
}
