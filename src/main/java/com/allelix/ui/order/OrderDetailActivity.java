/*
 * Shows one order's details fetched by id, lets the user cancel the order or go back to paying,
 * and counts down the payment time left. onCreate reads the id from the intent and starts a
 * pull-to-refresh, whose listener fetches the order. Each non-null result goes to showDetail,
 * which fills the views, rebinds the cancel and repay buttons and replaces the countdown timer.
 * The timer sits in a field shared by showDetail and onDestroy, and when it finishes it sends the
 * same cancel request as the cancel button.
 */
package com.allelix.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;
import com.api.net.bean.resp.bought.OrderDetail;
import com.api.net.bean.resp.bought.OrderDetailTicket;
import com.api.service.OrderService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.framework.log.CountDown;
import com.framework.log.DateUtils;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.encode.CodeCreator;

/**
 * @description 订单详情
 */
public class OrderDetailActivity extends BaseActivity
{

    private LinearLayout contentLayout;
    private TextView countdownTxt;
    private SmartRefreshLayout refreshLayout;
    private CountDown countDownTimer;

    private long orderId;

    /**
     * Opens this page for one order; the id travels under the ORDER_ID extra that onCreate reads
     * back.
     */
    public static void start(Context context, long orderId)
    {
        Intent intent = new Intent();

        intent.setClass(context, OrderDetailActivity.class);
        intent.putExtra("ORDER_ID", orderId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, and that 0 is still sent to the server as the order id.
        this.orderId = getIntent().getLongExtra("ORDER_ID", 0);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                OrderDetailActivity.this.finish();
            }
        });

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setEnableHeaderTranslationContent(true);
        // Every pull, including the automatic one below, reloads the order id read above.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                loadDetail(orderId);
            }
        });
        refreshLayout.setEnableLoadMore(false);

        contentLayout = findView(R.id.contentView);

        // Starts the first load through the refresh listener, so this call has to come after
        // setOnRefreshListener.
        refreshLayout.autoRefresh();

        countdownTxt = findView(R.id.timeTickTxt);
    }

    private void loadDetail(long orderId)
    {
        OrderService.create().getOrderDetail(context, orderId, new ApiCallback<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail data)
            {
                onDetailLoaded(data);
            }

            @Override
            public void onFailed(int errorCode, String message)
            {
                showToast(message);
                // The refresh state is ended on failure too, so the user can pull again.
                refreshLayout.finishRefresh();
            }

            public void onDetailLoaded(OrderDetail data)
            {
                if (data == null) return;
                // The content becomes visible only once a detail has arrived.
                contentLayout.setVisibility(View.VISIBLE);
                showDetail(data);

                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sends the cancel request and reports the outcome only by toast; the shown detail isn't
     * reloaded afterwards.
     */
    private void cancelOrder()
    {
        OrderService.create().cancelOrder(context, orderId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data)
            {
                showToast("订单已取消");
            }

            @Override
            public void onFailed(int errorCode, String message)
            {
                showToast(message);
            }
        });
    }

    private void showDetail(final OrderDetail orderDetail)
    {
        ImageLoader.getInstance().load(context, orderDetail.getFilm().getCover(),
                                       findView(R.id.coverImg),
                                       R.mipmap.icon_default_film_cover,
                                       new CenterCrop());
        ((TextView) findView(R.id.filmTxt)).setText(orderDetail.getFilm().getName());
        ((TextView) findView(R.id.countTxt)).setText(orderDetail.getCount() + "张");
        ((TextView) findView(R.id.dateTxt)).setText(DateUtils.formatDate(orderDetail.getFilm().getStartTimestamp(),
                                                                         DateUtils.DateFormatType.ONLY_MONTH_SEC)
                                                    + " (" + orderDetail.getFilm().getVfx() + ")");
        ((TextView) findView(R.id.cinemaTxt)).setText(orderDetail.getCinema().getName());
        // Appends each ticket label plus a space, e.g. labels A1 and A2 give "A1 A2 ", shown after
        // the hall name.
        String seats = "";
        for (OrderDetailTicket seat : orderDetail.getTicketOrders())
        {
            seats += (seat.getLabel() + " ");
        }
        ((TextView) findView(R.id.ticketTxt)).setText(orderDetail.getHall().getName() + " " + seats);

        // The QR image is set only for a non-empty ticket code; otherwise the view keeps whatever
        // it showed before.
        if (StringUtils.isNotEmpty(orderDetail.getTicketCode()))
        {
            Bitmap bitmap = CodeCreator.createQRCode(orderDetail.getTicketCode(), 300, 300, null);
            ((ImageView) findView(R.id.qrCodeImg)).setImageBitmap(bitmap);
        }

        ((TextView) findView(R.id.orderNumTxt)).setText("订单号: " + orderDetail.getNumber());
        ((TextView) findView(R.id.priceTxt)).setText("总计: ¥" + (orderDetail.getRealPrice() / 100D));
        ((TextView) findView(R.id.timeTxt)).setText("下单时间: " + DateUtils.formatDate(orderDetail.getCreatedTimestamp(), DateUtils.DateFormatType.ONLY_MINUTE));

        // Stops the previous timer first, because each refresh runs showDetail again and two live
        // timers would each update the text and cancel the order when they finish.
        if (countDownTimer != null)
            countDownTimer.cancel();

        if (orderDetail.getLeftTimestamp() > 0)
        {
            // leftTimestamp is in milliseconds, as onTick divides by 1000; a zero or negative
            // value starts no timer.
            countDownTimer = new CountDown(orderDetail.getLeftTimestamp(), 1000);
            countDownTimer.setListener(new CountDown.TickListener() {
                @Override
                public void onTick(long leftTime)
                {
                    // For 125000 ms left, seconds is 125 and the text ends in 2:5, since minutes
                    // and seconds are not zero-padded.
                    long seconds = leftTime / 1000;
                    countdownTxt.setText("请尽快完成付款，支付剩余时间 " + (seconds / 60) + ':' + (seconds % 60));
                }

                @Override
                public void onFinish()
                {
                    // 支付超时后取消订单
                    cancelOrder();
                }
            });
            countDownTimer.start();
        }

        // These listeners are set on every load and replace the earlier ones.
        findView(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cancelOrder();
            }
        });

        findView(R.id.repaymentTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Moves to the payment page for the same order and closes this one.
                OrderPaymentActivity.start(context, orderId);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A closed page neither counts down nor cancels the order when the time runs out.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.subview_order_detail;
    }
}
