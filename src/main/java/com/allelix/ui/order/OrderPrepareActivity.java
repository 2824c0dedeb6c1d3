/*
 * Prepares a cinema order before payment: it reads the showtime, film and seat selection passed in
 * by start, shows them, and keeps one QueryPriceParams that the screen's choices edit. Picking an
 * event or card (which arrives over the event bus), an order coupon, a goods coupon, a per-seat
 * coupon or a snack quantity updates that shared request and calls refreshPrice. refreshPrice asks
 * the server for the price and shows the ticket, goods and payable amounts. The payment button and
 * the ticket details dialog both lead to submitOrder. Closing or going back asks first, then
 * cancels the order on the server.
 */
package com.allelix.ui.order;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.res.OrderParams;
import com.api.net.bean.res.QueryPriceParams;
import com.api.net.bean.res.SeatParams;
import com.api.net.bean.resp.CouponInfo;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.bought.OrderPrice;
import com.api.net.bean.resp.bought.SeatInfo;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.net.bean.resp.film.CinemaGoodsInfo;
import com.api.net.bean.resp.film.FilmSchedulesBought;
import com.api.service.OrderService;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.framework.eventbus.TaggedItem;
import com.framework.log.DateUtils;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.event.EventListActivity;
import com.allelix.widget.SeatItemView;
import com.allelix.widget.dialog.EventDiscountTipsDialog;
import com.allelix.widget.dialog.OrderCouponDialog;
import com.allelix.widget.dialog.TicketDetailsDialog;
import com.allelix.widget.dialog.TicketInstructionDialog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.common.TipLayer;

public class OrderPrepareActivity extends BaseActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;

    private ImageView coverImage;
    private TextView filmTitleText;
    private TextView cinemaText;
    private TextView tipsText;

    private TextView countText;
    private LinearLayout ticketLayout;

    private ImageView noticeImage;

    private SwipeRecyclerView listView;
    private FoodAdapter foodAdapter;
    private TextView foodPriceText;
    private TextView nextButton;

    private TextView totalPriceText;
    private TextView paymentText;
    private TextView discountText;
    private TextView couponText;
    private TextView goodsCouponText;

    private FilmSchedulesBought showtime;
    private String filmName;
    private String filmCover;
    private SeatParams seatParams;

    /**
     * Starts as an empty event rather than null, so the event list screen receives a current
     * selection even before one is picked; onEvent replaces it with whatever the bus delivers.
     */
    private EventListInfo eventInfo = new EventListInfo();

    /**
     * The single price request shared by the handlers on this screen; each coupon, event, card or
     * snack change edits it in place before calling refreshPrice, so a query carries every choice
     * made so far.
     */
    private QueryPriceParams priceParams = new QueryPriceParams();
    /**
     * Id of the price query still in flight, or null once it has answered either way; refreshPrice
     * uses it to cancel an earlier query before sending a new one.
     */
    private String priceRequestId;

    /**
     * Last price the server returned, null until the first query succeeds; the ticket details
     * dialog and submitOrder depend on it.
     */
    private OrderPrice orderPrice;

    /**
     * The extra keys here must match the ones onCreate reads; showtime and seatParams travel as
     * Serializable extras.
     */
    public static void start(Context context, FilmSchedulesBought showtime, SeatParams seatParams, String filmName, String filmCover) {
        Intent intent = new Intent();
        intent.setClass(context, OrderPrepareActivity.class);
        intent.putExtra("ITEM", showtime);
        intent.putExtra("FILM_NAME", filmName);
        intent.putExtra("FILM_COVER", filmCover);
        intent.putExtra("SEAT", seatParams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showtime = (FilmSchedulesBought) getIntent().getSerializableExtra("ITEM");
        filmName = getIntent().getStringExtra("FILM_NAME");
        filmCover = getIntent().getStringExtra("FILM_COVER");
        seatParams = (SeatParams) getIntent().getSerializableExtra("SEAT");

        priceParams.setOrderId(seatParams.getOrderId());
        // The first price query carries the activity the seats were chosen for (0 for none).
        priceParams.setActivityId(seatParams.getActivityId());
        // One Seat per selected seat, in the same order as seatParams' list; initSeats relies on
        // that order to pair each seat view with its Seat by index.
        List<QueryPriceParams.Seat> seats = new ArrayList<>();
        for (SeatInfo seatInfo : seatParams.getmList()) {
            QueryPriceParams.Seat seat = new QueryPriceParams.Seat();
            seat.setId(seatInfo.getId());
            seats.add(seat);
        }
        priceParams.setSeats(seats);

        appBarLayout = findView(R.id.appbar);
        titleLayout = findView(R.id.titleLayout);
        titleText = findView(R.id.titleTxt);

        countText = findView(R.id.countTxt);
        discountText = findView(R.id.discountTxt);
        // This is the "no event chosen" look. onEvent restores the same text, background,
        // colour and size when an event with id -1 arrives.
        discountText.setText("选择活动");
        discountText.setBackground(null);
        discountText.setTextColor(Color.parseColor("#B3B3B3"));
        discountText.setTextSize(12);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                double offset = Math.abs(verticalOffset);
                double scale = appBarLayout.getTotalScrollRange() / 1.1;  //滑动范围
                if (offset > scale) {
                } else if (offset == scale) {
                } else {
                }
            }
        });

        // initViews must run before loadGoods and initSeats, because it creates foodAdapter, the
        // footer's nextButton and ticketLayout, which those two fill.
        initViews();
        loadGoods();
        initSeats();

        // Registered before the first price query, so picks from the event list and results from
        // the ticket status screen reach onEvent from here on.
        registerEventBus();
        refreshPrice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void initViews() {
        coverImage = findView(R.id.coverImg);
        ImageLoader.getInstance().load(context, filmCover, coverImage, R.mipmap.icon_default_film_cover, new FitCenter());

        filmTitleText = findView(R.id.filmTitleTxt);
        filmTitleText.setText(filmName);
        cinemaText = findView(R.id.cinemaTxt);
        cinemaText.setText(showtime.getCinemaName());
        tipsText = findView(R.id.tipsTxt);
        // The tips line reads as the relative day label, the start~end times as hour and minute,
        // then the effect type in parentheses.
        String dateText = DateUtils.getRelativeDayLabel(showtime.getStartTimeTs());
        String timeText = DateUtils.formatDate(showtime.getStartTimeTs(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE)
                + "~" + DateUtils.formatDate(showtime.getEndTimeTs(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE);
        String effectText = " (" + showtime.getVfx() + ")";
        tipsText.setText(dateText + " " + timeText + effectText);

        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        foodAdapter = new FoodAdapter();
        listView.setAdapter(foodAdapter);
        // The header holds the goods coupon entry and the footer holds the snack subtotal and next
        // button, so both exist before any goods load; the list stays hidden until loadGoods
        // reports goods.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        listView.setVisibility(View.GONE);

        paymentText = findView(R.id.paymentTxt);

        findView(R.id.closeImg).setOnClickListener(this);
        findView(R.id.paymentBtn).setOnClickListener(this);
        findView(R.id.discountTipsImg).setOnClickListener(this);
        findView(R.id.txt3).setOnClickListener(this);
        findView(R.id.img3).setOnClickListener(this);
        findView(R.id.eventLayout).setOnClickListener(this);
        couponText = findView(R.id.couponTxt);
        couponText.setOnClickListener(this);
        noticeImage = findView(R.id.noticeImg);
        totalPriceText = findView(R.id.totalPriceTxt);

        ticketLayout = findView(R.id.ticketLayout);

        findView(R.id.eventTipsImg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImg:
                confirmGiveUp();
                break;
            // Both tip icons open the same dialog; only the mode argument differs.
            case R.id.discountTipsImg:
                new EventDiscountTipsDialog(context, 1).show();
                break;
            case R.id.eventTipsImg:
                new EventDiscountTipsDialog(context, 0).show();
                break;
            case R.id.eventLayout:
                // Passes the current selection and the seat count. The chosen event comes back
                // through onEvent.
                EventListActivity.start(context, showtime.getId(), eventInfo, seatParams.getmList().size());
                break;
            case R.id.couponTxt:
                showCouponDialog();
                break;
            case R.id.goodsCouponTxt:
                showGoodsCouponDialog();
                break;
            case R.id.txt3:
                TicketInstructionDialog instructionDialog = new TicketInstructionDialog(context);
                instructionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        noticeImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_arrow_up_1));
                    }
                });
                instructionDialog.show();
                noticeImage.setImageDrawable(getResources().getDrawable(R.mipmap.icon_arrow_up_1));
                break;
            // Details need a server price, so this does nothing until refreshPrice has succeeded
            // once; paying from the dialog goes through submitOrder, like the payment button.
            case R.id.img3:
                if (orderPrice != null) {
                    TicketDetailsDialog ticketDetailsDialog = new TicketDetailsDialog(context, orderPrice);
                    ticketDetailsDialog.setPaymentListener(new TicketDetailsDialog.OnPaymentListener() {
                        @Override
                        public void onPayment() {
                            submitOrder();
                        }
                    });
                    ticketDetailsDialog.show();
                }
                break;
            case R.id.paymentBtn:
                submitOrder();

                break;
            default:
                break;
        }
    }

    /**
     * Order-level coupon picker, type string "1". The current coupon id is handed to the dialog,
     * and a pick stores the new id in priceParams, shows its name and requeries the price.
     */
    private void showCouponDialog() {
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.setId(priceParams.getCouponId());
        OrderCouponDialog dialog = new OrderCouponDialog(context, "1", couponInfo, showtime.getId());
        dialog.setOnCouponSelectListener(new OrderCouponDialog.OnCouponSelectListener() {
            @Override
            public void onCouponSelected(CouponInfo couponInfo) {
                priceParams.setCouponId(couponInfo.getId());
                couponText.setText(couponInfo.getName());
                refreshPrice();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showCouponDialog but with type "5", for the goods coupon held in priceParams'
     * goodsCouponId and shown in the list header's goodsCouponText.
     */
    private void showGoodsCouponDialog() {
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.setId(priceParams.getGoodsCouponId());
        OrderCouponDialog dialog = new OrderCouponDialog(context, "5", couponInfo, showtime.getId());
        dialog.setOnCouponSelectListener(new OrderCouponDialog.OnCouponSelectListener() {
            @Override
            public void onCouponSelected(CouponInfo couponInfo) {
                priceParams.setGoodsCouponId(couponInfo.getId());
                goodsCouponText.setText(couponInfo.getName());
                refreshPrice();
            }
        });
        dialog.show();
    }

    /**
     * Builds the list header and keeps its goods coupon text in goodsCouponText; onClick routes
     * that text to showGoodsCouponDialog, which later writes the chosen name into it.
     */
    private View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_order_header, null);
        goodsCouponText = view.findViewById(R.id.goodsCouponTxt);
        goodsCouponText.setOnClickListener(this);
        return view;
    }

    /**
     * nextButton starts hidden; loadGoods shows it once the goods page reports a nonzero total.
     */
    private View createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_order_foot, null);
        foodPriceText = findChildView(view, R.id.foodPriceTxt);
        nextButton = findChildView(view, R.id.nextBtn);
        nextButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Local estimate: the showtime's lowest price times the seat count, e.g. 4000 with 2 seats
     * gives 8000.
     */
    private double getTicketTotal() {
        return showtime.getLowestPrice() * seatParams.getmList().size();
    }

    private double getGoodsTotal() {
        return foodAdapter.getGoodsTotal();
    }

    /**
     * Ticket estimate plus the snack subtotal from foodAdapter; submitOrder uses it only while
     * orderPrice is null.
     */
    private double getOrderTotal() {
        return getTicketTotal() + getGoodsTotal();
    }

    /**
     * Runs on the main thread so it can touch views. Types 28673 and 28674 set the event and card
     * number in priceParams and requery the price; 24577 and 24578, both posted by
     * OrderTicketStatusActivity from its failure view, close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem taggedItem) {
        if (taggedItem.getType() == 28673) {
            // an event was picked from the event list
            eventInfo = (EventListInfo) taggedItem.getData();
            // Id -1 means no event, and the label goes back to its initial look; any other id
            // shows the event's name as a filled button with white, smaller text.
            if (eventInfo.getId() == -1) {
                discountText.setText("选择活动");
                discountText.setBackground(null);
                discountText.setTextColor(Color.parseColor("#B3B3B3"));
                discountText.setTextSize(12);
            } else {
                discountText.setText(eventInfo.getName());
                discountText.setBackground(getResources().getDrawable(R.drawable.bg_button_solid));
                discountText.setTextColor(Color.parseColor("#ffffff"));
                discountText.setTextSize(10);
            }
            // The card number travels in the tagged item's name; it is stored with the event id so
            // the next query carries both, and an id of -1 is sent as the activity id as well.
            priceParams.setCardNumber(taggedItem.getName());
            priceParams.setActivityId(eventInfo.getId());
            Logger.debug("获取活动 ==> 卡号" + taggedItem.getName() + " --- " + JsonUtils.toJson(eventInfo));
            refreshPrice();
        } else if (taggedItem.getType() == 24577) {
            finish();
        } else if (taggedItem.getType() == 24578) {
            finish();
        } else if (taggedItem.getType() == 28674) {
            // a card was verified for the event
            eventInfo = (EventListInfo) taggedItem.getData();
            priceParams.setCardNumber(taggedItem.getName());
            priceParams.setActivityId(eventInfo.getId());
            // Only the label text changes here; the background, colour and size stay as the last
            // 28673 event left them.
            discountText.setText(eventInfo.getName());

            Logger.debug("获取活动 ==> 验证卡号" + taggedItem.getName() + " --- " + JsonUtils.toJson(eventInfo));
            refreshPrice();
        }
    }

    private void loadGoods() {
        // Asks for page 1 with 5 goods for this cinema and showtime; a failure only shows a toast,
        // and the snack list stays hidden.
        ApiClient.getInstance().queryCinemaGoods(context, showtime.getCinemaId(), showtime.getId(), 1, 5, new ApiCallback<PageResult<CinemaGoodsInfo>>() {
            @Override
            public void onSuccess(PageResult<CinemaGoodsInfo> result) {
                showGoods(result);
            }

            public void showGoods(PageResult<CinemaGoodsInfo> result) {
                // A null page leaves the list hidden and the adapter empty.
                if (result == null) {
                    return;
                }
                foodAdapter.setGoods(result.getList());
                // Visibility follows the server's total, not the list size: nextButton hides only
                // at 0, and the list hides at 0 or below.
                nextButton.setVisibility(result.getTotal() == 0 ? View.GONE : View.VISIBLE);
                listView.setVisibility(result.getTotal() <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailed(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void initSeats() {
        // Without seats nothing is added to ticketLayout and countText keeps its layout text.
        if (seatParams == null || seatParams.getmList() == null) {
            return;
        }
        // Shows the seat count followed by 张, e.g. 3 seats give "3张".
        countText.setText(seatParams.getmList().size() + "张");
        int index = 0;
        for (final SeatInfo seatInfo : seatParams.getmList()) {
            final SeatItemView seatView = new SeatItemView(context);
            seatView.setSeatInfo(seatInfo);
            seatView.setCoupon(-1, "");
            ticketLayout.addView(seatView);

            // The seats in priceParams were built in the same order as this list, so index pairs
            // each view with its own Seat; the final captures keep that pairing for the click
            // handler.
            final QueryPriceParams.Seat seat = priceParams.getSeats().get(index);
            seatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.setId(seat.getCouponId());
                    // Seat coupons use type string "2,3,4"; the chosen id is written into this
                    // seat's Seat entry and shown on its view before the price is requeried.
                    OrderCouponDialog dialog = new OrderCouponDialog(context, "2,3,4", couponInfo, showtime.getId());
                    dialog.setOnCouponSelectListener(new OrderCouponDialog.OnCouponSelectListener() {
                        @Override
                        public void onCouponSelected(CouponInfo couponInfo) {
                            seat.setCouponId(couponInfo.getId());
                            seatView.setCoupon(couponInfo.getId(), couponInfo.getName());
                            refreshPrice();
                        }
                    });
                    dialog.show();
                }
            });
            index++;
        }
    }

    /**
     * Snack list adapter. Quantities live on the CinemaGoodsInfo objects themselves, and each
     * change rebuilds priceParams' goods and requeries the price.
     */
    public class FoodAdapter extends RecyclerView.Adapter {

        private List<CinemaGoodsInfo> goodsList = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((FoodHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public FoodHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_goods, parent, false);
            return new FoodHolder(view);
        }

        /**
         * The click handlers capture the position from this bind; notifyItemChanged then rebinds
         * the row so the new count is shown.
         */
        public void bindHolder(@NonNull final FoodHolder holder, final int position) {
            final CinemaGoodsInfo goods = getItem(position);
            ImageLoader.getInstance().load(context, goods.getImage(), holder.coverImage, -1, new FitCenter());
            holder.memberText.setVisibility(goods.isDiscount() ? View.VISIBLE : View.GONE);
            holder.menuText.setVisibility(goods.isPackage() ? View.VISIBLE : View.GONE);
            holder.titleText.setText(StringUtils.isEmpty(goods.getDesc()) ? goods.getName() : goods.getDesc());
            // realPrice is divided by 100 for display, e.g. 1250 shows as "12.5元".
            holder.priceText.setText((goods.getRealPrice() / 100.0) + "元");

            holder.countText.setText(goods.getCount() + "");

            holder.minusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = goods.getCount();
                    // The count never drops below 0; at 0 the tap changes nothing but still
                    // requeries the price.
                    if (count > 0) {
                        goods.setCount(count - 1);
                        notifyItemChanged(position);
                    }
                    refreshCart();
                }
            });

            holder.plusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = goods.getCount();
                    // The count stops at getMaxBuyCount; with a max of 2, a third tap leaves it at
                    // 2 but still calls refreshCart.
                    if (count < goods.getMaxBuyCount()) {
                        goods.setCount(count + 1);
                        notifyItemChanged(position);
                    }
                    refreshCart();
                }
            });
        }

        /**
         * Rebuilds the goods list for priceParams from scratch and keeps only items with a count
         * above 0, so removing an item's last unit drops it from the request.
         */
        private void refreshCart() {
            List<QueryPriceParams.Goods> goodsList = new ArrayList<>();
            for (CinemaGoodsInfo cinemaGoodsInfo : this.goodsList) {
                if (cinemaGoodsInfo.getCount() > 0) {
                    QueryPriceParams.Goods goods = new QueryPriceParams.Goods();
                    goods.setId(cinemaGoodsInfo.getId());
                    goods.setCount(cinemaGoodsInfo.getCount());
                    goodsList.add(goods);
                }
            }
            priceParams.setGoods(goodsList);
            refreshPrice();
        }

        @Override
        public int getItemCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        public CinemaGoodsInfo getItem(int position) {
            return goodsList.get(position);
        }

        /**
         * Clears and refills the same list object; a null input leaves it empty, and counts set on
         * the old items go with them.
         */
        public synchronized void setGoods(List<CinemaGoodsInfo> goodsList) {
            if (this.goodsList == null) {
                this.goodsList = new ArrayList<>();
            }
            this.goodsList.clear();
            if (goodsList != null) {
                this.goodsList.addAll(goodsList);
            }
            notifyDataSetChanged();
        }

        /**
         * Sums getPrice times count over every item; items at count 0 add nothing.
         */
        public double getGoodsTotal() {
            double total = 0;
            for (CinemaGoodsInfo goods : goodsList) {
                total += goods.getPrice() * goods.getCount();
            }
            return total;
        }

        /**
         * Returns the adapter's own list, counts included and zero-count items too; submitOrder
         * hands it to OrderParams.
         */
        public List<CinemaGoodsInfo> getGoods() {
            return goodsList;
        }
    }

    /**
     * Looks up the row views of item_goods once per holder; bindHolder fills them and wires the
     * minus and plus areas.
     */
    public class FoodHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView menuText;
        private TextView memberText;
        private TextView titleText;
        private TextView priceText;
        private TextView minusText;
        private TextView countText;
        private TextView plusText;
        private RelativeLayout minusLayout;
        private RelativeLayout plusLayout;

        public FoodHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.coverImg);
            menuText = itemView.findViewById(R.id.menuTxt);
            memberText = itemView.findViewById(R.id.memberTxt);
            titleText = itemView.findViewById(R.id.titleTxt);
            priceText = itemView.findViewById(R.id.priceTxt);
            minusText = itemView.findViewById(R.id.minusTxt);
            countText = itemView.findViewById(R.id.countTxt);
            plusText = itemView.findViewById(R.id.plusTxt);
            minusLayout = itemView.findViewById(R.id.minusLayout);
            plusLayout = itemView.findViewById(R.id.plusLayout);
        }
    }

    /**
     * Shows loading, cancels any query still in flight by its id, then sends priceParams as it
     * stands now. The new request id is kept so that a newer change can cancel this query in turn.
     */
    private void refreshPrice() {
        showLoading();
        if (StringUtils.isNotEmpty(priceRequestId)) {
            ApiClient.getInstance().cancel(priceRequestId);
        }
        Logger.debug("获取价格 ==> " + JsonUtils.toJson(priceParams));
        priceRequestId = OrderService.create().queryOrderPrice(context, priceParams, new ApiCallback<OrderPrice>() {
            @Override
            public void onSuccess(OrderPrice orderPrice) {
                showPrice(orderPrice);
            }

            public void showPrice(OrderPrice orderPrice) {
                OrderPrepareActivity.this.orderPrice = orderPrice;

                hideLoading();
                // Cleared on both outcomes, so a later refreshPrice doesn't try to cancel a
                // finished request.
                priceRequestId = null;
                // Server amounts are divided by 100 for display, e.g. a real price of 3650 shows
                // as "36.5 元 ".
                totalPriceText.setText(orderPrice.getTicketPrice() / 100.0 + " 元");
                foodPriceText.setText(orderPrice.getGoodsPrice() / 100.0 + " 元");

                paymentText.setText((orderPrice.getRealPrice() / 100.0) + " 元 ");
                // The payable amount is also kept on seatParams; submitOrder sets it again from
                // orderPrice.
                seatParams.setTotalPrice(orderPrice.getRealPrice());
            }

            @Override
            public void onFailed(int code, String msg) {
                hideLoading();
                priceRequestId = null;
                // A failed query shows a dialog with the server's message, and orderPrice keeps
                // its previous value.
                TipLayer.make().title("温馨提示").message(msg).singleYesBtn().yesText("确定").show();
            }
        });
    }

    /**
     * Records the payable total on seatParams, fills OrderParams from the seats, order id and
     * number, snack list and chosen event, and opens the payment screen with the order id.
     */
    private void submitOrder() {
        // The server's price, with its discounts, once a price query has succeeded.
        seatParams.setTotalPrice(orderPrice != null ? orderPrice.getRealPrice() : getOrderTotal());
        OrderParams orderParams = new OrderParams();
        orderParams.setmList(seatParams.getmList());
        orderParams.setOrderId(seatParams.getOrderId());
        orderParams.setTotalPrice(seatParams.getTotalPrice());
        orderParams.setGoods(foodAdapter.getGoods());
        orderParams.setActivityId(eventInfo == null ? 0 : eventInfo.getId());
        orderParams.setOrderNumber(seatParams.getOrderNumber());
        OrderPaymentActivity.start(context, orderParams.getOrderId());
    }

    /**
     * Reached from the close icon and the back key. "No" does nothing; "yes" cancels the order on
     * the server and leaves only once that succeeds, otherwise the error is shown as a toast and
     * the screen stays.
     */
    private void confirmGiveUp() {
        showConfirmDialog("是否放弃当前选座", "是", "否", new TipLayer.OnNoClickListener() {
            @Override
            public void onNo() {
            }
        }, new TipLayer.OnYesClickListener() {
            @Override
            public void onYes() {
                OrderService.create().cancelOrder(context, seatParams.getOrderId(), new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        finish();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        showToast(msg);
                    }
                });
            }
        });
    }

    /**
     * Back goes through the same confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_order_prepare;
    }
}
