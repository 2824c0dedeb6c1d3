/*
 * Shows the outcome of a finished ticket order. It reads the order id from the launching intent,
 * fetches the order detail through OrderService and fills in the price, film, cinema, show time,
 * ticket code, QR image and seat list. The pull-to-refresh layout drives loading: once
 * automatically after a short delay, then on each pull. showDetail stops the refresh and reveals
 * the content, which starts hidden. A failed load only shows a toast and stops the refresh, so the
 * content stays hidden until a load succeeds.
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

import com.api.net.bean.resp.bought.OrderDetail;
import com.api.net.bean.resp.bought.OrderDetailTicket;
import com.api.service.OrderService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.eventbus.TaggedItem;
import com.framework.log.DateUtils;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.encode.CodeCreator;
import app.image.loader.core.ImageLoader;

public class OrderTicketSuccessActivity extends BaseActivity {
    private TextView priceText;
    private TextView orderNoText;
    private ImageView coverImage;
    private TextView filmText;
    private TextView cinemaText;
    private TextView dateText;
    private TextView timeText;
    private TextView codeText;
    private TextView weekText;
    private TextView countText;
    private TextView ticketText;
    private LinearLayout contentLayout;
    private SmartRefreshLayout refreshLayout;

    /**
     * Read from the "ORDER_ID" extra; it is 0 when the extra is absent, and that value is still
     * sent to the service.
     */
    private long orderId;

    /**
     * The extra key written here must match the one onCreate reads.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent();
        intent.setClass(context, OrderTicketSuccessActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getLongExtra("ORDER_ID", 0);

        priceText = findView(R.id.priceTxt);
        orderNoText = findView(R.id.orderNoTxt);
        coverImage = findView(R.id.coverImg);
        filmText = findView(R.id.filmTxt);
        cinemaText = findView(R.id.cinemaTxt);
        dateText = findView(R.id.dateTxt);
        codeText = findView(R.id.codeTxt);
        weekText = findView(R.id.weekTxt);
        timeText = findView(R.id.timeTxt);
        ticketText = findView(R.id.ticketTxt);
        countText = findView(R.id.countTxt);

        contentLayout = findView(R.id.contentLayout);
        // INVISIBLE rather than GONE, so the layout keeps its space while empty; showDetail makes
        // it visible after the first successful load.
        contentLayout.setVisibility(View.INVISIBLE);
        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadOrderDetail();
            }
        });
        // Starts the refresh after 500 ms, which calls the listener above and so makes the first
        // loadOrderDetail call.
        refreshLayout.autoRefresh(500);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // announce the finished ticket order to subscribers
        postEvent(new TaggedItem(24577));
    }

    private void loadOrderDetail() {
        // The callback is asynchronous; onSuccess casts the result to OrderDetail, so the service
        // must deliver that type.
        OrderService.create().getOrderDetail(context, orderId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                showDetail((OrderDetail) result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                showToast(msg);
                // The activity may already be closing when the callback arrives, so the refresh is
                // stopped only while it is still alive.
                if (!isFinishing()) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Returns early if the activity is finishing, so a late response cannot touch views of a
     * closing screen.
     */
    public void showDetail(OrderDetail detail) {
        if (isFinishing()) {
            return;
        }
        // amount * 100.0 / 10000 equals amount / 100 as a double: 2550 prints "¥25.5", and 2500
        // prints "¥25.0" because Java prints whole doubles with a trailing .0.
        priceText.setText("¥" + detail.getAmount() * 100.0 / 10000);
        orderNoText.setText("订单编号: " + detail.getNumber());
        filmText.setText(detail.getFilm().getName());
        cinemaText.setText(detail.getCinema().getName());
        ImageLoader.getInstance().loadImage(context, detail.getFilm().getCover(), coverImage, R.mipmap.icon_default_film_cover, new CenterCrop());
        // Date, weekday and time all come from the same start timestamp, so they describe one
        // show.
        dateText.setText(DateUtils.formatDate(detail.getFilm().getStartTimestamp(), DateUtils.DateFormatType.ONLY_DAY));
        weekText.setText(DateUtils.getWeekday(detail.getFilm().getStartTimestamp()));
        timeText.setText(DateUtils.formatDate(detail.getFilm().getStartTimestamp(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE));
        codeText.setText(StringUtils.formatGroupedDigits(detail.getTicketCode()));
        // The code text above is set even when the code is empty, but the QR image is built only
        // for a non-empty code; otherwise qrCodeImg keeps what the layout gives it.
        if (StringUtils.isNotEmpty(detail.getTicketCode())) {
            Bitmap qrcodeBitmap = CodeCreator.createQRCode(detail.getTicketCode(), 300, 300, null);
            ImageView qrCodeImage = findView(R.id.qrCodeImg);
            qrCodeImage.setImageBitmap(qrcodeBitmap);
        }

        // The count comes from the order itself and is not checked against the number of seats
        // listed below.
        countText.setText(detail.getCount() + "张电影票");
        String tickets = "";
        // Each ticket adds row, "排", column, "座" and a space, so the text ends with a space. An
        // empty list gives an empty string.
        for (OrderDetailTicket info : detail.getTicketOrders()) {
            tickets += info.getSeatRow() + "排" + info.getSeatCol() + "座 ";
        }
        ticketText.setText(tickets);

        // Reveal the content and stop the refresh only after every field is filled.
        contentLayout.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_order_ticket_success;
    }

}
