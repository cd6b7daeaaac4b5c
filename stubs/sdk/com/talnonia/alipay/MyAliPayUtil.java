/*
 * Stand-in for com.talnonia.alipay.MyAliPayUtil, the app's wrapper of the Alipay billing service,
 * which is not rebuilt here. It answers unpaid (chargeFail) unless a test's own call to
 * answerPaidOnce() has set it to answer paid (chargeSucc) for the next payment only.
 */
package com.talnonia.alipay;

import android.app.Activity;

public class MyAliPayUtil {

    public interface MyAliPayListener {
        void chargeSucc(String succ, String orderNo);

        void chargeFail(String fail);

        void chargeConfirem(String confirm);
    }

    private static boolean paidOnce;
    private static int orders;

    /** For tests only: the next pay() answers paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    public MyAliPayUtil(Activity activity, String subject, String body, String price) {
    }

    public void pay(MyAliPayListener listener) {
        boolean paid;
        String orderNo;
        synchronized (MyAliPayUtil.class) {
            paid = paidOnce;
            paidOnce = false;
            orderNo = String.valueOf(100000000000000L + (++orders));
        }
        if (paid) {
            listener.chargeSucc("支付成功", orderNo);
        } else {
            listener.chargeFail("支付失败");
        }
    }
}
