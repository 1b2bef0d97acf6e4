/*
 * Forwards the engine's three Q&A events to an IQACallback. Each handler logs its arguments on the
 * calling thread, then posts a Runnable through postPool, inherited from AbsModule, and that
 * Runnable calls the matching lower-case callback method. The callback is read when the Runnable
 * runs, not when the event arrives, so setQaCallBack may replace or clear it at any time. With no
 * callback, the event is only logged.
 */
package com.gensee.qa;

import com.gensee.callback.IQACallback;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.RTLog;

/**
 * Relays Q&A events to the registered callback on the room's pool, like the other modules.
 */
public class QaEventImpl extends AbsModule implements IRTEvent.IQaEvent {
    private static final String TAG = "QaEventImpl";

    private IQACallback qaCallBack;

    public void setQaCallBack(IQACallback qaCallBack) {
        this.qaCallBack = qaCallBack;
    }

    @Override
    public void onQaJoinConfirm(final int nRet) {
        // Logged before posting, so the log shows arrival order even when the pool runs the
        // delivery later.
        RTLog.d(TAG, "onQaJoinConfirm nRet = " + nRet);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (qaCallBack != null) {
                    qaCallBack.onQaJoinConfirm(nRet);
                }
            }
        });
    }

    @Override
    public void OnQaQuestion(final QaQuestion question, final int status) {
        RTLog.d(TAG, "OnQaQuestion status = " + status + " question = " + question);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (qaCallBack != null) {
                    qaCallBack.onQaQuestion(question, status);
                }
            }
        });
    }

    @Override
    public void OnQaSettingUpdate(final boolean autoDispatch, final boolean autoPublish, final boolean enable) {
        RTLog.d(TAG, "OnQaSettingUpdate autoDispatch = " + autoDispatch + " autoPublish = " + autoPublish
                + " enable = " + enable);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (qaCallBack != null) {
                    qaCallBack.onQaSettingUpdate(autoDispatch, autoPublish, enable);
                }
            }
        });
    }

    /**
     * Gives AbsModule this module's tag.
     */
    @Override
    protected String onGetLogTag() {
        return TAG;
    }
}
