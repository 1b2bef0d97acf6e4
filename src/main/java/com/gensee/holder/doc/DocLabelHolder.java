package com.gensee.holder.doc;

import android.view.View;
import android.widget.ImageView;

import com.gensee.holder.BaseHolder;
import com.gensee.pdu.OnReAndUndoListener;
import com.gensee.view.GSDocViewGx;

/**
 * Base of the doc annotation toolbar: the doc view it draws on (the holder's value) and the undo
 * and redo buttons, which follow the view's undo and redo history.
 */
public abstract class DocLabelHolder extends BaseHolder implements OnReAndUndoListener {
    protected GSDocViewGx mGsDocViewGx;
    protected ImageView penPreStepIv;
    protected ImageView penNextStepIv;

    public DocLabelHolder(View rootView, Object docView) {
        super(rootView, docView);
    }

    /**
     * Subclasses find penPreStepIv and penNextStepIv before calling this.
     */
    @Override
    protected void initComp(Object data) {
        mGsDocViewGx = (GSDocViewGx) data;
        mGsDocViewGx.setOnReAndUndoListener(this);
    }

    /** Undo the last own annotation step. */
    protected void penPreStep() {
        mGsDocViewGx.undoStep();
    }

    /** Redo the last undone step. */
    protected void penNextStep() {
        mGsDocViewGx.redoStep();
    }

    /** After the page was cleared there is nothing to undo or redo. */
    protected void resetStatus() {
        penPreStepIv.setEnabled(false);
        penNextStepIv.setEnabled(false);
    }

    @Override
    public void onPreStepEnable(final boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                penPreStepIv.setEnabled(enable);
            }
        });
    }

    @Override
    public void onNextStepEnable(final boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                penNextStepIv.setEnabled(enable);
            }
        });
    }

    @Override
    public void onSwitchDocOrPage() {
        post(new Runnable() {
            @Override
            public void run() {
                resetStatus();
            }
        });
    }
}
