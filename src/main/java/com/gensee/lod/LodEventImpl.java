/*
 * Takes live-on-demand events, logs most of them, and passes each one on to the ILodCallBack set
 * through setLodCallBack. Failures are scheduled with post, while start, skip, pause, stop,
 * playing, add and remove are scheduled with postPool; both are inherited from AbsModule. The
 * callback field is read when each Runnable runs, not when the event arrives, so a callback
 * replaced or cleared in between changes where the event goes. A join confirmation is only logged.
 */
package com.gensee.lod;

import com.gensee.callback.ILodCallBack;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.LiveodItem;
import com.gensee.utils.RTLog;

public class LodEventImpl extends AbsModule implements IRTEvent.ILodEvent {
    private static final String TAG = "LodEventImpl";
    /**
     * Can be null. Every relay checks it inside its Runnable and drops the event if it is unset.
     */
    private ILodCallBack mLodCallBack;

    public void setLodCallBack(ILodCallBack callBack) {
        this.mLodCallBack = callBack;
    }

    @Override
    public void onLodJoinConfirm(boolean bRet) {
        RTLog.d(TAG, "onLodJoinConfirm ret = " + bRet);
    }

    @Override
    public void onLodFailed(final String id) {
        RTLog.d(TAG, "onLodFailed id = " + id);
        // Failures are scheduled through post, not the postPool used by every other relay here.
        post(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodFailed(id);
                }
            }
        });
    }

    @Override
    public void onLodStart(final LiveodItem liveodItem) {
        // A null item is dropped with an error log and the callback never sees it. The other item
        // events have no such check and pass null on.
        if (null == liveodItem) {
            RTLog.e(TAG, "onLodStart liveodItem is null");
            return;
        }
        RTLog.d(TAG, "onLodStart " + liveodItem);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodStart(liveodItem);
                }

            }
        });
    }

    @Override
    public void onLodSkip(final LiveodItem liveodItem) {
        RTLog.d(TAG, "onLodSkip " + liveodItem);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodSkip(liveodItem);
                }
            }
        });
    }

    @Override
    public void onLodPause(final LiveodItem liveodItem) {
        RTLog.d(TAG, "onLodPause " + liveodItem);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodPause(liveodItem);
                }
            }
        });
    }

    @Override
    public void onLodStop(final LiveodItem liveodItem) {
        RTLog.d(TAG, "onLodStop " + liveodItem);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodStop(liveodItem);
                }
            }
        });
    }

    @Override
    public void onLodPlaying(final LiveodItem liveodItem) {
        // Unlike the other item events, this one writes no debug log before it is relayed.
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodPlaying(liveodItem);
                }
            }
        });
    }

    @Override
    public void onLodResourceAdd(final LiveodItem liveodItem) {
        RTLog.d(TAG, "onLodResourceAdd " + liveodItem);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    // A resource add reaches the callback as onLodAdd, and a removal below as
                    // onLodRemove carrying only the id.
                    mLodCallBack.onLodAdd(liveodItem);
                }
            }
        });
    }

    @Override
    public void onLodResourceRemove(final String lodId) {
        RTLog.d(TAG, "onLodResourceRemove " + lodId);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (mLodCallBack != null) {
                    mLodCallBack.onLodRemove(lodId);
                }
            }
        });
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

}
