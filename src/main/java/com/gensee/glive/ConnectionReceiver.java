/*
 * Turns connectivity broadcasts into one of five network class codes and passes the code to a
 * listener. onReceive uses the listener set through setOnNetSwitchListener, or else the receiving
 * Context when that Context implements OnNetSwitchListener; with neither, the broadcast is
 * dropped. getNetType is static, so callers can also read the current class without a broadcast.
 */
package com.gensee.glive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network change receiver. Network types: 1 2G, 2 3G, 3 4G (and newer mobile), 4 Wi-Fi or
 * ethernet, 5 no network.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private OnNetSwitchListener onNetSwitchListener;

    public interface OnNetSwitchListener {
        void onSwitchMobile(int netType);
    }

    public void setOnNetSwitchListener(OnNetSwitchListener listener) {
        this.onNetSwitchListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is read once into a local, so the same listener is both checked and called.
        OnNetSwitchListener listener = onNetSwitchListener;
        if (listener == null && context instanceof OnNetSwitchListener) {
            listener = (OnNetSwitchListener) context;
        }
        if (listener != null) {
            listener.onSwitchMobile(getNetType(context));
        }
    }

    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // give 5.
        if (info == null || !info.isConnected()) {
            return 5;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return 4;
        }
        // Every connected type other than Wi-Fi and ethernet reaches this switch. Listed subtypes
        // give 1 or 2, and any subtype not listed gives 3, including LTE and NETWORK_TYPE_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            default:
                return 3;
        }
    }
}
