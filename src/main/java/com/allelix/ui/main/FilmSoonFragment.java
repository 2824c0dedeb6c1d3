/*
 * Shows upcoming films as a pull-to-refresh list below a header that holds date tabs and two
 * most-popular sections. Each refresh runs loadData, which sends three separate requests: a top-10
 * query for the header's video section, a top-20 query for its expect section, and a list query
 * for the selected date and the current page. The list response replaces the adapter's rows, while
 * a scroll past the end runs loadMore and appends the next page. Each list response turns
 * load-more on or off from its end flag, and its callbacks close the spinner whether the request
 * succeeds or fails.
 */
package com.allelix.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;
import com.api.service.FilmService;
import com.api.net.bean.resp.film.FilmExpectInfo;
import com.api.net.bean.resp.film.FilmInfo;
import com.api.net.bean.resp.film.FilmList;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.log.DateUtils;
import com.framework.log.Logger;
import com.framework.log.TextRecord;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseFragment;
import com.allelix.ui.MVideoPlayerActivity;
import com.allelix.ui.film.FilmDetailActivity;
import com.allelix.ui.film.FilmTimelineActivity;
import com.allelix.ui.film.FilmViewHelper;
import com.allelix.widget.film.SoonHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilmSoonFragment extends BaseFragment {

    /**
     * Handles both refresh and load-more; loadData's list callback closes the refresh spinner
     * through finishLoading, and loadMore closes the load-more footer itself.
     */
    SmartRefreshLayout refreshLayout;

    /**
     * Used instead of a plain RecyclerView because it takes the date and video header through
     * addHeaderView.
     */
    SwipeRecyclerView recyclerView;

    private SoonAdapter adapter;


    /**
     * Built in initView; it receives the date tabs, both most-popular results and the user's tab
     * picks.
     */
    SoonHeaderView headerView; // 头部View

    /**
     * 影片请求
     */
    private FilmService filmRequest = new FilmService();

    /**
     * Built once in initView; loadData gives it to the header and reads entry 0, so it has to hold
     * at least one entry before the first load.
     */
    private List<TextRecord> timelines; // 时间轴列表
    /**
     * Sent as the date of every list query, both refresh and load-more; it takes entry 0's time on
     * the first load and each picked tab's time after that.
     */
    private long selectedTimestamp; // 已选时间
    /**
     * loadData resets the header timelines to the first entry only while this is true, that is on
     * the first load. A header pick clears it, the one setTimeLines makes included, so later loads
     * keep the picked tab.
     */
    private boolean autoTimeline = true; // 是否自动选择时间（第一个)

    /**
     * Holds the page number last returned by the server, not a locally counted one. The refresh callback
     * sets it back to 1 before loadData, and loadMore asks for page + 1.
     */
    private int page = 1;
    /**
     * Same page size for the refresh query and the load-more query.
     */
    private int pageSize = 20;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_film_soon, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Sets up the refresh layout, list, header and adapter, then starts the first load. Load-more
     * stays off until a list response reports that more pages remain.
     */
    private void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh and every autoRefresh call come through here, so each one
                // starts again at page 1 for the current selectedTimestamp.
                page = 1;
                loadData();
            }
        });


        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.split_gray)));

        headerView = new SoonHeaderView(context);
        headerView.setOnTimeLineListener(new SoonHeaderView.OnTimeLineListener() {
            @Override
            public void onTimeLineSelected(TextRecord textRecord) {
                // A tab pick stores its timestamp and turns off auto selection, so loadData does
                // not switch back to the first tab. The refresh it starts then reloads page 1 for
                // that date.
                Logger.debug("当前时间 ==> label:" + textRecord.getText() + " time:" + textRecord.getTimestamp());
                selectedTimestamp = textRecord.getTimestamp();
                autoTimeline = false;
                refreshLayout.autoRefresh();
            }

            @Override
            public void onVideoClick(String videoName, String coverUrl, String videoUrl) {
                // Plays the tapped header video full screen with the name, cover and URL the
                // header passes in.
                MVideoPlayerActivity.start(getActivity(), videoName, coverUrl, videoUrl);
            }
        });
        // Passes the three numbers to DateUtils as they are; the result is only read by loadData.
        timelines = DateUtils.getScheduleDates(5, 7, 30);

        // The header is added to the list before the adapter is set.
        recyclerView.addHeaderView(headerView);

        adapter = new SoonAdapter();
        recyclerView.setAdapter(adapter);

        // Set again just before the first refresh, so that load hands the tabs to the header and
        // uses the first tab's time.
        autoTimeline = true;
        // Starts the first refresh after 100 ms; the refresh callback then resets page and calls
        // loadData.
        refreshLayout.autoRefresh(100);
    }

    private void loadData() {
        if (autoTimeline) {
            headerView.setTimeLines(timelines);
            selectedTimestamp = timelines.get(0).getTimestamp();
        }

        // 加载最受期待前10影片
        filmRequest.queryMostPopularFilms(context, 10, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The top-10 result goes only to the header's video section and does not touch the
                // spinner, which only the list request closes.
                handleVideoList((List<FilmExpectInfo>) obj);
            }

            public void handleVideoList(List<FilmExpectInfo> data) {
                headerView.setVideoData(data);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // On failure the video section keeps what it showed before, and the refresh still
                // ends through the list request.
                Logger.debug("加载最受期待列表失败 ==> " + errorMsg);
            }
        });

        // 加载最受期待前20影片
        filmRequest.queryMostPopularFilms(context, 20, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The top-20 result fills the header's expect section, separate from the top-10
                // video section.
                handleExpectList((List<FilmExpectInfo>) obj);
            }

            public void handleExpectList(List<FilmExpectInfo> data) {
                headerView.setExpectData(data);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                Logger.debug("加载最受期待列表失败 ==> " + errorMsg);
            }
        });

        // 加载市场映期影片
        // The list is requested for `page`. On success its contents replace the adapter's (isOld
        // false), so this path always starts the list over.
        filmRequest.queryFilms(context, "", "0,1", false, selectedTimestamp, 7, -1, page, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleFilmList((FilmList) obj);
            }

            public void handleFilmList(FilmList data) {
                // When data is null the rows, page and load-more state stay as they were, but the
                // spinner still closes below.
                if (adapter != null && data != null) {
                    adapter.refreshFilms(data.getList(), false);
                    // Example: a refresh that returns page 1 makes the next loadMore ask for page
                    // 2, and if that returns page 2 the one after asks for 3.
                    page = data.getPage();

                    // When isIsEnd is true the footer is turned off; when false, the next scroll
                    // to the bottom calls loadMore.
                    refreshLayout.setEnableLoadMore(!data.isIsEnd());
                }
                // Placed after the null check, so the refresh spinner stops even when the response
                // carries no data.
                finishLoading();
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // A failed refresh only closes the spinner; the rows, page and load-more flag keep
                // their earlier values.
                finishLoading();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Same query as loadData except the page, which is one past the last page the server
        // returned.
        filmRequest.queryFilms(context, "", "0,1", false, selectedTimestamp, 7, -1, page + 1, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleMoreFilms((FilmList) obj);
            }

            public void handleMoreFilms(FilmList data) {

                if (adapter != null && data != null) {
                    // Passes isOld as true, so the new films are added after the ones already
                    // shown instead of replacing them.
                    adapter.refreshFilms(data.getList(), true);
                    // Takes the server's page number, so the next loadMore continues from the page
                    // just loaded.
                    page = data.getPage();

                    refreshLayout.setEnableLoadMore(!data.isIsEnd());
                }
                // Closes the footer after a success, and onFailed does the same, so the footer
                // stops on either outcome.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // The page is not changed here, so the next scroll asks for the same page + 1
                // again.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Only ends the refresh spinner; the load-more footer is closed separately in loadMore's
     * callbacks.
     */
    private void finishLoading() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }


    /**
     * Holds the views of one item_film_soon row, which bindHolder fills and attaches clicks to.
     */
    private class SoonViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView titleTxt;
        private TextView actorsTxt; // 主演
        private TextView directorTxt;   // 导演
        private TextView timeTxt;  // 时间
        private TextView descriptionTxt;   // 类型
        private Button buyBtn;

        public SoonViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.coverImg);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            actorsTxt = itemView.findViewById(R.id.actorsTxt);
            directorTxt = itemView.findViewById(R.id.directorTxt);
            timeTxt = itemView.findViewById(R.id.timeTxt);
            buyBtn = itemView.findViewById(R.id.buyBtn);
            descriptionTxt = itemView.findViewById(R.id.descriptionTxt);
        }
    }

    /**
     * Keeps the film rows shown below the header; refreshFilms is the only method here that
     * changes them.
     */
    private class SoonAdapter extends RecyclerView.Adapter {
        private List<FilmInfo> films = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast relies on every holder coming from createHolder, which only builds
            // SoonViewHolder.
            bindHolder((SoonViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public SoonViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_soon, parent, false);
            return new SoonViewHolder(itemView);
        }

        public void bindHolder(@NonNull SoonViewHolder holder, int position) {
            // The position indexes films directly, and the adapter counts rows from films.size().
            final FilmInfo film = films.get(position);

            holder.titleTxt.setText(film.getName()); // 电影名
            holder.actorsTxt.setText("主演: " + film.getActors()); // 主演
            holder.directorTxt.setText("导演: " + film.getDirector()); // 导演
            // Loads the cover with center crop and shows the default film cover as the
            // placeholder.
            ImageLoader.getInstance().load(holder.itemView.getContext(),
                    film.getCover(), holder.coverImg, R.mipmap.icon_default_film_cover,
                    new CenterCrop());
            // Only the month and day of the release timestamp are shown.
            holder.timeTxt.setText("上映时间: " + DateUtils.formatDate(film.getReleaseTs(), DateUtils.DateFormatType.ONLY_MONTH_DAY)); // 上映时间
            holder.descriptionTxt.setText(film.getType());
            FilmViewHelper.setFilmTypes(holder.titleTxt, film.getVfx());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 opens the detail screen with the whole FilmInfo; any other status
                    // opens it by film code with the show flag set to true.
                    if (film.getStatus() == 1) {
                        FilmDetailActivity.launchFilmDetail(context, film);
                    } else {
                        FilmDetailActivity.launchFilmDetailWithShow(context, film.getCode(), true);
                    }
                }
            });

            // Status 1 labels the button 预售 and opens the showtime timeline; any other status
            // labels it 想看 and opens the same detail screen as a row tap.
            holder.buyBtn.setText(film.getStatus() == 1 ? "预售" : "想看");
            holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (film.getStatus() == 1) {
                        FilmTimelineActivity.start(context, film.getCode(), film.getName());
                    } else {
                        FilmDetailActivity.launchFilmDetailWithShow(context, film.getCode(), true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return films == null ? 0 : films.size();
        }

        /**
         * 重新刷新数据
         */
        public synchronized void refreshFilms(List<FilmInfo> filmList, boolean isOld) {
            // False replaces and true appends. Example: with 20 rows shown, a load-more of 20
            // leaves 40, and a refresh of 20 leaves 20.
            if (!isOld) {
                films.clear();
            }
            // A null list adds nothing, so a refresh with null empties the rows and an append with
            // null leaves them unchanged.
            if (filmList != null) {
                films.addAll(filmList);
            }
            // Redraws every row, because the change may be a full replace.
            notifyDataSetChanged();
        }
    }
}
