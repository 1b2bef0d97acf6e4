package com.gensee.glive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gensee.core.RTLive;

/**
 * Phone call state receiver. The room's audio goes quiet while the phone rings or a call is on,
 * and comes back when the phone is idle again.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private RTLive onPhoneStateListener;

    public void setOnPhoneStateListener(RTLive listener) {
        this.onPhoneStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onPhoneStateListener == null || intent == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onPhoneStateListener.onPhoneStateChanged(true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            onPhoneStateListener.onPhoneStateChanged(false);
        }
    }
}
