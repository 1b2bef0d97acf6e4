package com.gensee.holder.reward;

import java.util.Map;

/**
 * Result of an Alipay payV2 call: resultStatus "9000" is paid, "8000" is still being processed.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
