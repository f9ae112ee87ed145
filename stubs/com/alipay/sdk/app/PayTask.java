/*
 * Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so every payment
 * answers unpaid. Only a test's own call to answerPaid(true) makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean paid = false;

    /** For tests only: make the next payments answer paid (true) or unpaid (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /**
     * The activity is ignored here, whereas the real Alipay PayTask uses it to open Alipay's
     * payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** Pays the order string; the paid answer carries the order's out_trade_no back. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if(!paid) {
            result.put("resultStatus", "4000");
            result.put("memo", "no Alipay here");
            return result;
        }
        String tradeNo = "";
        for(String pair : orderInfo.split("&")) {
            if(pair.startsWith("out_trade_no="))
                tradeNo = pair.substring("out_trade_no=".length());
        }
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + tradeNo + "\"}}");
        return result;
    }
}
