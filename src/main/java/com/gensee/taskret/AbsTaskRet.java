package com.gensee.taskret;

/**
 * Result of a routine task that hands back an object (e.g. the PduDoc of docOpen).
 */
public abstract class AbsTaskRet {
    public abstract void onTaskRet(Object objRet, String errMsg);
}
