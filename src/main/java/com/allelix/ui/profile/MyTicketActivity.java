/*
 * Shows the orders returned by `getOrders` as a pull-to-refresh list of film tickets. Each order
 * is routed to a payment, detail or review screen depending on its numeric status. `onCreate`
 * wires the close button and the list, and registers a refresh listener that calls `loadTickets`
 * for page 1. It then triggers an automatic refresh, so the first load happens without a pull. The
 * activity is its own `ItemRenderer`: the load callback refills `tickets`, and `getItemCount` and
 * `bindItem` read it. `bindItem` turns each status into button text and background, a price or
 * past-show label, and, for pending orders, a countdown held by the row's `TicketHolder`.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.film.MyFilmInfo;
import app.image.loader.core.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.framework.log.CountDown;
import com.framework.log.DateUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.film.FilmCommentEditActivity;
import com.allelix.ui.film.FilmOrder;
import com.allelix.ui.order.OrderDetailActivity;
import com.allelix.ui.order.OrderPaymentActivity;
import com.allelix.widget.RefreshListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyTicketActivity extends BaseActivity implements RefreshListView.ItemRenderer {
    private RefreshListView refreshListView;
    /**
     * Created once and only cleared and refilled, never reassigned, so the renderer always reads
     * the same list object.
     */
    private List<MyFilmInfo> tickets = new ArrayList<>();

    /**
     * Opens this screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyTicketActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_my_ticket;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The renderer is set before `bindAdapter`, and the refresh listener is set before
        // `autoRefresh`, so the automatic refresh reaches `loadTickets`.
        refreshListView = findView(R.id.refreshLayout);
        refreshListView.setOnRenderer(this);
        refreshListView.bindAdapter();
        refreshListView.setOnRefresh(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadTickets(1);
            }
        });
        refreshListView.autoRefresh();
    }

    /**
     * Requests one page of 20 orders. The only caller here passes page 1, so each load replaces
     * the list with the first page.
     */
    private void loadTickets(int page) {
        ApiClient.getInstance().getOrders(context, page, 20, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: a result of another type would throw a `ClassCastException`
                // here.
                handleTickets((PageResult<MyFilmInfo>) result);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // A failed request only stops the refresh indicator; the previous tickets and list
                // status stay as they were.
                if (refreshListView != null) {
                    refreshListView.finishRefresh();
                }
            }

            public void handleTickets(PageResult<MyFilmInfo> result) {
                // A null result leaves the list untouched and returns before `finishRefresh` is
                // reached.
                if (result == null) {
                    return;
                }
                // Clearing first makes each successful load replace the whole list rather than
                // append to it. A null page list leaves it empty, which selects the NO status
                // below.
                tickets.clear();
                if (result.getList() != null) {
                    tickets.addAll(result.getList());
                }
                if (refreshListView != null) {
                    // The status is chosen before `refreshData` so the redraw uses it: no tickets
                    // gives NO, one or more gives LIST.
                    refreshListView.setStatus(tickets.size() > 0 ? RefreshListView.Status.LIST : RefreshListView.Status.NO);
                    refreshListView.refreshData();
                    refreshListView.finishRefresh();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never null as declared, so this returns the list size.
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /**
     * Returns the concrete holder type, which `bindItem` casts back to.
     */
    public TicketHolder createHolder(View itemView) {
        return new TicketHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_film;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        final TicketHolder ticketHolder = (TicketHolder) holder;
        // Final so the click listeners created below can use this order.
        final MyFilmInfo film = tickets.get(position);
        ticketHolder.filmNameView.setText(film.getFilmName());
        // Appends a fixed suffix to the ticket count.
        ticketHolder.countView.setText(film.getCount() + "张");
        ticketHolder.cinemaView.setText(film.getCinemaName());
        ticketHolder.timeView.setText(DateUtils.formatDate(film.getFilmStartTime(), DateUtils.DateFormatType.ALL_TIME));
        // Falls back to the default film cover while loading or when no cover is available.
        ImageLoader.getInstance().load(context, film.getFilmCover(), ticketHolder.coverView, R.mipmap.icon_default_film_cover, new FitCenter());
        // statuses 1-3: awaiting payment, show the payment countdown
        if (film.getStatus() == 1 || film.getStatus() == 2 || film.getStatus() == 3) {
            ticketHolder.actionButton.setText("待支付");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_button_25));
            // `getLeftTimestamp` is used as the remaining time in milliseconds, counted down in
            // 1000 ms ticks.
            ticketHolder.startCountdown(film.getLeftTimestamp());
            ticketHolder.tickView.setVisibility(View.VISIBLE);
            ticketHolder.tickCountView.setVisibility(View.VISIBLE);
            // Divides by 100.0, so the amount becomes a decimal; for example, 3550 gives "35.5"
            // and 3500 gives "35.0", followed by the suffix.
            ticketHolder.typeView.setText(film.getAmount() / 100.0 + "元");
        } else if (film.getStatus() == 4) {
            ticketHolder.actionButton.setText("已购票");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_verification_stroke));
            ticketHolder.tickView.setVisibility(View.GONE);
            ticketHolder.tickCountView.setVisibility(View.GONE);
            ticketHolder.typeView.setText(film.getAmount() / 100.0 + "元");
        } else if (film.getStatus() == 5) {
            ticketHolder.actionButton.setText("出票失败");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_verification_stroke));
            ticketHolder.tickView.setVisibility(View.GONE);
            ticketHolder.tickCountView.setVisibility(View.GONE);
            ticketHolder.typeView.setText(film.getAmount() / 100.0 + "元");
        } else if (film.getStatus() == 6) {
            // Status 6 is the only one whose button opens the review editor in
            // `handleTicketAction`.
            ticketHolder.actionButton.setText("写影评");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_verification_stroke));
            ticketHolder.tickView.setVisibility(View.GONE);
            ticketHolder.tickCountView.setVisibility(View.GONE);
            ticketHolder.typeView.setText("已过场");
        } else if (film.getStatus() == 7) {
            ticketHolder.actionButton.setText("已评价");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_verification_stroke));
            ticketHolder.tickView.setVisibility(View.GONE);
            ticketHolder.tickCountView.setVisibility(View.GONE);
            ticketHolder.typeView.setText("已过场");
        } else if (film.getStatus() == 8) {
            ticketHolder.actionButton.setText("订单关闭");
            ticketHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.bg_verification_stroke));
            ticketHolder.tickView.setVisibility(View.GONE);
            ticketHolder.tickCountView.setVisibility(View.GONE);
            ticketHolder.typeView.setText(film.getAmount() / 100.0 + "元");
        }
        // The listener is replaced on every bind, so a recycled row acts on the order it currently
        // shows.
        ticketHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTicketAction(film);
            }
        });
        ticketHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending orders (statuses 1–3) open the order detail. Every other status opens
                // the ticket detail. Both receive the order id.
                if (film.getStatus() == 1 || film.getStatus() == 2 || film.getStatus() == 3) {
                    OrderDetailActivity.start(context, film.getId());
                } else {
                    TicketDetailActivity.start(context, film.getId());
                }
            }
        });
    }

    /**
     * Only status 6 (review) and statuses 1–3 (payment) react to the button; taps on other
     * statuses do nothing.
     */
    private void handleTicketAction(MyFilmInfo film) {
        if (film.getStatus() == 6) {
            // The review screen gets a `FilmOrder` built from the film code, film name and order
            // id.
            FilmOrder order = new FilmOrder();
            order.setFilmId(film.getFilmCode());
            order.setFilmName(film.getFilmName());
            order.setOrderId(film.getId());
            FilmCommentEditActivity.start(context, order);
        } else if (film.getStatus() == 1 || film.getStatus() == 2 || film.getStatus() == 3) {
            OrderPaymentActivity.start(context, film.getId());
        }
    }

    /**
     * Caches the row's views and owns at most one running countdown at a time.
     */
    public class TicketHolder extends RecyclerView.ViewHolder {
        private TextView actionButton;
        private TextView cinemaView;
        private TextView countView;
        private ImageView coverView;
        private TextView filmNameView;
        private TextView tickView;
        private ImageView tickCountView;
        private TextView timeView;
        private TextView typeView;
        /**
         * Null until this holder is first bound to a pending order.
         */
        private CountDown countDownTimer;

        public TicketHolder(@NonNull View itemView) {
            super(itemView);
            filmNameView = itemView.findViewById(R.id.filmNameTxt);
            countView = itemView.findViewById(R.id.countTxt);
            cinemaView = itemView.findViewById(R.id.cinemaTxt);
            coverView = itemView.findViewById(R.id.coverImg);
            timeView = itemView.findViewById(R.id.timeTxt);
            typeView = itemView.findViewById(R.id.typeTxt);
            actionButton = itemView.findViewById(R.id.btn);
            tickView = itemView.findViewById(R.id.tickTxt);
            tickCountView = itemView.findViewById(R.id.tickCountImg);
        }

        private void startCountdown(long duration) {
            // Cancelling the earlier timer keeps a recycled holder from running two countdowns
            // that write to the same `tickView`.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks once per second for the given duration.
            countDownTimer = new CountDown(duration, 1000L);
            countDownTimer.setListener(new CountDown.TickListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Minutes, then seconds, with no zero padding; for example, 125000 ms is 125 s
                    // and shows "2:5".
                    tickView.setText(millisUntilFinished / 1000L / 60L + ":" + millisUntilFinished / 1000L % 60L);
                }

                @Override
                public void onFinish() {
                    // When time runs out, only the countdown views are hidden; the button text and
                    // status are left as bound.
                    tickView.setVisibility(View.GONE);
                    tickCountView.setVisibility(View.GONE);
                }
            });
            countDownTimer.start();
        }
    }
}
