/*
 * Shows the ticket screenings of one film as a paged list under a film-picker header. The header
 * (TicketScheduleView) reports each picked film, and this view then fills the header's detail
 * texts and reloads page 1 through FilmService.querySchedules, using the header's current film
 * code and day. Scrolling to the bottom fires loadMoreSchedules, which asks for the page after the
 * one held in the page field and appends the rows. ScheduleAdapter keeps the rows and binds each
 * to a TicketViewHolder, and a row's buy button hands its item to the listener set by
 * setOnScheduleItemClick.
 */
package com.allelix.widget.film;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.bean.resp.film.FilmSchedules;
import com.api.net.bean.resp.film.FilmSchedulesBought;
import com.api.net.bean.resp.film.FilmSchedulesList;
import com.api.service.FilmService;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.Logger;
import com.allelix.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TicketScheduleList extends LinearLayout {
    private Context context;
    /**
     * Last page number reported by the server; it is reset to 1 when a film is picked, and
     * load-more requests this value plus one.
     */
    private int page = 1;
    private int pageSize = 20;
    private long userId;
    private TicketScheduleView scheduleView;
    private ScheduleItemClickListener itemClickListener;
    private ScheduleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    public TicketScheduleList(Context context) {
        super(context);
        initView(context);
    }

    public TicketScheduleList(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TicketScheduleList(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_schedule_list, this, true);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Load-more stays off until a page arrives whose result says more pages remain;
        // pull-to-refresh is never turned on here.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreSchedules();
            }
        });
        recyclerView = rootView.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The header is built here and added as the list's header view, so it scrolls together
        // with the rows.
        scheduleView = new TicketScheduleView(context);
        scheduleView.setOnScheduleSelectListener(new TicketScheduleView.ScheduleSelectListener() {
            @Override
            public void onScheduleSelected(FilmSchedules currentSchedule, long timestamp) {
                Logger.debug("scheduleView == " + currentSchedule.getFilmName() + " timestamp == " + timestamp);
                // The score is shown followed by 分 and the duration followed by 分钟.
                scheduleView.setType(currentSchedule.getType()).setFilmTitle(currentSchedule.getFilmName())
                        .setFilmScore(currentSchedule.getScore() + "分")
                        .setTime(currentSchedule.getDuration() + "分钟").setCountry(currentSchedule.getArea());
                loadSchedules();
            }
        });
        recyclerView.addHeaderView(scheduleView);
        // The adapter is created only after the context field is set at the start of this method,
        // because its color fields read that context when the adapter is constructed.
        adapter = new ScheduleAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadSchedules() {
        page = 1;
        // Replaces the rows with page 1 for the header's current film and day; a failure is only
        // logged and leaves the current rows in place.
        FilmService.create().querySchedules(context, userId, scheduleView.getCurrentFilm().getFilmCode(), scheduleView.getTimestamp(), page, pageSize, new ApiCallback<FilmSchedulesList>() {
            @Override
            public void onSuccess(FilmSchedulesList result) {
                handleResult(result);
            }

            public void handleResult(FilmSchedulesList result) {
                if (adapter != null && result != null) {
                    adapter.updateList(result, false);
                    // Load-more is switched on or off after each first-page load, so a film with a
                    // single page cannot trigger a request for page 2.
                    refreshLayout.setEnableLoadMore(!result.isEnd());
                    page = result.getPage();

                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger.debug("查询排期 ===> " + errMsg);
            }
        });
    }

    private void loadMoreSchedules() {
        // The film code is captured now so the response can be checked against whatever film the
        // header shows when it arrives.
        final String filmCode = scheduleView.getCurrentFilm().getFilmCode();
        FilmService.create().querySchedules(context, userId, filmCode, scheduleView.getTimestamp(), page + 1, pageSize, new ApiCallback<FilmSchedulesList>() {
            @Override
            public void onSuccess(FilmSchedulesList result) {
                handleResult(result);
            }

            public void handleResult(FilmSchedulesList result) {
                // A page of a film no longer picked in the header is dropped; the load-more ends.
                if (!filmCode.equals(scheduleView.getCurrentFilm().getFilmCode())) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (adapter != null && result != null) {
                    // Appends rather than replaces, so rows from earlier pages stay in the list.
                    adapter.updateList(result, true);
                    refreshLayout.setEnableLoadMore(!result.isEnd());
                    refreshLayout.finishLoadMore();
                    // Storing the reported page means the next load-more asks for the page after
                    // it, e.g. a response for page 3 makes the next request ask for page 4.
                    page = result.getPage();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The page field is left unchanged here, so the next load-more asks for the same
                // page again.
                refreshLayout.finishLoadMore();
                Logger.debug("查询排期 加载更多===> " + errMsg);
            }
        });
    }

    public void setOnScheduleItemClick(ScheduleItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the rows of every page loaded for the current film, in the order the pages arrived.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter {
        private List<FilmSchedulesBought> schedules = new ArrayList<>();

        public ScheduleAdapter() {

        }

        /**
         * A first-page load (isLoadMore false) clears the rows before adding and a load-more
         * appends; a null result or null list adds nothing, so a first-page load with either
         * leaves the list empty. Each call redraws all rows.
         */
        public synchronized void updateList(FilmSchedulesList result, boolean isLoadMore) {
            if (!isLoadMore) {
                schedules.clear();
            }
            if (result != null && result.getList() != null) {
                List<FilmSchedulesBought> list = result.getList();
                schedules.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because inflateViewHolder creates a TicketViewHolder for every view
            // type.
            bindItem((TicketViewHolder) holder, position);
        }

        /**
         * Colors are resolved once per adapter: the normal text color from resources, grey for
         * rows not on sale and red for the price of a row on sale.
         */
        private int normalColor = ContextCompat.getColor(context, R.color.text_normal);
        private int grayColor = Color.parseColor("#B3B3B3");
        private int redColor = Color.parseColor("#E14E4E");

        @NonNull
        public TicketViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_view, parent, false);
            return new TicketViewHolder(v);
        }

        public void bindItem(@NonNull TicketViewHolder holder, int position) {
            final FilmSchedulesBought item = getItem(position);
            // Prices are divided by 100 for display, as the * 100.0 / 10000.0 pair nets to that;
            // e.g. 3550 shows as "35.5 元".
            holder.standardPriceText.setText(item.getStandardPrice() * 100.0 / 10000.0 + " 元");
            // setFlags replaces all paint flags, so the standard price keeps only strike-through
            // and anti-aliasing.
            holder.standardPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            double money = item.getSettlePrice() * 100.0 / 10000.0;
            holder.priceText.setText(money + "");
            holder.timeText.setText(DateUtils.formatDate(item.getStartTimeTs(),
                    DateUtils.DateFormatType.ONLY_HOUR_MINUTE) + "");
            holder.endText.setText(DateUtils.formatDate(item.getEndTimeTs(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE) + " 散场");
            // The listener captures this row's item and is replaced on each bind, so a recycled
            // holder reports the row it now shows; itemClickListener is read at click time, so it
            // may be set after rows are bound.
            holder.buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            holder.typeText.setText(item.getVfx());
            holder.roomText.setText(item.getHallName());
            // Only status 0 counts as on sale; any other value greys the time, type, price and
            // button texts, disables the button and swaps its label and background.
            boolean isEnabled = (item.getStatus() == 0);
            holder.timeText.setTextColor(isEnabled ? normalColor : grayColor);
            holder.typeText.setTextColor(isEnabled ? normalColor : grayColor);
            // The end time is grey whether the row is on sale or not.
            holder.endText.setTextColor(grayColor);
            holder.priceText.setTextColor(isEnabled ? redColor : grayColor);
            holder.buttonView.setTextColor(isEnabled ? normalColor : grayColor);
            holder.buttonView.setEnabled(isEnabled);
            holder.buttonView.setText(isEnabled ? "购票" : "已停售");
            int id = isEnabled ? R.drawable.bg_verification_stroke : R.drawable.bg_button_solid_white;
            holder.buttonView.setBackground(getResources().getDrawable(id));
        }

        @Override
        public int getItemCount() {
            return schedules.size();
        }

        public FilmSchedulesBought getItem(int position) {
            // A position outside the loaded rows throws IndexOutOfBoundsException from the list.
            return schedules.get(position);
        }
    }

    /**
     * Caches the row's views, looked up once per inflated item, so binding only sets text, colors
     * and the click listener.
     */
    private class TicketViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView timeText;
        TextView standardPriceText;
        TextView priceText;
        TextView endText;
        TextView typeText;
        TextView roomText;
        TextView buttonView;

        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            buttonView = itemView.findViewById(R.id.btn);
            timeText = itemView.findViewById(R.id.timeTxt);
            typeText = itemView.findViewById(R.id.typeTxt);
            priceText = itemView.findViewById(R.id.priceTxt);
            endText = itemView.findViewById(R.id.endTxt);
            roomText = itemView.findViewById(R.id.roomTxt);
            standardPriceText = itemView.findViewById(R.id.price1Txt);
        }

    }


    /**
     * Receives the schedule row whose enabled buy button was clicked.
     */
    public interface ScheduleItemClickListener {
        void onItemClick(FilmSchedulesBought film);
    }
}
