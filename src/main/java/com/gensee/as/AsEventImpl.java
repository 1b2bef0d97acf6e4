/*
 * Receives screen-share events from the engine, records whether a share is running and who owns
 * it, and forwards each event to an optional IAsCallBack. Begin, end and frame events are wrapped
 * in Runnables and handed to postPool, while the join confirmation calls the callback directly.
 * The recorded owner lets isSelfAsPlaying compare it with the local user, and pushAsData sends the
 * local share's frames back through the routine.
 */
package com.gensee.as;

import com.gensee.callback.IAsCallBack;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.RTLog;

public class AsEventImpl extends AbsModule implements IRTEvent.IAsEvent {

	private final static String TAG = AsEventImpl.class.getSimpleName();
	private IAsCallBack asCallBack;
	private boolean isAsPlaying = false;
	/**
	 * Set by onAsBegin and not cleared by onAsEnd, so it keeps the last owner; isSelfAsPlaying
	 * only uses it while isAsPlaying is true.
	 */
	private long asOwner = 0;

	public void setAsCallBack(IAsCallBack asCallBack) {
		this.asCallBack = asCallBack;
	}

	@Override
	public void onAsJoinConfirm(boolean bRet) {
		RTLog.i(TAG, "onAsJoinConfirm bRet " + bRet);
		if (asCallBack != null) {
			asCallBack.onAsJoinConfirm(bRet);
		}
	}

	@Override
	public void onAsBegin(final long owner) {
		RTLog.i(TAG, "onAsBegin owner " + owner);
		isAsPlaying = true;
		asOwner = owner;
		// The callback is checked when the event arrives, but the Runnable reads the field again
		// when it runs.
		if (asCallBack != null) {
			postPool(new Runnable() {

				@Override
				public void run() {
					asCallBack.onAsBegin(owner);
				}
			});
		}
	}

	@Override
	public void onAsEnd() {
		RTLog.i(TAG, "onAsEnd ");
		isAsPlaying = false;
		if (asCallBack != null) {
			postPool(new Runnable() {

				@Override
				public void run() {
					asCallBack.onAsEnd();
				}
			});
		}
	}

	@Override
	public void onAsData(final byte[] data, final int width, final int height) {
		if (asCallBack != null) {

			postPool(new Runnable() {

				@Override
				public void run() {
					asCallBack.onAsData(data, width, height);
				}
			});

		}
	}

	@Override
	protected String onGetLogTag() {
		return TAG;
	}

	@Override
	public boolean isAsPlaying() {
		return isAsPlaying;
	}

	@Override
	public boolean isSelfAsPlaying() {
		UserInfo self = UserManager.getIns().getMyUserInfo();
		// All three must hold: a share running, a known local user, and that user's id equal to
		// the owner from onAsBegin; with no local user yet this is false.
		return isAsPlaying && self != null && self.getId() == asOwner;
	}

	/**
	 * Sends one encoded screen frame of the own share; false when there is no routine or the task
	 * was not accepted.
	 */
	public boolean pushAsData(byte[] data, int fps, int format, int width, int height, OnTaskRet taskRet) {
		IRoutine routine = getRoutine();
		return routine != null && routine.asPushData(data, fps, format, width, height, taskRet);
	}
}
