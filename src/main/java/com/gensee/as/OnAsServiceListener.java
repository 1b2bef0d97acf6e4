package com.gensee.as;

import android.content.Context;

/**
 * Told by AsSendService about a running screen share.
 */
public interface OnAsServiceListener {

    /**
     * The display turned; rotation is a Surface.ROTATION_* value.
     */
    void onAsRotationChanged(int rotation);

    /**
     * The user asked to stop sharing from outside the app; context is the service.
     */
    void showAsStopConfirmDialog(Context context);
}
