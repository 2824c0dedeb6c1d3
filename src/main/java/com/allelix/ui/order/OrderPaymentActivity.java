/*
 * Lets the user pick a payment method for an existing order and pay for it. onCreate reads the
 * order id, then loadOrder fetches the order, shows its price, number and the user's balance, and
 * chains into loadPaymentMethods. showPaymentItems then splits the returned items into the balance
 * header row (id 0) and the list rows. The field paymentMethod holds the current choice, and the
 * pay button passes it to submitPayment, which either opens a card page or requests prepay
 * parameters and hands them to Alipay, WeChat or UnionPay. Results come back through the Alipay
 * listener, onActivityResult and EventBus events, and a success leads to the ticket status page.
 */
package com.allelix.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.res.OrderGoods;
import com.api.net.bean.res.OrderSeats;
import com.api.net.bean.res.OrderSubmit;
import com.api.net.bean.resp.bought.OrderDetail;
import com.api.net.bean.resp.bought.OrderDetailGoods;
import com.api.net.bean.resp.bought.OrderDetailTicket;
import com.api.net.bean.resp.bought.PaymentItem;
import com.api.net.bean.resp.bought.PaymentParams;
import com.api.plugin.pay.alipay.AlipayHelper;
import com.api.plugin.pay.alipay.PayResult;
import com.api.plugin.pay.uppay.RSAUtil;
import com.api.plugin.pay.wechat.WxApiHelper;
import com.api.service.AppConfigRepository;
import com.api.service.OrderService;
import com.api.service.UserSession;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.unionpay.UPPayAssistEx;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Set once the detail loads; submitPayment, buildSubmit and goToTicketStatus dereference it,
     * so they assume the load has finished.
     */
    private OrderDetail orderDetail;

    private LinearLayout contentLayout;
    private LinearLayout balanceLayout;

    private TextView priceTxt;
    private TextView orderNoTxt;
    private TextView balanceTxt;
    private SwipeRecyclerView listView;
    private ImageView balanceImg;

    private Drawable selectDrawable;
    private Drawable unselectDrawable;

    /**
     * Starts as balance; showPaymentItems and the user's clicks overwrite it, and its ordinal is
     * sent as the payment id.
     */
    private PaymentMethod paymentMethod = PaymentMethod.PAYMENT_BALANCE;
    private PaymentAdapter adapter = new PaymentAdapter();
    /**
     * Holds the list rows only; the id 0 balance item is kept out of it and shown in the header
     * instead.
     */
    private List<PaymentItem> paymentItems = new ArrayList<>();

    private long orderId;
    private AlipayHelper alipayHelper = new AlipayHelper();

    /**
     * Indexed by list position, not item id, so icons match only while the server returns the
     * non-balance items in this order; grayIconResIds pairs with it slot for slot.
     */
    public int[] iconResIds = {R.mipmap.icon_payment_alipay,
            R.mipmap.icon_payment_wechat,
            R.mipmap.icon_payment_quick,
            R.mipmap.icon_payment_cinem_card,
            R.mipmap.icon_payment_cinem_card};

    public int[] grayIconResIds = {R.mipmap.icon_payment_alipay_gray,
            R.mipmap.icon_payment_wechat_gray,
            R.mipmap.icon_payment_quick,
            R.mipmap.icon_payment_cinema_card_gray,
            R.mipmap.icon_payment_cinema_card_gray};

    /**
     * Ordinals 0 to 5 line up with the item ids used in onItemSelected and are sent as paymentId,
     * so reordering the constants changes both the request and the mapping.
     */
    public static enum PaymentMethod
    {
        PAYMENT_BALANCE, // 余额支付
        PAYMENT_ALIPAY,  // 支付宝
        PAYMENT_WECHAT, // 微信
        PAYMENT_UNION, // 银联
        PAYMENT_CARD, // 影院卡
        PAYMENT_BOC;   // 中银支付
    }

    public static void start(Context context, long orderId)
    {
        Intent intent = new Intent();

        intent.setClass(context, OrderPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Defaults to 0 if the extra is missing.
        this.orderId = getIntent().getLongExtra("ORDER_ID", 0);

        // Loaded before initViews, which gives the balance header its unselected icon.
        selectDrawable = getResources().getDrawable(R.mipmap.icon_select);
        unselectDrawable = getResources().getDrawable(R.mipmap.icon_unselect);

        initViews();
        // loadOrder runs after initViews because its callbacks fill views found there.
        loadOrder();

        // Registered here and unregistered in onDestroy, so onEvent only receives events while
        // this page exists.
        registerEventBus();
    }

    private void initViews()
    {
        findView(R.id.closeImg).setOnClickListener(this);
        findView(R.id.paymentBtn).setOnClickListener(this);

        contentLayout = findView(R.id.contentLayout);
        priceTxt = findView(R.id.priceTxt);
        orderNoTxt = findView(R.id.orderNoTxt);

        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));

        View view = LayoutInflater.from(context).inflate(R.layout.view_payment_header, listView, false);

        balanceImg = view.findViewById(R.id.balanceImg);
        balanceImg.setImageDrawable(unselectDrawable);

        balanceTxt = view.findViewById(R.id.balanceTxt);
        balanceLayout = view.findViewById(R.id.balanceLayout);

        listView.addHeaderView(view);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Delivered on the main thread, so the handlers may touch views and start activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem ev)
    {
        // Two event types close the page, one is ignored, and 28688 carries an Integer result code
        // where 0 means success.
        if (ev.getType() == 24577)
        {
            finish();
        }
        else if (ev.getType() == 24578)
        {
            finish();
        }
        else if (ev.getType() == 28675)
        {
            // 不处理
        }
        else if (ev.getType() == 28688)
        {
            // The cast assumes this event's data is a non-null Integer.
            Integer code = (Integer) ev.getData();

            if (code.intValue() == 0)
            {
                showToast("支付成功");
                goToTicketStatus();
            }
            else
            {
                showToast("支付失败");
            }
        }
    }

    private void loadOrder()
    {
        // The loading view stays up until the payment list returns or a request fails.
        showLoading();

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
                hideLoading();
            }

            public void onDetailLoaded(OrderDetail data)
            {
                if (data == null)
                {
                    showToast("获取订单失败,请重新打开页面");
                    return;
                }
                // Stored before anything is shown, since hasCardNumber and hasCoupon read the
                // field while the payment list is built.
                orderDetail = data;
                showOrderInfo(orderDetail);
                // The payment list is fetched only after the order, because which item is
                // preselected depends on the order's card number and coupon.
                loadPaymentMethods();
            }
        });
    }

    private void loadPaymentMethods()
    {
        AppConfigRepository.getInstance().getPaymentList(context, new ApiCallback<List<PaymentItem>>() {
            @Override
            public void onSuccess(List<PaymentItem> data)
            {
                onListLoaded(data);
            }

            @Override
            public void onFailed(int errorCode, String message)
            {
                showToast(message);
                hideLoading();
            }

            public void onListLoaded(List<PaymentItem> items)
            {
                // Loading is hidden before the null check, so an empty response still clears it.
                hideLoading();
                if (items == null)
                {
                    return;
                }
                showPaymentItems(items);
            }
        });
    }

    private void showPaymentItems(List<PaymentItem> items)
    {
        if (items == null) return;

        // After this loop, only the id 4 item on an order with a coupon keeps status 2. Every
        // other item ends at status 1. Only id 3 ends selected on an order with a card number,
        // else only id 0, and paymentMethod is the selected one.
        for (PaymentItem pi : items)
        {
            // Example: an order with both a card number and a coupon gets id 3 selected as
            // UnionPay, id 4 disabled, and id 0 unselected, because the balance branch requires no
            // card number.
            if (hasCardNumber() && pi.getId() == 3)
            {
                pi.setSelect(true);
                pi.setStatus(1);
                paymentMethod = PaymentMethod.PAYMENT_UNION;
            }
            else
            {
                pi.setStatus(2);
                pi.setSelect(false);
            }

            if (hasCoupon() && pi.getId() == 4)
            {
                pi.setStatus(2);
                pi.setSelect(false);
                continue;
            }
            else if (pi.getId() == 0 && !hasCardNumber())
            {
                pi.setSelect(true);
                paymentMethod = PaymentMethod.PAYMENT_BALANCE;
            }

            pi.setStatus(1);

        }

        // Second pass: id 0 drives the balance header's visibility and click listener, and every
        // other item is appended to paymentItems in server order; loadOrder runs only from
        // onCreate, so this appending happens once per page.
        for (PaymentItem pi : items)
        {
            if (pi.getId() == 0)
            {
                // After the first loop id 0 always ends with status 1, so the header is shown and
                // clickable.
                if (pi.getStatus() != 2)
                {
                    balanceLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    balanceLayout.setVisibility(View.GONE);
                }
                if (pi.getStatus() == 1)
                {
                    balanceLayout.setOnClickListener(this);
                }
                else
                {
                    balanceLayout.setOnClickListener(null);
                }
            }
            else
            {
                paymentItems.add(pi);
            }
        }

        // Applies the chosen method to the header icon and redraws the rows.
        updateSelection(paymentMethod);
    }

    private boolean hasCardNumber()
    {
        // Both checks return false while the detail is still null.
        return orderDetail != null && StringUtils.isNotEmpty(orderDetail.getCardNumber());
    }

    private boolean hasCoupon()
    {
        return orderDetail != null && orderDetail.getCouponId() > 0;
    }

    private void showOrderInfo(OrderDetail orderDetail)
    {
        contentLayout.setVisibility(View.VISIBLE);

        // Prices and balance are in cents: 3850 shows as ¥38.5 and 4000 as ¥40.0.
        priceTxt.setText("¥" + (orderDetail.getRealPrice() / 100D));
        orderNoTxt.setText("订单编号: " + orderDetail.getNumber());
        // Assumes UserSession has a user, since getUser() is dereferenced directly.
        balanceTxt.setText("账户余额: ￥" + (UserSession.getUser().getBalance() / 100D));
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.closeImg:
            {
                finish();

                break;
            }
            case R.id.paymentBtn:
            {
                submitPayment(paymentMethod);

                break;
            }
            case R.id.balanceLayout:
            {
                // Picking the header makes balance current; updateSelection then clears every list
                // row's flag.
                this.paymentMethod = PaymentMethod.PAYMENT_BALANCE;
                updateSelection(paymentMethod);

                break;
            }
        }
    }

    /**
     * Holds the four views of a row so binding doesn't look them up again.
     */
    public static class PaymentHolder extends RecyclerView.ViewHolder
    {

        private ImageView iconImg;
        private TextView nameTxt;
        private TextView tipsTxt;
        private ImageView selectImg;

        public PaymentHolder(@NonNull View itemView)
        {
            super(itemView);

            this.iconImg = itemView.findViewById(R.id.iconImg);
            this.nameTxt = itemView.findViewById(R.id.nameTxt);
            this.tipsTxt = itemView.findViewById(R.id.tipsTxt);
            this.selectImg = itemView.findViewById(R.id.selectImg);
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's paymentItems, paymentMethod and
     * drawables directly.
     */
    public class PaymentAdapter extends RecyclerView.Adapter
    {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((PaymentHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        @NonNull
        public PaymentHolder createHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_payment, parent, false);

            return new PaymentHolder(itemView);
        }

        public void bindHolder(@NonNull PaymentHolder holder, int position)
        {
            final PaymentItem item = paymentItems.get(position);

            // Any status other than 1 counts as disabled: gray icon and text and no click
            // listener, so the row can't be chosen.
            boolean disable = item.getStatus() != 1;

            holder.iconImg.setImageDrawable(getResources().getDrawable(disable ? grayIconResIds[position] : iconResIds[position]));
            holder.nameTxt.setText(item.getName());
            holder.nameTxt.setTextColor(getResources().getColor(disable ? R.color.text_gray : R.color.text_normal));
            // The tips line appears only on the id 4 row.
            holder.tipsTxt.setVisibility(item.getId() == 4 ? View.VISIBLE : View.GONE);

            holder.selectImg.setImageDrawable(item.isSelect() ? selectDrawable : unselectDrawable);

            if (disable)
            {
                holder.itemView.setOnClickListener(null);
            }
            else
            {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onItemSelected(item);
                    }
                });
            }
        }

        public void onItemSelected(PaymentItem item)
        {
            // Ids outside 1 to 5 leave paymentMethod as it was, though the selection flags below
            // still move to the tapped item.
            if (item.getId() == 1)
            {
                paymentMethod = PaymentMethod.PAYMENT_ALIPAY;
            }
            else if (item.getId() == 2)
            {
                paymentMethod = PaymentMethod.PAYMENT_WECHAT;
            }
            else if (item.getId() == 3)
            {
                paymentMethod = PaymentMethod.PAYMENT_UNION;
            }
            else if (item.getId() == 4)
            {
                paymentMethod = PaymentMethod.PAYMENT_CARD;
            }
            else if (item.getId() == 5)
            {
                paymentMethod = PaymentMethod.PAYMENT_BOC;
            }

            // Rows with the tapped id become selected and all others are cleared; updateSelection
            // then resets the header icon.
            for (PaymentItem pi : paymentItems)
            {
                if (item.getId() == pi.getId())
                    pi.setSelect(true);
                else
                    pi.setSelect(false);
            }

            updateSelection(paymentMethod);
        }

        @Override
        public int getItemCount()
        {
            return paymentItems == null ? 0 : paymentItems.size();
        }
    }

    private void submitPayment(final PaymentMethod method)
    {
        // Card payment skips prepay here: an order with a member card id goes to the card page,
        // any other to the card list, both with the full detail.
        if (method == PaymentMethod.PAYMENT_CARD)
        {
            if (orderDetail.getMemberCardId() > 0)
            {
                OrderPaymentCardActivity.start(context, orderDetail);
            }
            else
            {
                OrderPaymentCardListActivity.start(context, orderDetail);
            }

            return;
        }

        // Balance sufficiency is checked here before any request, by comparing the real price with
        // the user's balance. Other methods leave the amount to the server.
        if (paymentMethod == PaymentMethod.PAYMENT_BALANCE &&
                orderDetail.getRealPrice() > UserSession.getUser().getBalance())
        {
            showToast("账户余额不足");
            return;
        }

        // Built before showLoading so the failure callback can reuse the order id and card number
        // it copied.
        final OrderSubmit submit = buildSubmit();

        showLoading();

        Logger.debug("发起支付 ==> " + JsonUtils.toJson(submit));
        ApiClient.getInstance().prepayOrder(context, submit, new ApiCallback<PaymentParams>() {
            @Override
            public void onSuccess(PaymentParams data)
            {
                onPrepaid(data);
            }

            @Override
            public void onFailed(int errorCode, String message)
            {
                hideLoading();

                // A failed prepay request opens the failure page with the order id, the method
                // ordinal and the card number instead of showing a toast.
                OrderPaymentFailureActivity
                        .start(context,
                               submit.getOrderId(),
                               paymentMethod.ordinal(),
                               submit.getCardNumber());
            }

            public void onPrepaid(PaymentParams params)
            {
                hideLoading();

                // Only Alipay, WeChat and UnionPay with isNeedPay open an external payment;
                // balance, BOC, or a prepay that needs no further payment go straight to the
                // ticket status page.
                if (params.isNeedPay() &&
                        (method == PaymentMethod.PAYMENT_ALIPAY ||
                                method == PaymentMethod.PAYMENT_WECHAT ||
                                method == PaymentMethod.PAYMENT_UNION))
                {
                    startPayment(method, params);
                }
                else
                {
                    goToTicketStatus();
                }
            }
        });
    }

    private OrderSubmit buildSubmit()
    {
        OrderSubmit submit = new OrderSubmit();

        // A null order list is sent as an empty one.
        List<OrderSeats> seats = new ArrayList<>();
        if (orderDetail.getTicketOrders() != null)
        {
            for (OrderDetailTicket ticket : orderDetail.getTicketOrders())
            {
                OrderSeats seat = new OrderSeats();
                seat.setId(ticket.getSeatId());
                seat.setCouponId(ticket.getCouponId());
                seats.add(seat);
            }
        }

        List<OrderGoods> goods = new ArrayList<>();
        if (orderDetail.getGoodsOrders() != null)
        {
            for (OrderDetailGoods go : orderDetail.getGoodsOrders())
            {
                OrderGoods g = new OrderGoods();
                g.setId(go.getCinemaGoodsId());
                g.setCount(go.getCount());

                goods.add(g);
            }
        }

        submit.setSeats(seats);
        submit.setGoods(goods);
        submit.setGoodsCouponId(orderDetail.getGoodsCouponId());
        submit.setCouponId(orderDetail.getCouponId());
        // Zero or negative activity ids are sent as 0.
        submit.setActivityId(orderDetail.getActivityId() > 0 ? orderDetail.getActivityId() : 0);
        submit.setOrderId(orderDetail.getId());
        // paymentId is the enum ordinal, e.g. PAYMENT_UNION sends 3.
        submit.setPaymentId(paymentMethod.ordinal());
        submit.setCardNumber(orderDetail.getCardNumber());

        Logger.debug("发起支付 ==> " + JsonUtils.toJson(submit));
        return submit;
    }

    private void startPayment(PaymentMethod method, PaymentParams params)
    {
        if (method == PaymentMethod.PAYMENT_ALIPAY)
        {
            // Alipay reports back through this listener; success opens the ticket status page and
            // failure only shows a toast.
            alipayHelper.pay(this, params.getAlipayApp().getOrderString(), new AlipayHelper.OnPaymentListener() {
                @Override
                public void onSuccess(PayResult result)
                {
                    goToTicketStatus();
                }

                @Override
                public void onFailed(PayResult result)
                {
                    showToast("支付失败");
                }
            });
        }
        else if (method == PaymentMethod.PAYMENT_WECHAT)
        {
            // The API is set up with the app id from the prepay response before the request is
            // sent; no result is handled in this method.
            WxApiHelper.initApi(context, params.getWechatApp().getAppId());
            WxApiHelper.sendReq(params.getWechatApp());
        }
        else if (method == PaymentMethod.PAYMENT_UNION)
        {
            // UnionPay is started with the transaction number from the prepay response; its result
            // is read in onActivityResult.
            UPPayAssistEx.startPay(this, null, null, params.getUnionPay().getTn(), "00");
        }
        else if (method == PaymentMethod.PAYMENT_CARD)
        {
            // 影院卡支付不在此处处理
        }
        else
        {
            goToTicketStatus();
        }
    }

    private void goToTicketStatus()
    {
        OrderTicketStatusActivity.start(context, orderDetail.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any returned intent is handled as a payment result regardless of request and result
        // codes; a null intent is ignored.
        if (data == null)
        {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String payResult = data.getExtras().getString("pay_result");
        // A success with result_data counts only if RSAUtil verifies the signature over the data
        // field, and malformed JSON counts as failure; a success without result_data goes straight
        // to the ticket status page.
        if (payResult.equalsIgnoreCase("success"))
        {
            if (data.hasExtra("result_data"))
            {
                String result = data.getExtras().getString("result_data");
                try
                {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean verified = RSAUtil.verify(dataOrg, sign, "00");
                    if (verified)
                    {
                        showToast("支付成功");
                        goToTicketStatus();
                        return;
                    }
                    showToast("支付失败");
                    return;
                }
                catch (JSONException e)
                {
                    showToast("支付失败");
                    return;
                }
            }
            msg = "支付成功";
            goToTicketStatus();
        }
        else if (payResult.equalsIgnoreCase("fail"))
        {
            msg = "支付失败！";
        }
        else if (payResult.equalsIgnoreCase("cancel"))
        {
            msg = "取消支付";
        }
        showToast(msg);
    }

    private void updateSelection(PaymentMethod method)
    {
        // The header icon is reset first so it shows selected only for balance; for other methods
        // the caller has already set the list flags.
        balanceImg.setImageDrawable(unselectDrawable);

        if (method == PaymentMethod.PAYMENT_BALANCE)
        {
            for (PaymentItem pi : paymentItems)
            {
                pi.setSelect(false);
            }
            balanceImg.setImageDrawable(selectDrawable);
        }

        // Rebinds every row so the new flags show.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.subview_order_payment;
    }
}
