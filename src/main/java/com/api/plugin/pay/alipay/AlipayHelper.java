package com.api.plugin.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order string the server made with the Alipay SDK and reports the outcome on the main
 * thread.
 */
public class AlipayHelper {

    public interface OnPaymentListener {
        void onSuccess(PayResult result);

        void onFailed(PayResult result);
    }

    /**
     * The SDK call blocks until the payment ends, so it runs on its own thread.
     */
    public void pay(final Activity activity, final String orderString, final OnPaymentListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayResult(new PayTask(activity).payV2(orderString, true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(result);
                        }
                    }
                });
            }
        }).start();
    }
}
