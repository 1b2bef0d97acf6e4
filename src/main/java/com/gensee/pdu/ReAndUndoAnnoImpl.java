/*
 * Keeps an undo/redo history of annotation edits for one document view and replays edits through
 * an AnnoAction. The constructor registers the instance as the view's annotation-data listener.
 * Each reported edit is pushed onto the undo stack and empties the redo stack. undoStep reverses
 * the newest edit and moves it to the redo stack, and redoStep reapplies it and moves it back.
 * Both report to OnReAndUndoListener when undo or redo becomes available or unavailable.
 * setAnnoAction must be called before undo or redo, because mAnnoAction is used without a null
 * check.
 */
package com.gensee.pdu;

import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoDataStatus;
import com.gensee.taskret.OnTaskRet;

import java.util.Arrays;
import java.util.Stack;

class ReAndUndoAnnoImpl implements OnAnnoDataListener {

    private DocViewImpl docViewImpl;
    /**
     * Undo history, oldest entry at index 0 and newest on top; created on the first reported edit
     * and capped at MAX_STACK_SIZE.
     */
    protected Stack<AnnoData> annoDataPreStack;
    /**
     * Redo history, created by the first undo; it only ever holds entries popped from
     * annoDataPreStack, so it is non-empty only when that stack already exists.
     */
    protected Stack<AnnoData> annoDataNextStack;

    private OnReAndUndoListener onReAndUndoListener;
    private AnnoAction mAnnoAction;

    /**
     * Set by redoStep; cleared by a new edit and by resetStatus. bPreStep is set by undoStep and
     * cleared by resetStatus.
     */
    private boolean bNextStep = false;
    private boolean bPreStep = false;

    public ReAndUndoAnnoImpl(DocViewImpl docViewImpl) {
        this.docViewImpl = docViewImpl;
        docViewImpl.setOnAnnoDataListener(this);
    }

    /**
     * Start at -1 so the first onSwitchDocOrPage call with real ids counts as a switch.
     */
    private int nCurDocId = -1;
    private int nCurPageId = -1;

    /**
     * Because a new edit empties the redo stack and undo/redo only move entries between the two
     * stacks, the two sizes together never exceed this cap.
     */
    private int MAX_STACK_SIZE = 20;

    public void setOnReAndUndoListener(OnReAndUndoListener onReAndUndoListener) {
        this.onReAndUndoListener = onReAndUndoListener;
    }

    /**
     * A fresh edit makes any undone steps unreachable, so redo is disabled and its stack cleared
     * before the edit is recorded.
     */
    @Override
    public void onAnnoData(AbsAnno absAnno, OnAnnoDataStatus annoDataStatus) {
        if (annoDataPreStack == null) {
            annoDataPreStack = new Stack<>();
        }
        if (annoDataNextStack != null) {
            annoDataNextStack.clear();
        }

        processNextStepStatus(false);
        bNextStep = false;
        // Undo is reported as enabled only on the empty-to-non-empty transition, since the push
        // below makes the stack non-empty.
        if (annoDataPreStack.size() <= 0) {
            processPreStepStatus(true);
        } else if (annoDataPreStack.size() >= MAX_STACK_SIZE) {
            // Stack is a Vector, so index 0 is the oldest entry; with 20 entries, a 21st edit
            // drops the oldest and the size stays 20.
            annoDataPreStack.remove(0);
        }

        AnnoData annoData = new AnnoData(absAnno, annoDataStatus);
        annoDataPreStack.push(annoData);
    }

    private void processNextStepStatus(boolean bEnable) {
        if (onReAndUndoListener != null) {
            onReAndUndoListener.onNextStepEnable(bEnable);
        }
    }

    private void processPreStepStatus(boolean bEnable) {
        if (onReAndUndoListener != null) {
            onReAndUndoListener.onPreStepEnable(bEnable);
        }
    }

    /**
     * Pairs an annotation with how it changed; DEL marks a deletion, and every other status is
     * treated as a creation by undo and redo.
     */
    private class AnnoData {
        public AnnoData(AbsAnno absAnno, OnAnnoDataStatus annoDataStatus) {
            this.absAnno = absAnno;
            this.annoDataStatus = annoDataStatus;
        }

        private AbsAnno absAnno;
        private OnAnnoDataStatus annoDataStatus;
    }

    public void setAnnoAction(AnnoAction mAnnoAction) {
        this.mAnnoAction = mAnnoAction;
    }

    /**
     * Clears both histories without calling the enable callbacks; onSwitchDocOrPage reports the
     * reset through onSwitchDocOrPage instead.
     */
    protected void resetStatus() {
        if (annoDataPreStack != null) {
            annoDataPreStack.clear();
        }
        if (annoDataNextStack != null) {
            annoDataNextStack.clear();
        }

        bNextStep = false;
        bPreStep = false;
    }

    /**
     * Re-creates a stored annotation. A freehand stroke is resent point by point, in pieces marked
     * start, middle and end. With 5 points, that is a start piece with p0, moves with p1 to p3,
     * and an end piece with p4. With 2 points, only the start and end pieces are sent. With 1
     * point, that point is sent as both start and end. With no points, nothing is sent.
     */
    private void restoreData(AnnoData annoData) {
        final AbsAnno absAnno = annoData.absAnno;
        if (absAnno instanceof AnnoFreepenEx) {
            AnnoFreepenEx freepenEx = (AnnoFreepenEx) absAnno;
            final AnnoFPoint[] fPoints = freepenEx.getPoints();
            if (fPoints != null && fPoints.length > 0) {
                // 步骤类型：1 起点，2 中间点，3 终点
                final AnnoFreepenEx annoFreepenEx = sendFreepenEx(new AnnoFPoint[]{fPoints[0]}, 1, freepenEx);
                // When the start piece's send returns, whatever the result, its id is copied onto
                // the stored annotation so a later undo removes the right id, and the stroke is
                // then shown on the document.
                OnTaskRet callback = new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean result, int id, String errStr) {
                        absAnno.setId(annoFreepenEx.getId());
                        mAnnoAction.onDocReceiveAnno(absAnno.getDocId(), absAnno.getPageId(), absAnno);
                    }
                };
                mAnnoAction.sendAnno(annoFreepenEx, callback);

                if (fPoints.length >= 3) {
                    for (int i = 1; i < fPoints.length - 1; i++) {
                        AnnoFreepenEx freepenMove = sendFreepenEx(new AnnoFPoint[]{fPoints[i]}, 2, freepenEx);
                        mAnnoAction.sendAnno(freepenMove, null);
                    }
                }

                AnnoFreepenEx freepenEnd = sendFreepenEx(new AnnoFPoint[]{fPoints[fPoints.length - 1]}, 3, freepenEx);
                mAnnoAction.sendAnno(freepenEnd, null);
            }
        } else {
            // Other kinds are sent without a callback and shown locally at once with their stored
            // id.
            mAnnoAction.sendAnno(absAnno, null);
            mAnnoAction.onDocReceiveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno);//文档接受批注
        }
    }

    /**
     * Despite the name, this only builds a piece: it copies doc, page, colour, highlight and line
     * size from the stroke and sets the given points and step type. The id is not copied.
     */
    private AnnoFreepenEx sendFreepenEx(AnnoFPoint[] fPoints, int freePenStepType, AnnoFreepenEx freepenEx) {
        AnnoFreepenEx freepenStart = new AnnoFreepenEx();
        freepenStart.setDocId(freepenEx.getDocId());
        freepenStart.setPageId(freepenEx.getPageId());
        freepenStart.setPoints(Arrays.asList(fPoints));
        freepenStart.setColor(freepenEx.getColor());
        freepenStart.setHighLight(freepenEx.isHighLight());
        freepenStart.setLinesize((byte) freepenEx.getLinesize());
        freepenStart.setStepType(freePenStepType);
        return freepenStart;
    }

    /**
     * No-op when nothing has been undone. Replays the popped entry as it first happened: a
     * deletion is deleted again, and anything else is re-created.
     */
    public void redoStep() {
        if (annoDataNextStack == null) {
            return;
        }

        if (annoDataNextStack.size() > 0) {
            bNextStep = true;

            AnnoData annoData = annoDataNextStack.pop();
            if (annoData.annoDataStatus == OnAnnoDataStatus.DEL) {
                mAnnoAction.onDocRemoveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno.getId());
                mAnnoAction.deleteAnno(annoData.absAnno, false);
            } else {
                restoreData(annoData);
            }

            // Redo is reported disabled once its stack empties. Undo is reported enabled only if
            // its stack was empty before the push below.
            if (annoDataNextStack.size() <= 0) {
                processNextStepStatus(false);
            }

            if (annoDataPreStack.size() <= 0) {
                processPreStepStatus(true);
            }

            annoDataPreStack.push(annoData);
        }
    }

    /**
     * No-op before any edit was recorded. Reverses the newest edit, so a deletion is restored and
     * a creation is removed.
     */
    public void undoStep() {

        if (annoDataPreStack == null) {
            return;
        }

        if (annoDataPreStack.size() >= 1) {

            bPreStep = true;
            // With one entry left, the pop below empties the stack, so undo is disabled before the
            // action runs.
            if (annoDataPreStack.size() <= 1) {
                processPreStepStatus(false);
            }

            AnnoData annoData = annoDataPreStack.pop();
            if (annoData.annoDataStatus == OnAnnoDataStatus.DEL) {
                restoreData(annoData);
            } else {
                mAnnoAction.onDocRemoveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno.getId());
                mAnnoAction.deleteAnno(annoData.absAnno, false);
            }

            if (annoDataNextStack == null) {
                annoDataNextStack = new Stack<>();
            }

            // Redo is reported enabled only on its empty-to-non-empty transition.
            if (annoDataNextStack.size() <= 0) {
                processNextStepStatus(true);
            }

            annoDataNextStack.push(annoData);
        } else {
            // With an existing but empty stack, undo is reported disabled again.
            processPreStepStatus(false);
        }
    }

    public void onSwitchDocOrPage(int nCurDocId, int nCurPageId) {
        // Only a change of either id resets; repeating the same doc and page keeps the history.
        if (nCurDocId != this.nCurDocId || nCurPageId != this.nCurPageId) {
            this.nCurDocId = nCurDocId;
            this.nCurPageId = nCurPageId;
            resetStatus();
            if (onReAndUndoListener != null) {
                onReAndUndoListener.onSwitchDocOrPage();
            }
        }
    }

    /**
     * Both sizes are 0 before the first edit or undo creates the stacks.
     */
    public int getUndoStackSize() {
        return annoDataPreStack == null ? 0 : annoDataPreStack.size();
    }

    public int getRedoStackSize() {
        return annoDataNextStack == null ? 0 : annoDataNextStack.size();
    }
}
