// Stand-in for the Alipay SDK's PayTask (billing is not rebuilt): every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's status for a payment the user did not complete. */
    private static final String STATUS_CANCELED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers the order as not paid, as Alipay does when the payment is cancelled.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELED);
        result.put("memo", "payment not completed");
        result.put("result", "");
        return result;
    }
}
