/*
 * Shows, for one film passed in through intent extras, a strip of show dates, area and sort
 * filters, a banner and a pull-to-refresh list of cinemas, each row with a horizontal strip of
 * showtimes. The date strip is loaded first. Picking a date or any filter stores that value in a
 * field and calls autoRefresh, which reaches onRefresh, resets the page to 1 and reloads the first
 * cinema page. Load-more asks for the page after pageIndex and appends it. The filter fields are
 * shared by both cinema queries, so every request carries the current date, area, sort and tab
 * together. Tapping a showtime opens seat selection when a user session is logged in, and the
 * login screen otherwise.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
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

import cn.bingoogolapple.bgabanner.BGABanner;

import app.image.loader.core.ImageLoader;
import com.api.net.ApiClient;
import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.CinemaList;
import com.api.net.bean.resp.film.CinemaSchedules;
import com.api.plugin.location.CityManager;
import com.api.service.BannerRepository;
import com.api.service.FilmService;
import com.api.service.UserSession;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.framework.log.StringUtils;
import com.framework.log.TextRecord;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.BannerJumper;
import com.allelix.ui.LoginActivity;
import com.allelix.widget.FilterView;
import com.allelix.widget.film.TimeLineLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilmTimelineActivity extends BaseActivity
{
    /**
     * Read from the "FILM_CODE" extra; used by the date query, both cinema queries, the cinema row
     * click and the seat screen.
     */
    private String filmCode;
    private String filmName;
    private SmartRefreshLayout refreshLayout;
    private TextView filmNameTxt;
    private TimeLineLayout timeLayout;
    private RecyclerView recyclerView;
    private CinemaAdapter adapter;
    /**
     * Starting filter values are sent with every cinema query until the FilterView callbacks
     * overwrite them.
     */
    private String selectedArea = "";
    private int sortFilter = -1;
    private int dayFilter = 0;
    /**
     * Stays 0 until the time line reports a selection; it is sent as the time argument of both
     * cinema queries.
     */
    private long selectedTime;
    private FilterView filterView;
    /**
     * While true, loadShowDates returns without sending a request; it is set just before the date
     * query and cleared in that query's failure callback.
     */
    private boolean requesting;
    /**
     * Instance shared by the first-page and next-page cinema queries; the date query uses
     * FilmService.create() instead.
     */
    private FilmService cinemaService = new FilmService();
    /**
     * Page number of the last cinema page shown. Refresh resets it to 1, and load-more requests
     * pageIndex + 1, then takes the page number the server returns.
     */
    private int pageIndex = 1;
    /**
     * Id returned by the pending first-page query, kept so that the next refresh can cancel it
     * through ApiClient; emptied once the response arrives so a finished request is never
     * cancelled.
     */
    private String cinemaRequestId;

    /**
     * The extra keys written here must match the ones onCreate reads back; a missing extra reads
     * back as null.
     */
    public static void start(Context context, String filmCode, String filmName)
    {
        Intent intent = new Intent();
        intent.setClass(context, FilmTimelineActivity.class);
        intent.putExtra("FILM_CODE", filmCode);
        intent.putExtra("FILM_NAME", filmName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        filmCode = getIntent().getStringExtra("FILM_CODE");
        filmName = getIntent().getStringExtra("FILM_NAME");

        findView(R.id.backImg).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        findView(R.id.searchImg).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        filmNameTxt = findView(R.id.filmNameTxt);
        filmNameTxt.setText(filmName);

        refreshLayout = findView(R.id.refreshLayout);
        // Pull-down resets paging and reloads page one; pull-up appends the next page.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                pageIndex = 1;
                loadCinemaList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                loadMoreCinemas();
            }
        });
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until the first page response reports that more pages exist.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = findView(R.id.recyclerView);
        adapter = new CinemaAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        recyclerView.setAdapter(adapter);

        // initTimeLine starts the date request; the filters and banner are set up after it. No
        // cinema request is sent here; the list loads only through the refresh callbacks.
        initTimeLine();
        initFilter();
        initBanner();
    }

    private void initTimeLine()
    {
        timeLayout = findView(R.id.timeLayout);
        // Each selected date is stored and then triggers autoRefresh, so the list always reloads
        // from page 1 for the new date.
        timeLayout.setOnTimeListener(new TimeLineLayout.TimeSelectListener()
        {
            @Override
            public void onTimeSelected(long time)
            {
                selectedTime = time;
                refreshLayout.autoRefresh();
            }
        });
        loadShowDates(filmCode);
    }

    /**
     * Turns each date returned by the server into a TextRecord holding the raw timestamp and a
     * relative day label. A null response gives the time line an empty list.
     */
    private void loadShowDates(String filmCode)
    {
        if (requesting)
        {
            return;
        }
        showLoading();
        requesting = true;

        FilmService.create().queryTimeline(context, 0, filmCode, getSelectedCityCode(), new ApiCallback<List<Long>>()
        {
            @Override
            public void onSuccess(List<Long> data)
            {
                hideLoading();
                List<TextRecord> list = new ArrayList<>();
                if (data != null)
                {
                    for (long item : data)
                    {
                        TextRecord record = new TextRecord();
                        record.setTimestamp(item);
                        record.setText(DateUtils.getRelativeDayLabel(item));
                        list.add(record);
                    }
                }
                timeLayout.setTimeLines(list);
            }

            @Override
            public void onFailed(int code, String msg)
            {
                requesting = false;
                showToast(msg);
                hideLoading();
            }
        });
    }

    /**
     * Loads page pageIndex with 50 items per page, using the current date, city, area, sort, tab
     * and saved location. Any first-page request still pending is cancelled first, so an older,
     * slower response cannot overwrite the result of a newer filter.
     */
    private void loadCinemaList()
    {
        // 取消上一次尚未完成的影院列表请求
        if (StringUtils.isNotEmpty(cinemaRequestId))
        {
            ApiClient.getInstance().cancel(cinemaRequestId);
        }
        // Elements 0 and 1 of the saved location are passed as the two coordinate arguments, so
        // the array needs at least two entries.
        double[] location = CityManager.getInstance().getSavedLocation();

        cinemaRequestId = cinemaService.queryCinemas(context, "", filmCode, selectedTime,
                getSelectedCityCode(), selectedArea, sortFilter, dayFilter, location[0], location[1],
                0, pageIndex, 50, new ApiCallback<CinemaList>()
                {
                    @Override
                    public void onSuccess(CinemaList data)
                    {
                        if (null != adapter && null != data)
                        {
                            // With append false the list is replaced; a null response leaves the
                            // rows as they were.
                            adapter.updateCinemas(data, false);
                        }
                        if (null != refreshLayout)
                        {
                            refreshLayout.finishRefresh();
                            // Load-more turns on when the response is null or not marked as the
                            // end; for example, a full first page with isEnd false lets the user
                            // pull up for page 2.
                            refreshLayout.setEnableLoadMore(data == null || !data.isEnd());
                        }
                        cinemaRequestId = "";
                    }

                    @Override
                    public void onFailed(int code, String msg)
                    {
                        Logger.debug("获取排期页面影院列表失败 ==> " + msg);
                        if (null != refreshLayout)
                        {
                            refreshLayout.finishRefresh();
                        }
                        cinemaRequestId = "";
                    }
                });
    }

    /**
     * Requests the page after pageIndex with the same filters and page size as loadCinemaList.
     */
    private void loadMoreCinemas()
    {
        double[] location = CityManager.getInstance().getSavedLocation();
        cinemaService.queryCinemas(context, "", filmCode, selectedTime,
                getSelectedCityCode(), selectedArea, sortFilter, dayFilter, location[0], location[1], 0,
                pageIndex + 1, 50, new ApiCallback<CinemaList>()
                {
                    @Override
                    public void onSuccess(CinemaList data)
                    {
                        if (null != adapter)
                        {
                            // updateCinemas returns at once on null data, so a null response adds
                            // nothing.
                            adapter.updateCinemas(data, true);
                        }
                        if (null != refreshLayout)
                        {
                            // Load-more is switched off once the server marks this page as the
                            // last one.
                            refreshLayout.setEnableLoadMore(data == null || !data.isEnd());
                            refreshLayout.finishLoadMore();
                        }
                        if (null != data)
                        {
                            // pageIndex changes only when data arrives. For example, pageIndex 1
                            // sends page 2; if the server returns page 2, the next pull asks for
                            // page 3. After a failure the same page is asked for again.
                            pageIndex = data.getPage();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg)
                    {
                        Logger.debug("获取排期页面影院列表失败 ==> " + msg);
                        if (null != refreshLayout)
                        {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 页面的布局文件ID
     */
    @Override
    protected int getContentLayoutId()
    {
        return R.layout.subview_film_cinema_schedule;
    }

    private String getSelectedCityCode()
    {
        // Falls back to an empty code when CityManager has no current city.
        return CityManager.getInstance().getCurrentCity() == null ? "" : CityManager.getInstance().getCurrentCity().getCode();
    }

    private void initBanner()
    {
        final BGABanner banner = findViewById(R.id.bgaBanner);
        // Banner width is the screen width minus 32dp, and the height keeps an 80:343 ratio with
        // integer division; for example, a width of 686px gives 686 * 80 / 343 = 160px.
        int width = (int) (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32.0F));
        final int height = width * 80 / 343;

        BGABanner.Adapter<ImageView, BannerItem> bannerAdapter = new BGABanner.Adapter<ImageView, BannerItem>()
        {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable final BannerItem model, int position)
            {
                // Loads the cover with corners rounded by 5 and a placeholder image; a click hands
                // the same model to BannerJumper for navigation.
                ImageLoader.getInstance().loadImage(context, model.getCover(), itemView, R.mipmap.icon_film_detail_background, new RoundedCorners(5));
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        BannerJumper.navigate(context, model);
                    }
                });
            }
        };

        banner.setAdapter(bannerAdapter);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = height;
        banner.setLayoutParams(layoutParams);

        // 刷新banner
        BannerRepository.getInstance().refreshBanners(context, 7, new ApiCallback<List<BannerItem>>()
        {
            @Override
            public void onSuccess(List<BannerItem> data)
            {
                if (data == null || data.size() == 0)
                {
                    banner.setVisibility(View.GONE);
                }
                else
                {
                    banner.setData(data, null);
                    banner.setVisibility(View.VISIBLE);
                }
                Logger.debug("获取页面banner ==> " + JsonUtils.toJson(data));
            }

            @Override
            public void onFailed(int code, String msg)
            {
                Logger.debug("首页底部banner失败 ==> " + msg);
            }
        });
    }

    private void initFilter()
    {
        filterView = findViewById(R.id.filterView);
        // Cities are loaded into the filter before the selection listener is attached.
        filterView.loadCities();
        filterView.setOnSelectListener(new FilterView.OnFilterSelectListener()
        {
            // Each filter callback stores one value and triggers a refresh; the page reset happens
            // in onRefresh, not here.
            @Override
            public void onAreaSelected(String area)
            {
                selectedArea = area;
                refreshLayout.autoRefresh();
            }

            @Override
            public void onActivitySelected(int index)
            {
                sortFilter = index;
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabChanged(int index)
            {
                dayFilter = index;
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Single view type: every row is a cinema card built from the cinemas list, which
     * updateCinemas replaces or extends.
     */
    private class CinemaAdapter extends RecyclerView.Adapter
    {
        private List<CinemaInfo> cinemas = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
        {
            bindCinemaHolder((CinemaViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createCinemaHolder(parent, viewType);
        }

        @NonNull
        public CinemaViewHolder createCinemaHolder(@NonNull ViewGroup parent, int viewType)
        {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cinema_ticket, parent, false);

            return new CinemaViewHolder(convertView);
        }

        public void bindCinemaHolder(@NonNull CinemaViewHolder holder, final int position)
        {
            final CinemaInfo cinema = getCinema(position);
            holder.cinemaNameTxt.setText(cinema.getName());
            holder.boughtImg.setVisibility(cinema.isOnceBought() ? View.VISIBLE : View.GONE);
            // Prices above 0 are shown divided by 100, so 3550 displays as "35.5". For zero or
            // negative prices the price and unit views are hidden.
            if (cinema.getLowestPrice() > 0)
            {
                holder.priceTxt.setVisibility(View.VISIBLE);
                holder.priceTxt.setText("" + cinema.getLowestPrice() / 100.0);
                holder.unitTxt.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.priceTxt.setVisibility(View.GONE);
                holder.unitTxt.setVisibility(View.GONE);
            }
            holder.addressTxt.setText(cinema.getAddress());
            // Text is set only for positive distances; the same check drives visibility, so stale
            // text on a reused holder stays hidden.
            if (cinema.getDistance() > 0)
            {
                holder.distanceTxt.setText(StringUtils.formatDecimal(cinema.getDistance()) + "KM");
            }
            holder.distanceTxt.setVisibility(cinema.getDistance() > 0 ? View.VISIBLE : View.GONE);
            // Holders are reused, so the service views from the previous cinema are removed before
            // this cinema's are added.
            holder.serviceLayout.removeAllViews();
            FilmViewHelper.addServiceViews(context, cinema, holder.serviceLayout);
            holder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping the card opens the cinema's schedule screen with the cinema id and
                    // this film's code.
                    CinemaScheduleActivity.openFormattedUrl(context, cinema.getId(), filmCode);
                }
            });
            // The showtime strip is rebound on every bind and hidden when the cinema has no
            // schedules or a null list.
            holder.bindSchedules(cinema.getSchedules(), cinema);
            holder.scheduleList.setVisibility(cinema.getSchedules() != null && cinema.getSchedules().size() > 0 ?
                    View.VISIBLE : View.GONE);
        }

        /**
         * Replaces the list when append is false and adds to its end when it is true; an empty or
         * null page list leaves the rows unchanged, but the whole list is still redrawn.
         */
        public synchronized void updateCinemas(CinemaList data, boolean append)
        {
            if (null == data || null == cinemas)
            {
                return;
            }
            if (!append)
            {
                cinemas.clear();
            }
            if (null != data.getList() && data.getList().size() > 0)
            {
                cinemas.addAll(data.getList());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return cinemas == null ? 0 : cinemas.size();
        }

        private CinemaInfo getCinema(int position)
        {
            return cinemas.get(position);
        }
    }

    /**
     * Caches the card's views and owns its own horizontal ScheduleAdapter, so a recycled card only
     * swaps the schedule data instead of building a new adapter.
     */
    private class CinemaViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;
        TextView cinemaNameTxt;
        ImageView boughtImg;
        TextView priceTxt;
        TextView unitTxt;
        TextView addressTxt;
        TextView distanceTxt;
        LinearLayout serviceLayout;
        RecyclerView scheduleList;
        ScheduleAdapter scheduleAdapter;

        public CinemaViewHolder(@NonNull View itemView)
        {
            super(itemView);

            rootView = itemView;
            cinemaNameTxt = itemView.findViewById(R.id.cinemaNameTxt);
            boughtImg = itemView.findViewById(R.id.boughtImg);
            priceTxt = itemView.findViewById(R.id.priceTxt);
            unitTxt = itemView.findViewById(R.id.unitTxt);
            addressTxt = itemView.findViewById(R.id.addressTxt);
            distanceTxt = itemView.findViewById(R.id.distanceTxt);
            serviceLayout = itemView.findViewById(R.id.serviceLl);
            scheduleList = itemView.findViewById(R.id.listView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            scheduleList.setLayoutManager(layoutManager);

            scheduleAdapter = new ScheduleAdapter();
            scheduleList.setAdapter(scheduleAdapter);
        }

        public synchronized void bindSchedules(List<CinemaSchedules> schedules, CinemaInfo cinemaInfo)
        {
            if (null != scheduleAdapter)
            {
                scheduleAdapter.updateSchedules(schedules, cinemaInfo);
            }
        }
    }

    /**
     * Adapter for one cinema's showtimes, refilled by updateSchedules each time its card is bound.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter
    {
        private List<CinemaSchedules> schedules = new ArrayList<>();
        private CinemaInfo cinemaInfo;

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
        {
            bindScheduleHolder((ScheduleViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createScheduleHolder(parent, viewType);
        }

        @NonNull
        public ScheduleViewHolder createScheduleHolder(@NonNull ViewGroup parent, int viewType)
        {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedules, parent, false);

            return new ScheduleViewHolder(convertView);
        }

        public void bindScheduleHolder(@NonNull ScheduleViewHolder holder, final int position)
        {
            final CinemaSchedules schedule = getSchedule(position);
            // Start time is shown as hour and minute only; the dimension text is shown after a
            // fixed label.
            holder.timeTxt.setText(DateUtils.formatDate(schedule.getStartTimeTs(), DateUtils.DateFormatType.ONLY_HOUR_MINUTE));
            holder.typeTxt.setText("原版 " + schedule.getDimensional());
            // Price is shown divided by 100 as a double, so 4500 becomes "45.0 元" and 3550 becomes
            // "35.5 元".
            holder.priceTxt.setText(schedule.getPrice() / 100.0 + " 元");
            holder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The login state is checked at tap time, so a user who logs in later can tap
                    // the same showtime again.
                    if (UserSession.isLoggedIn())
                    {
                        SeatViewActivity.start(context, filmCode, schedule.getId());
                    }
                    else
                    {
                        LoginActivity.start(context);
                    }
                }
            });
        }

        /**
         * Always clears the strip first and copies the new entries into its own list; a null list
         * leaves the strip empty.
         */
        public synchronized void updateSchedules(List<CinemaSchedules> data, CinemaInfo cinemaInfo)
        {
            this.cinemaInfo = cinemaInfo;
            schedules.clear();
            if (data != null)
            {
                schedules.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return schedules == null ? 0 : schedules.size();
        }

        public CinemaSchedules getSchedule(int position)
        {
            return schedules.get(position);
        }
    }

    /**
     * Holds the time, type and price views of one showtime cell, plus its root view, which is used
     * as the click target.
     */
    private static class ScheduleViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;
        TextView timeTxt;
        TextView typeTxt;
        TextView priceTxt;

        public ScheduleViewHolder(@NonNull View itemView)
        {
            super(itemView);
            rootView = itemView;
            timeTxt = itemView.findViewById(R.id.timeTxt);
            typeTxt = itemView.findViewById(R.id.typeTxt);
            priceTxt = itemView.findViewById(R.id.priceTxt);
        }
    }
}
