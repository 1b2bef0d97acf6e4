package com.gensee.common;

import android.content.Context;

import com.gensee.heartbeat.GSHeartBeat;

/**
 * Process state of the task/heartbeat environment used by PlayerWork.
 */
public class PlayerEnv {
    public static boolean isInited = false;

    /**
     * Starts the heartbeat worker once; force starts it again even when already marked started
     * (GSHeartBeat itself keeps a single worker).
     */
    public static synchronized void startHeartBeat(boolean force, Context context) {
        if (isInited && !force) {
            return;
        }
        GSHeartBeat.startHeartBeat(context);
        isInited = true;
    }
}
