/*
 * Passes the engine's audio events to an optional IAudioCallBack. Join, mic and level events are
 * wrapped in Runnables for postPool and check the callback when they run, while speaker open and
 * close check it before posting. The mic level carries no user id, so onRoomData stores value2 in
 * localUserId and onAudioMicLevel reports under that id, letting mic and speaker levels share
 * onAudioLevel. When the speaker becomes available the module opens it itself through the routine;
 * volume and stream-status events are only logged.
 */
package com.gensee.audio;

import android.content.Context;

import com.gensee.callback.IAudioCallBack;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.utils.RTLog;

public class AudioEventImpl extends AbsModule implements IRTEvent.IAudioEvent {
	private static final String TAG = "AudioEventImpl";

	private IAudioCallBack audioCallBack;

	public void setAudioCallBack(IAudioCallBack audioCallBack) {
		this.audioCallBack = audioCallBack;
	}

	@Override
	public void onRoomData(String dataKey, long value1, long value2) {
		// Every room-data key overwrites localUserId with value2, whatever dataKey is; mic levels
		// are reported under the last value stored here.
		localUserId = value2;
	}

	/**
	 * The callback takes the level before the user id, so the arguments are swapped here; short
	 * levels widen to int.
	 */
	private void onAudioLevel(long userId, int level) {
		if (null != audioCallBack) {
			audioCallBack.onAudioLevel(level, userId);
		}
	}

	@Override
	public void onAudioJoinConfirm(final boolean ok) {
		RTLog.d(TAG, "onAudioJoinConfirm ok = " + ok);

		postPool(new Runnable() {

			@Override
			public void run() {

				if (null != audioCallBack) {
					audioCallBack.onAudioJoinConfirm(ok);
				}
			}
		});
	}

	@Override
	public void onAudioMicAvailable(final boolean isAvailable) {
		RTLog.d(TAG, "onAudioMicAvailable isAvailable = " + isAvailable);

		postPool(new Runnable() {

			@Override
			public void run() {
				if (null != audioCallBack) {
					audioCallBack.onAudioMicAvailable(isAvailable);
				}
			}
		});

	}

	@Override
	public void onAudioMicOpened() {
		RTLog.d(TAG, "onAudioMicOpened");

		postPool(new Runnable() {

			@Override
			public void run() {

				if (null != audioCallBack) {
					audioCallBack.onAudioMicOpened();
				}
			}
		});

	}

	@Override
	public void onAudioMicClosed() {
		RTLog.d(TAG, "onAudioMicClosed ");

		postPool(new Runnable() {

			@Override
			public void run() {

				if (null != audioCallBack) {
					audioCallBack.onAudioMicClosed();
				}
			}
		});

	}

	@Override
	public void onAudioMicLevel(final short level) {
		RTLog.v(TAG, "onAudioMicLevel level = " + level);

		postPool(new Runnable() {

			@Override
			public void run() {
				// localUserId is read when the Runnable runs, not when the level arrived.
				onAudioLevel(localUserId, level);
			}
		});

	}

	@Override
	public void onAudioMicVolume(short vol) {
		RTLog.d(TAG, "onAudioMicVolume vol = " + vol);

	}

	@Override
	public void onAudioSpeakerAvailable(boolean isAvailable) {
		RTLog.d(TAG, "onAudioSpeakerAvailable isAvailable = " + isAvailable);

		IRoutine routine = getRoutine();
		if (isAvailable && null != routine) {
			// The speaker is opened as soon as it becomes available, with a null task callback;
			// only the boolean result is logged.
			boolean ret = routine.audioOpenSpeaker(null);
			RTLog.d(TAG, "onAudioSpeakerAvailable audioOpenSpeaker ret " + ret);
		}
	}

	@Override
	public void onAudioSpeakerOpened() {
		RTLog.d(TAG, "onAudioSpeakerOpened");
		if (null != audioCallBack) {
			postPool(new Runnable() {

				@Override
				public void run() {
					audioCallBack.onAudioSpeakerOpened();
				}
			});
		}
	}

	@Override
	public void onAudioSpeakerClosed() {
		RTLog.d(TAG, "onAudioSpeakerClosed");
		if (null != audioCallBack) {
			postPool(new Runnable() {

				@Override
				public void run() {
					audioCallBack.onAudioSpeakerClosed();
				}
			});
		}
	}

	/**
	 * The level-only overload is ignored; per-user levels arrive through the two-argument variant
	 * below.
	 */
	@Override
	public void onAudioSpeakerLevel(short level) {

	}

	@Override
	public void onAudioSpeakerLevel(final short level, final long userId) {
		RTLog.v(TAG, "onAudioSpeakerLevel level = " + level + " userId = " + userId);

		postPool(new Runnable() {

			@Override
			public void run() {

				onAudioLevel(userId, level);
			}
		});

	}

	@Override
	public void onAudioSpeakerVolume(short vol) {
		RTLog.d(TAG, "onAudioSpeakerVolume vol = " + vol);
	}

	@Override
	public Context onGetContext() {
		// Without a callback there is no Context and null is returned.
		return audioCallBack != null ? audioCallBack.onGetContext() : null;
	}

	@Override
	protected String onGetLogTag() {
		return TAG;
	}

	@Override
	public void onAudioStreamPlayStatus(int status) {
		RTLog.d(TAG, "OnAudioStreamPlayStatus status = " + status);
	}

}
