/*
 * Waits for a paid order's tickets to be allocated by polling the server: each round runs a
 * CountDown and, when it finishes, queries the payment status once. Status 4 opens the success
 * screen, status 5 swaps in the failure layout, any other status starts another round, and a
 * failed query is retried at once. From the failure layout the user either gives up or cancels the
 * order; both post an event that makes OrderPrepareActivity finish, and then this screen finishes
 * too.
 */
package com.allelix.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.api.net.ApiClient;
import com.api.net.bean.resp.bought.PaymentStatus;
import com.api.service.OrderService;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.CountDown;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class OrderTicketStatusActivity extends BaseActivity {

    private long orderId;
    private CountDown countDown;
    /**
     * Id of the latest status query, kept so onDestroy can cancel it.
     */
    private String requestId;

    public static void start(Context context, long orderId) {
        Intent intent = new Intent();
        intent.setClass(context, OrderTicketStatusActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is absent.
        orderId = getIntent().getLongExtra("ORDER_ID", 0);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startPolling();
    }

    private void startPolling() {
        // Each round gets a new CountDown, and the query waits for it to finish, so the rounds are
        // spaced by the countdown instead of firing back to back.
        countDown = new CountDown(2000, 1000);
        countDown.setListener(new CountDown.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                queryPaymentStatus();
            }
        });
        countDown.start();
    }

    private void queryPaymentStatus() {
        requestId = ApiClient.getInstance().getPayResult(context, orderId, new ApiCallback<PaymentStatus>() {
            @Override
            public void onSuccess(PaymentStatus paymentStatus) {
                handleStatus(paymentStatus);
            }

            public void handleStatus(PaymentStatus paymentStatus) {
                // 4: tickets allocated, 5: allocation failed, otherwise keep polling
                if (paymentStatus.getStatus() == 4) {
                    gotoSuccess();
                    return;
                }

                if (paymentStatus.getStatus() == 5) {
                    showFailureView();
                } else {
                    startPolling();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed query is retried at once, without the countdown delay.
                queryPaymentStatus();
            }
        });
    }

    private void showFailureView() {
        // Replaces the waiting layout, so the close icon wired in onCreate leaves the screen and
        // the failure layout's two buttons take over.
        setContentView(R.layout.subview_order_ticket_failure);

        findView(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiveUpClick();
            }
        });

        findView(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPayment();
            }
        });
    }

    private void gotoSuccess() {
        OrderTicketSuccessActivity.start(context, orderId);
        finish();
    }

    private void onGiveUpClick() {
        // OrderPrepareActivity finishes on 24577, so giving up closes the order preparation screen
        // as well.
        postEvent(new TaggedItem(24577));
        finish();
    }

    private void retryPayment() {
        showLoading();
        // Cancels the order on the server; 24578 is posted and the screen closed only on success,
        // otherwise the error is shown as a toast and the failure view stays.
        OrderService.create().cancelOrder(context, orderId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                hideLoading();
                postEvent(new TaggedItem(24578));
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                hideLoading();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling ends with the screen: the countdown and a status query still in flight.
        countDown.cancel();
        if (StringUtils.isNotEmpty(requestId)) {
            ApiClient.getInstance().cancel(requestId);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_order_ticket_waiting;
    }
}
