package com.gensee.glive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Phone call state receiver. The room's audio listens here to go quiet during a call and come
 * back after it.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private OnPhoneStateListener onPhoneStateListener;

    public interface OnPhoneStateListener {
        /**
         * @param state TelephonyManager.CALL_STATE_IDLE, CALL_STATE_RINGING or CALL_STATE_OFFHOOK
         */
        void onCallStateChanged(int state);
    }

    public void setOnPhoneStateListener(OnPhoneStateListener listener) {
        this.onPhoneStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onPhoneStateListener == null || intent == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            onPhoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onPhoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            onPhoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE);
        }
    }
}
