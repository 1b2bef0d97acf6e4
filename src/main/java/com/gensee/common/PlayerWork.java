/*
 * Lets GSWork subclasses check the player environment's init flag and start its heartbeat.
 */
package com.gensee.common;

import android.content.Context;

import com.gensee.heartbeat.GSWork;

public class PlayerWork extends GSWork {
	protected static boolean isEnvInited() {
		return PlayerEnv.isInited;
	}
	
	protected static void startHeartbeat(boolean force, Context context) {
		PlayerEnv.startHeartBeat(force, context);
	}
}
