package com.gensee.pdu;

/**
 * State of the annotation undo and redo buttons.
 */
public interface OnReAndUndoListener {
    void onPreStepEnable(boolean enable);

    void onNextStepEnable(boolean enable);

    void onSwitchDocOrPage();
}
