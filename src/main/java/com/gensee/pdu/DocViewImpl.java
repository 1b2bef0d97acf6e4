/*
 * Turns single-finger touches into annotation traffic. Each touch point is mapped into page
 * pixels. In PEN mode a gesture becomes one stroke: a start step on down, point steps on move and
 * an end step on up or cancel, each sent and shown locally at once. In ERASE mode the release
 * removes one erasable annotation near the finger. The open stroke, the down position and the
 * moved flag carry over between events, so events must arrive in gesture order starting with
 * ACTION_DOWN, and label callbacks report a drag start, its end or a single tap.
 */
package com.gensee.pdu;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoDataStatus;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;

import java.util.Arrays;
import java.util.Random;

/**
 * The annotation side of a doc view: in EDIT mode a touch draws a freehand stroke (PEN, sent in
 * steps) or erases the own annotation under the finger (ERASE); own steps go to the undo history.
 * The view passes touches in view pixels together with its page-to-view matrix.
 */
public class DocViewImpl {

    public interface OnDocLabelListener {
        void onDocLabelStart();

        void onDocLabelStop();

        void onDocLabelSingleClick();

        /**
         * Whose annotations erasing may remove: a user id, or 0 for everyone's.
         */
        long getAnnoEraseUserId();
    }

    /**
     * In view pixels: a finger must travel more than this from the down point before a move
     * counts, and twice this is the erase radius.
     */
    private static final float TOUCH_SLOP = 8f;

    /**
     * Random base with the low 20 bits left for idSeq; e.g. nextInt 3 gives a base of 3145728 and
     * a first stroke id of 3145729.
     */
    private final long idBase = ((long) new Random().nextInt(Integer.MAX_VALUE)) << 20;
    private long idSeq = 0;

    private CtrlMode ctrlMode = CtrlMode.SIGHT;
    private DrawMode drawMode = DrawMode.PEN;
    private int paintColor = 0xFF000000;
    private LINE_SIZE lineSize = LINE_SIZE.M;
    private AnnoAction annoAction;
    private PduPage page;
    private OnAnnoDataListener onAnnoDataListener;
    private OnDocLabelListener onDocLabelListener;
    private final ReAndUndoAnnoImpl reAndUndo;

    /**
     * The open stroke's start step; later steps borrow its id, and it is null between gestures.
     */
    private AnnoFreepenEx stroke;
    private float downX;
    private float downY;
    private boolean moved;

    public DocViewImpl() {
        reAndUndo = new ReAndUndoAnnoImpl(this);
    }

    public void setOnAnnoDataListener(OnAnnoDataListener listener) {
        onAnnoDataListener = listener;
    }

    public void setOnDocLabelListener(OnDocLabelListener listener) {
        onDocLabelListener = listener;
    }

    public void setOnReAndUndoListener(OnReAndUndoListener listener) {
        reAndUndo.setOnReAndUndoListener(listener);
    }

    public void setAnnoAction(AnnoAction annoAction) {
        this.annoAction = annoAction;
        reAndUndo.setAnnoAction(annoAction);
    }

    public void setCtrlMode(CtrlMode ctrlMode) {
        this.ctrlMode = ctrlMode;
    }

    public CtrlMode getCtrlMode() {
        return ctrlMode;
    }

    public void setAnnoMakeType(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(LINE_SIZE size) {
        lineSize = size;
    }

    /**
     * The page now shown; a change of page resets the undo history.
     */
    public void setPage(PduPage page) {
        this.page = page;
        if (page != null) {
            reAndUndo.onSwitchDocOrPage(page.getDocId(), page.getPageId());
        }
    }

    public void undoStep() {
        reAndUndo.undoStep();
    }

    public void redoStep() {
        reAndUndo.redoStep();
    }

    public int getUndoStackSize() {
        return reAndUndo.getUndoStackSize();
    }

    public int getRedoStackSize() {
        return reAndUndo.getRedoStackSize();
    }

    private long getSelfId() {
        UserInfo self = UserManager.getIns().getMyUserInfo();
        return self == null ? 0 : self.getId();
    }

    private long eraseUserId() {
        // With no listener and no own user info this yields 0, which erasing treats as everyone's
        // annotations.
        return onDocLabelListener != null ? onDocLabelListener.getAnnoEraseUserId() : getSelfId();
    }

    /**
     * Removes the annotations the own user may erase from the shown page: all of them when the
     * erase user is 0, else only that user's.
     */
    public void eraseAll() {
        PduPage p = page;
        if (p == null || annoAction == null) {
            return;
        }
        long eraseUser = eraseUserId();
        if (eraseUser == 0) {
            // The cleaner's removedId stays 0, so the delete covers the whole page, matching the
            // local removal with id 0.
            AnnoCleaner cleaner = new AnnoCleaner();
            cleaner.setDocId(p.getDocId());
            cleaner.setPageId(p.getPageId());
            annoAction.deleteAnno(cleaner, true);
            annoAction.onDocRemoveAnno(p.getDocId(), p.getPageId(), 0);
        } else {
            // getAnnos returns a copy, so the page list may change during this loop without
            // disturbing it.
            for (AbsAnno a : p.getAnnos()) {
                if (a.getOwner() == eraseUser) {
                    annoAction.deleteAnno(a, false);
                    annoAction.onDocRemoveAnno(p.getDocId(), p.getPageId(), a.getId());
                }
            }
        }
        reAndUndo.resetStatus();
    }

    /**
     * Handles a touch in EDIT mode; false (not consumed) in SIGHT mode or without a page.
     */
    public boolean onTouchEvent(MotionEvent event, Matrix viewToPage) {
        if (ctrlMode != CtrlMode.EDIT || page == null || annoAction == null) {
            return false;
        }
        float[] pt = {event.getX(), event.getY()};
        // Annotations use page pixels, while the raw view coordinates are kept for the slop test.
        viewToPage.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (drawMode == DrawMode.PEN) {
                    // A fresh id is drawn for each start step; a stroke left open from before is
                    // simply replaced.
                    stroke = newStroke(pt, 1);
                    sendStep(stroke);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // onDocLabelStart fires once per gesture, the first time the finger leaves the
                // slop circle; e.g. a move of 5 and 5 pixels (7.07) does not count, but 6 and 6
                // (8.49) does.
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > TOUCH_SLOP) {
                    moved = true;
                    if (onDocLabelListener != null) {
                        onDocLabelListener.onDocLabelStart();
                    }
                }
                // Points inside the slop circle are not sent, so a tap yields only a start step
                // and an end step.
                if (drawMode == DrawMode.PEN && stroke != null && moved) {
                    sendStep(newStroke(pt, 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawMode == DrawMode.PEN && stroke != null) {
                    sendStep(newStroke(pt, 3));
                    if (onAnnoDataListener != null) {
                        // The listener gets the start-step object, the one later steps are joined
                        // into, not the end step.
                        onAnnoDataListener.onAnnoData(stroke, OnAnnoDataStatus.ADD);
                    }
                    stroke = null;
                } else if (drawMode == DrawMode.ERASE) {
                    // The erase radius is 16 view pixels mapped into page units; with a 2x
                    // page-to-view scale that is 8 page pixels.
                    erase(pt[0], pt[1], viewToPage.mapRadius(TOUCH_SLOP * 2));
                }
                if (onDocLabelListener != null) {
                    // A release with no move beyond the slop counts as a single tap, in either
                    // draw mode.
                    if (moved) {
                        onDocLabelListener.onDocLabelStop();
                    } else {
                        onDocLabelListener.onDocLabelSingleClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pen gesture still ends and reports the stroke, but no tap callback
                // follows.
                if (drawMode == DrawMode.PEN && stroke != null) {
                    sendStep(newStroke(pt, 3));
                    if (onAnnoDataListener != null) {
                        onAnnoDataListener.onAnnoData(stroke, OnAnnoDataStatus.ADD);
                    }
                }
                // Cleared in every mode, so a later move cannot extend a cancelled stroke.
                stroke = null;
                if (moved && onDocLabelListener != null) {
                    onDocLabelListener.onDocLabelStop();
                }
                return true;
            default:
                return true;
        }
    }

    private AnnoFreepenEx newStroke(float[] pt, int stepType) {
        AnnoFreepenEx f = new AnnoFreepenEx();
        f.setDocId(page.getDocId());
        f.setPageId(page.getPageId());
        f.setOwner(getSelfId());
        // Only the start step gets a new id; steps 2 and 3 reuse the open stroke's id so the page
        // can find it, which needs stroke to be set.
        f.setId(stepType == 1 ? idBase + (++idSeq) : stroke.getId());
        f.setColor(paintColor);
        f.setLinesize((byte) lineSize.getValue());
        // Each step carries only the current point, truncated to whole page pixels, e.g. 12.7
        // becomes 12.
        f.setPoints(Arrays.asList(new AnnoFPoint((short) pt[0], (short) pt[1])));
        f.setStepType(stepType);
        return f;
    }

    /**
     * Sends one step and shows it at once; the page joins the steps into the first one.
     */
    private void sendStep(AnnoFreepenEx step) {
        annoAction.sendAnno(step, null);
        annoAction.onDocReceiveAnno(step.getDocId(), step.getPageId(), step);
    }

    private void erase(float x, float y, float distance) {
        long eraseUser = eraseUserId();
        for (AbsAnno a : page.getAnnos()) {
            // Each release removes at most the first annotation, in page order, that is both
            // erasable and hit.
            if ((eraseUser == 0 || a.getOwner() == eraseUser) && a.hit(x, y, distance)) {
                annoAction.deleteAnno(a, false);
                annoAction.onDocRemoveAnno(a.getDocId(), a.getPageId(), a.getId());
                if (onAnnoDataListener != null) {
                    onAnnoDataListener.onAnnoData(a, OnAnnoDataStatus.DEL);
                }
                return;
            }
        }
    }
}
