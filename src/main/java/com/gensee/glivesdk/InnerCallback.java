package com.gensee.glivesdk;

import android.app.Activity;
import android.content.Context;

import com.gensee.entity.PayInfo;

/**
 * Calls from the live-room part that the host app answers: the privacy pages and payment.
 */
public interface InnerCallback {

    void onPrivacyPolicyClick(Context context);

    void onServiceAgreementClick(Context context);

    /**
     * Pays with the host app's payment SDK; blocks, so it is called off the main thread. True when
     * paid.
     */
    boolean onGotoPay(Activity context, PayInfo info);
}
