/*
 * Shows a paged, pull-to-refresh list of the cinemas for one event and hands the tapped cinema
 * back to the caller. onCreate reads the event id and title from the intent. initViews wires the
 * refresh layout, the recycler and the filter view, shows the stored list, and schedules a
 * refresh. A refresh runs loadCinemas for page 1, and scrolling to the end runs loadMoreCinemas
 * for the next page. Filter changes write the sort, area or activity fields and reload from page
 * 1, and both loaders read those fields plus the current city and saved location. Each successful
 * load stores the rows shown, so the next open can display them before the network answers.
 */
package com.allelix.ui.event;

import android.app.Activity;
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

import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.CinemaList;
import com.api.plugin.location.CityManager;
import com.api.service.FilmService;
import com.framework.http.ApiCallback;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.film.FilmViewHelper;
import com.allelix.widget.FilterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryEventCinemaActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CinemaAdapter adapter;
    private FilterView filterView;

    private String searchKeyword = "";

    /**
     * Area label picked in the filter view, sent as the keyword of every query; empty until an
     * area is chosen.
     */
    private String keyword = "";
    /**
     * Activity id from the filter view, -1 until one is picked, passed to the query unchanged.
     */
    private int activityFilter = -1;
    /**
     * Sort tab index from the filter view; queries use 1 until a tab is chosen.
     */
    private int sortFilter = 1;

    /**
     * Read from the "ID" extra in onCreate (-1 when absent) and sent with every page request.
     */
    private long eventId = -1;

    /**
     * Serves both the network queries and the storage slot that loadCachedCinemas reads and the
     * loaders overwrite.
     */
    private FilmService cinemaApi = new FilmService();

    /**
     * Always the number of the last page shown. loadCinemas resets it to 1, and loadMoreCinemas
     * raises it only after a page of the current list arrives.
     */
    private int pageNo = 1;
    /**
     * Rows asked for per request, the same for the first page and for each later page.
     */
    int pageSize = 20;
    /**
     * Raised by each loadCinemas, so a page that loadMoreCinemas asked for before it is dropped.
     */
    private int reloads = 0;

    /**
     * Opens with request code 1; the picked cinema comes back as result code 1 with a CinemaInfo
     * under "INFO".
     */
    public static void start(Activity context, long eventId, String title) {
        Intent intent = new Intent();
        intent.setClass(context, DiscoveryEventCinemaActivity.class);
        intent.putExtra("ID", eventId);
        intent.putExtra("TITLE", title);

        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventId = getIntent().getLongExtra("ID", -1);
        String title = getIntent().getStringExtra("TITLE");

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findView(R.id.titleTxt)).setText(title);

        // initViews runs first, so the stored rows are on screen and the auto refresh is scheduled
        // before this direct first-page request starts.
        initViews();
        loadCinemas();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableFooterTranslationContent(true);
        // Pull-down replaces the rows with page 1; pull-up at the end appends the next page.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreCinemas();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadCinemas();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        adapter = new CinemaAdapter();
        recyclerView.setAdapter(adapter);

        filterView = findViewById(R.id.filterView);
        filterView.loadCities();
        // Each filter change stores the new value and reloads from page 1, since the rows shown
        // were fetched with the old filter.
        filterView.setOnSelectListener(new FilterView.OnFilterSelectListener() {
            @Override
            public void onTabChanged(int tab) {
                sortFilter = tab;
                loadCinemas();
            }

            @Override
            public void onAreaSelected(String areaLabel) {
                keyword = areaLabel;
                loadCinemas();
            }

            @Override
            public void onActivitySelected(int activityId) {
                activityFilter = activityId;
                loadCinemas();
            }
        });

        // Stored rows fill the list before any request answers, so the screen is not empty while
        // loading.
        loadCachedCinemas();

        // Starts the refresh animation after 100 ms, which fires onRefresh and so another
        // loadCinemas.
        refreshLayout.autoRefresh(100);
    }

    /**
     * Replaces the adapter rows (append false) with the stored list; if storage holds nothing, the
     * list stays as it is.
     */
    private void loadCachedCinemas() {
        // the last loaded list is kept under this key
        CinemaList cachedData = cinemaApi.loadFromStorage(327696, CinemaList.class);
        if (cachedData != null) {
            adapter.updateCinemas(cachedData, false);
        }
    }

    /**
     * Fetches page 1 and replaces all rows; it also moves on the reload counter, so an older
     * load-more answer will not be appended.
     */
    private void loadCinemas() {
        pageNo = 1;
        reloads++;

        // "0" is sent as the city code when no current city is set.
        String cityCode = "0";
        if (CityManager.getInstance().getCurrentCity() != null) {
            cityCode = CityManager.getInstance().getCurrentCity().getCode();
        }

        // The first two entries of the saved location go to the query as the two position
        // arguments.
        double[] lbsInfo = CityManager.getInstance().getSavedLocation();
        cinemaApi.queryCinemas(context, "", "", 0, cityCode, keyword, activityFilter, sortFilter, lbsInfo[0], lbsInfo[1], eventId, pageNo, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleCinemaList((CinemaList)o);
            }

            // Replaces the rows, stores this page, and turns load-more on only while the answer
            // says more pages remain; for example, isEnd true disables the footer.
            public void handleCinemaList(CinemaList list) {
                if (adapter != null) {
                    adapter.updateCinemas(list, false);
                    cinemaApi.saveToStorage(327696, list);
                }

                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadMore(!list.isEnd());
                    refreshLayout.finishRefresh();
                }
            }

            // Only the refresh animation ends; whatever rows were shown, stored or earlier, stay.
            @Override
            public void onFailed(int errCode, String errMsg) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                Logger.debug("加载影院列表失败 ==> " + errMsg);
            }
        });
    }

    /**
     * Requests pageNo + 1 without changing pageNo first. With pageNo 2, page 3 is requested, and
     * pageNo becomes 3 only when that page is accepted.
     */
    private void loadMoreCinemas() {
        String cityCode = "0";
        if (CityManager.getInstance().getCurrentCity() != null) {
            cityCode = CityManager.getInstance().getCurrentCity().getCode();
        }

        double[] lbsInfo = CityManager.getInstance().getSavedLocation();
        // Snapshot of the reload counter at request time, compared again when the answer arrives.
        final int reload = reloads;
        cinemaApi.queryCinemas(context, "", "", 0, cityCode, keyword, activityFilter, sortFilter, lbsInfo[0], lbsInfo[1], eventId, pageNo + 1, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleCinemaList((CinemaList)o);
            }

            public void handleCinemaList(CinemaList list) {
                // A page of the list before a full reload is dropped; only its loading ends.
                if (reload != reloads) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                pageNo++;
                if (adapter != null) {
                    adapter.updateCinemas(list, true);
                    // The cache keeps every row shown, not this page alone.
                    list.setList(adapter.cinemas);
                    cinemaApi.saveToStorage(327696, list);
                }
                if (refreshLayout != null) {
                    // isEnd of this latest page decides whether another load-more may start.
                    refreshLayout.setEnableLoadMore(!list.isEnd());
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // pageNo is untouched on failure, so the next pull-up asks for the same page
                // again.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
                Logger.debug("加载更多影院列表失败 ==> " + errMsg);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_discovery_event_cinema_list;
    }

    /**
     * Looks up each row's subviews once when the row is inflated, so bindHolder only sets values
     * on recycled rows.
     */
    private class CinemaViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        ImageView boughtImg;
        TextView priceTxt;
        TextView unitTxt;
        TextView addressTxt;
        TextView distanceTxt;
        LinearLayout serviceLayout;
        View itemView;

        public CinemaViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;

            nameTxt = itemView.findViewById(R.id.cinemaNameTxt);
            boughtImg = itemView.findViewById(R.id.boughtImg);
            priceTxt = itemView.findViewById(R.id.priceTxt);
            unitTxt = itemView.findViewById(R.id.unitTxt);
            addressTxt = itemView.findViewById(R.id.addressTxt);
            distanceTxt = itemView.findViewById(R.id.distanceTxt);
            serviceLayout = itemView.findViewById(R.id.serviceLl);
        }
    }

    /**
     * Holds the rows in cinemas; updateCinemas is the only place they change, and every change
     * redraws the whole list.
     */
    private class CinemaAdapter extends RecyclerView.Adapter {

        private List<CinemaInfo> cinemas;

        public CinemaAdapter() {
            cinemas = new ArrayList<>();
        }

        /**
         * With append false the rows are cleared first, so an empty or null inner list empties the
         * screen; with append true the new rows go after the existing ones. A null CinemaList
         * changes nothing.
         */
        public synchronized void updateCinemas(CinemaList list, boolean append) {
            if (list == null || cinemas == null) return;

            if (!append) {
                cinemas.clear();
            }
            if (list.getList() != null && list.getList().size() > 0) {
                cinemas.addAll(list.getList());
            }

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CinemaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @NonNull
        public CinemaViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_cinema, parent, false);

            return new CinemaViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((CinemaViewHolder) viewHolder, position);
        }

        /**
         * Every view is set on each bind, so a recycled row keeps nothing from the cinema it
         * showed before.
         */
        public void bindHolder(@NonNull CinemaViewHolder holder, int position) {
            final CinemaInfo cinema = getItem(position);

            holder.nameTxt.setText(cinema.getName());

            holder.boughtImg.setVisibility(cinema.isOnceBought() ? View.VISIBLE : View.GONE);

            holder.priceTxt.setVisibility(View.VISIBLE);
            // The lowest price is divided by 100.0 and printed as a double; for example, 3550
            // shows "35.5" and 3500 shows "35.0".
            holder.priceTxt.setText(cinema.getLowestPrice() / 100.0 + "");
            holder.unitTxt.setVisibility(View.VISIBLE);

            holder.addressTxt.setText(cinema.getAddress());


            // Distance text is set only when positive, and the visibility is set separately, so a
            // recycled row hides a stale distance.
            if (cinema.getDistance() > 0) {
                holder.distanceTxt.setText(StringUtils.formatDecimal(cinema.getDistance()) + "KM");
            }
            holder.distanceTxt.setVisibility(cinema.getDistance() > 0 ? View.VISIBLE : View.GONE);

            // Old service views are removed before the helper adds new ones; otherwise a recycled
            // row would gather views from earlier cinemas.
            holder.serviceLayout.removeAllViews();
            FilmViewHelper.addServiceViews(context, cinema, holder.serviceLayout);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("INFO", cinema);

                    // Result code 1 plus the "INFO" extra is what the caller of start receives for
                    // request code 1.
                    setResult(1, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cinemas.size();
        }

        private CinemaInfo getItem(int position) {
            return cinemas.get(position);
        }
    }
}
