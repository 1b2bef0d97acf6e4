package com.gensee.pdu;

import com.gensee.taskret.OnTaskRet;

/**
 * What a doc view needs from the doc module to annotate: send and delete own annotations, and
 * show annotations locally as if received.
 */
public interface AnnoAction {
    boolean sendAnno(AbsAnno anno, OnTaskRet taskRet);

    boolean deleteAnno(AbsAnno anno, boolean isAll);

    void onDocReceiveAnno(int docId, int pageId, AbsAnno anno);

    void onDocRemoveAnno(int docId, int pageId, long annoId);
}
