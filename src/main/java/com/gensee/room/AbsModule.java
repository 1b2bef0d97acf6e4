/*
 * Base class for room feature modules. It delivers messages and runnables to an optional UI
 * Handler, logging a warning instead of failing when none is set. It delegates routine lookup and
 * pooled work to another IRoomFunc. It supplies do-nothing room and user callbacks and
 * false-returning audio/video queries for subclasses to override.
 */
package com.gensee.room;

import android.os.Handler;

import com.gensee.routine.IRoutine;
import com.gensee.routine.UserInfo;
import com.gensee.utils.RTLog;

/**
 * 功能模块父类
 * 
 */
public abstract class AbsModule implements IRoomFunc {

	/**
	 * Null until setHandler is called. Until then each helper below drops its message or runnable
	 * and only logs it.
	 */
	private Handler mHandler;
	/**
	 * Zero until setUserId is called. It is protected so subclasses can compare event user ids
	 * against it.
	 */
	protected long localUserId;
	/**
	 * Target of getRoutine and postPool delegation, set through setRoomFunc.
	 */
	private IRoomFunc mRoomFunc;

	/**
	 * 设置 UI 消息处理器
	 *
	 */
	public void setHandler(Handler uiHandler) {
		this.mHandler = uiHandler;
	}

	protected void sendMessage(int what, Object object) {
		if (mHandler != null) {
			// obtainMessage fills both what and obj, and the message is handled on the Handler's
			// own looper thread.
			mHandler.sendMessage(mHandler.obtainMessage(what, object));
		} else {
            RTLog.w(onGetLogTag() + " there is a msg " + what + " arived,but the ui handler is null");
		}
	}

	protected void sendMessageDelayed(int what, Object object, long delay) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(what, object), delay);
		} else {
            RTLog.w(onGetLogTag() + " there is a msg " + what + " arived,but the ui handler is null");
		}
	}

	protected void removeMessages(int what) {
		if (mHandler != null) {
			mHandler.removeMessages(what);
		} else {
            RTLog.w(onGetLogTag() + " there is a msg " + what + " arived,but the ui handler is null");
		}
	}

	protected void post(Runnable runnable) {
		if (mHandler != null) {
			mHandler.post(runnable);
		} else {
            RTLog.w(onGetLogTag() + " post faild");
		}
	}

	/**
	 * The returned tag prefixes every warning logged here, identifying which module dropped a
	 * message.
	 */
	protected abstract String onGetLogTag();

    @Override
   	public IRoutine getRoutine(){
       // Returns null while no room func is set, so callers must check the result.
       return mRoomFunc == null ? null : mRoomFunc.getRoutine();
    }
   
   	public void setRoomFunc(IRoomFunc roomFunc){
   		mRoomFunc = roomFunc;
   	}
   	
   	@Override
   	public void postPool(Runnable runnable){
   		// With no room func the runnable is dropped silently, without the log line that post
   		// writes.
   		if(mRoomFunc != null){
   			mRoomFunc.postPool(runnable);
   		}
   	}

    /**
     * These callbacks do nothing by default, and subclasses override only the events they need.
     */
    public void onRoomData(String key, long value, long userId) {

    }

    public void onUserJoin(UserInfo userInfo) {

    }

    public void onUserUpdate(UserInfo userInfo) {

    }

    public void onUserLeave(long userId) {

    }

    public void setUserId(long userId) {
        this.localUserId = userId;
    }

    /**
     * These queries report no audio/video state by default for modules that do not track it.
     */
    public boolean isOpenAV(long userId) {
        return false;
    }

    public boolean hasOpenAV() {
        return false;
    }

    public boolean isAVJoin(long userId) {
        return false;
    }

    public void release() {

    }

    public void onReconnect() {

    }

    public void onFailover(boolean isFailover, long userId) {

    }

    public void onFreezeVideo(long userId) {

    }

    public boolean isUserFreezeeVideo(long userId) {
        return false;
    }
}
