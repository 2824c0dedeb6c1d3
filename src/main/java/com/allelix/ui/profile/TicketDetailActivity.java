/*
 * Shows one bought order, with its film, cinema, seats, snacks, payment and ticket QR code, plus a
 * strip of banners at the bottom. onCreate reads the order id from the intent, wires the buttons
 * and starts an automatic refresh. The refresh listener calls loadOrder, which fetches the order
 * and passes it to showOrder, then ends the refresh whether the fetch succeeds or fails. showOrder
 * fills every view from the order and greys out the QR code and texts for statuses 6 and 7, using
 * recolorBitmap. loadBanners is separate and only shows or hides the banner strip.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.bought.OrderDetail;
import com.api.net.bean.resp.bought.OrderDetailFilm;
import com.api.net.bean.resp.bought.OrderDetailTicket;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.api.service.BannerRepository;
import com.api.service.OrderService;
import com.api.service.UserSession;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.route.BannerJumper;
import com.allelix.base.BaseActivity;
import com.allelix.ui.H5WebActivity;
import com.allelix.widget.dialog.OrderGoodsDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.List;

public class TicketDetailActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private BGABanner bottomBanner;
    /**
     * Read once in onCreate and reused by every pull-to-refresh; it is 0 when the activity was
     * started without the extra.
     */
    private long orderId;

    /**
     * Puts the id under the same "ORDER_ID" key that onCreate reads back.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent();
        intent.setClass(context, TicketDetailActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_ticket_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getLongExtra("ORDER_ID", 0L);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findView(R.id.serviceTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support page is told who the signed-in user is.
                H5WebActivity.start(context, getResources().getString(R.string.mine_item_3), "http://service.example/static/imh5/index.html?loginType=4&queueName=123&userId="
                        + UserSession.getUser().getId() + "&username=" + Uri.encode(UserSession.getUser().getNick()) + "&webTitle=test123");
            }
        });

        refreshLayout = findView(R.id.refreshLayout);
        // Only pull-down refresh is used, since one order has nothing to page through.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadOrder(orderId);
            }
        });
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableRefresh(true);
        // The first fetch is not called directly; autoRefresh fires the listener above, which runs
        // loadOrder.
        refreshLayout.autoRefresh();

        // Renders a freshly built OrderDetail before the fetch returns, so the views are filled
        // through the same null-tolerant paths as real data.
        showOrder(new OrderDetail());
        loadBanners();
    }

    /**
     * Both the success and failure paths end with refreshLayout.finishRefresh(), so neither
     * outcome skips it.
     */
    private void loadOrder(long orderId) {
        OrderService.create().getOrderDetail(context, orderId, new ApiCallback<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail data) {
                onLoaded(data);
            }

            @Override
            public void onFailed(int code, String error) {
                // On failure the views keep whatever was shown before, and only the refresh state
                // is reset.
                showToast(error);
                refreshLayout.finishRefresh();
            }

            public void onLoaded(OrderDetail orderDetail) {
                showOrder(orderDetail);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * A null order is ignored, and a missing film, cinema or ticket list blanks only its own
     * views.
     */
    private void showOrder(final OrderDetail order) {
        if (order == null) {
            return;
        }

        OrderDetailFilm film = order.getFilm();
        // With no film an empty path is passed, so the default cover placeholder is shown.
        ImageLoader.getInstance().load(context, film == null ? "" : film.getCover(), (ImageView) findView(R.id.coverImg)
                , R.mipmap.icon_default_film_cover, new CenterCrop());
        ((TextView) findView(R.id.filmTxt)).setText(film == null ? "" : film.getName());
        ((TextView) findView(R.id.dateTxt)).setText(film == null ? "" : DateUtils.formatDate(film.getStartTimestamp(), DateUtils.DateFormatType.ONLY_DAY));
        ((TextView) findView(R.id.weekTxt)).setText(film == null ? "" : DateUtils.getWeekday(film.getStartTimestamp()));
        ((TextView) findView(R.id.timeTxt)).setText(film == null ? "" : DateUtils.formatDate(film.getStartTimestamp(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE));
        ((TextView) findView(R.id.cinemaTxt)).setText(order.getCinema() == null ? "" : order.getCinema().getName());
        // Labels are joined with a trailing space, e.g. labels "A1" and "A2" give "A1 A2 ".
        String ticketLabel = "";
        List<OrderDetailTicket> ticketList = order.getTicketOrders();
        if (ticketList != null) {
            for (OrderDetailTicket item : ticketList) {
                ticketLabel = ticketLabel + item.getLabel() + " ";
            }
        }
        ((TextView) findView(R.id.ticketTxt)).setText(ticketLabel);

        // Only a non-null, non-empty goods list counts, and it decides both the layout's
        // visibility and whether a click listener is attached.
        boolean hasGoods = false;
        List goodsOrders = order.getGoodsOrders();
        if (goodsOrders != null && goodsOrders.size() > 0) {
            hasGoods = true;
        }
        findView(R.id.goodsLayout).setVisibility(hasGoods ? View.VISIBLE : View.GONE);
        if (hasGoods) {
            ((TextView) findView(R.id.goodTipsTxt)).setText("含" + goodsOrders.size() + "份观影小食");
            // The listener reads the goods list and goods code from the captured order when
            // clicked, not when bound.
            findView(R.id.goodsLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderGoodsDialog dialog = new OrderGoodsDialog(context, order.getGoodsOrders(), order.getGoodsCode());
                    dialog.show();
                }
            });
        }

        ((TextView) findView(R.id.codeTxt)).setText(StringUtils.isEmpty(order.getTicketCode()) ? "" : StringUtils.formatGroupedDigits(order.getTicketCode()));
        ((TextView) findView(R.id.countTxt)).setText((ticketList == null ? 0 : ticketList.size()) + "张电影票");

        ((TextView) findView(R.id.paymentTimeTxt)).setText(order.getPayTimestamp() == 0L ? "" : DateUtils.formatDate(order.getPayTimestamp(), DateUtils.DateFormatType.ONLY_MINUTE));
        ((TextView) findView(R.id.orderNumTxt)).setText(StringUtils.isEmpty(order.getNumber()) ? "" : order.getNumber());
        ((TextView) findView(R.id.priceTxt)).setText(order.getRealPrice() / 100.0 + " 元");

        // Orders in status 6 or 7 get the tag image and a greyed-out QR code and texts
        if (order.getStatus() == 6 || order.getStatus() == 7) {
            findView(R.id.tagImg).setVisibility(View.VISIBLE);
            // The code is generated at 300 by 300 pixels in both status branches.
            int targetWidth = 300;
            int targetHeight = 300;
            if (StringUtils.isNotEmpty(order.getTicketCode())) {
                Bitmap bitmap = CodeCreator.createQRCode(order.getTicketCode(), targetWidth, targetHeight, null);
                ((ImageView) findView(R.id.qrCodeImg)).setImageBitmap(recolorBitmap(bitmap, Color.parseColor("#000000"), Color.parseColor("#8B8B8B")));
            }
            ((TextView) findView(R.id.codeTxt)).setTextColor(Color.parseColor("#8B8B8B"));
            ((TextView) findView(R.id.countTxt)).setTextColor(Color.parseColor("#8B8B8B"));
        } else {
            // If the ticket code is empty, no bitmap is set and the image view keeps what it had.
            if (StringUtils.isNotEmpty(order.getTicketCode())) {
                Bitmap bitmap = CodeCreator.createQRCode(order.getTicketCode(), 300, 300, null);
                ((ImageView) findView(R.id.qrCodeImg)).setImageBitmap(bitmap);
            }
            ((TextView) findView(R.id.codeTxt)).setTextColor(getResources().getColor(R.color.text_normal));
            ((TextView) findView(R.id.countTxt)).setTextColor(getResources().getColor(R.color.text_normal));
            // Both branches set the tag visibility and text colours, so a refresh that changes the
            // status resets the look from the last render.
            findView(R.id.tagImg).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is set before the request so the banner can bind items as soon as data arrives;
     * the argument 9 is passed through unchanged.
     */
    private void loadBanners() {
        bottomBanner = findViewById(R.id.bottomBanner);
        bottomBanner.setAdapter(new BGABanner.Adapter<ImageView, BannerItem>() {

            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable final BannerItem item, final int position) {
                // Each banner image is loaded with rounded corners and a background placeholder,
                // and a tap hands the bound item to BannerJumper.
                ImageLoader.getInstance().load(context, item.getCover(), itemView
                        , R.mipmap.icon_film_detail_background, new RoundedCorners(5));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BannerJumper.navigate(context, item);
                    }
                });
            }
        });
        BannerRepository.getInstance().refreshBanners(context, 9, new ApiCallback<List<BannerItem>>() {
            @Override
            public void onSuccess(List<BannerItem> data) {
                onLoaded(data);
            }

            @Override
            public void onFailed(int code, String error) {
            }

            public void onLoaded(List<BannerItem> data) {
                bottomBanner.setData(data, null);
                // A null or empty list hides the strip, and any other list shows it.
                if (data == null || data.size() == 0) {
                    bottomBanner.setVisibility(View.GONE);
                } else {
                    bottomBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Returns a mutable copy of the bitmap with every pixel of color oldc replaced by newc
    public static Bitmap recolorBitmap(Bitmap bitmap, int oldc, int newc) {
        // Copying leaves the caller's bitmap untouched, and the true flag makes the copy mutable,
        // which setPixel needs.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                // Pixels are compared as full ARGB ints, so only an exact match changes, e.g.
                // 0xFF000000 matches "#000000" but 0xFF000001 does not.
                if (bitmap.getPixel(w, h) == oldc) {
                    bitmap.setPixel(w, h, newc);
                }
            }
        }
        return bitmap;
    }
}
