package com.gensee.glivesdk;

import android.content.Context;

/**
 * Callbacks from the live-room part to the host app.
 */
public interface GSLiveCallback {

    /**
     * The user left the live part; the host app shows its own start screen.
     */
    void onExit(Context context);
}
