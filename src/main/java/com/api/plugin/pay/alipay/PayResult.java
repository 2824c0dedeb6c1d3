package com.api.plugin.pay.alipay;

import java.util.Map;

/**
 * The result map the Alipay SDK returns. Only resultStatus "9000" means paid; any other, e.g.
 * "6001" (cancelled by the user) or "8000" (still processing), leaves the order unpaid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }
}
