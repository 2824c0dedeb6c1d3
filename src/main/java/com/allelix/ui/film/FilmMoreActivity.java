/*
 * Shows a paged, pull-to-refresh list of films filtered by the status passed in the launching
 * intent, with item buttons whose label and target depend on the mode extra. onCreate wires the
 * refresh layout and then triggers an automatic refresh, which runs loadFirstPage. Scrolling to
 * the end runs loadNextPage, but only once load-more has been enabled. Both loads feed
 * FilmAdapter.updateFilms, which replaces or appends rows. They share pageIndex and the refresh
 * layout, whose refresh or load-more state each callback must end. The screen subscribes to the
 * event bus in onCreate, unsubscribes in onDestroy, and closes itself on one event type.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.core.ImageLoader;
import com.api.net.bean.resp.film.FilmInfo;
import com.api.net.bean.resp.film.FilmList;
import com.api.service.FilmService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilmMoreActivity extends BaseActivity {
    private SwipeRecyclerView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Read from the STATUS extra and sent as the filter in every film query; it is null when the
     * extra is absent.
     */
    private String status;
    /**
     * Read from the MODE extra and defaults to 0 when absent; bindFilmHolder treats 1 as one row
     * style and every other value as the other.
     */
    private int mode;
    private FilmAdapter adapter = new FilmAdapter();
    private FilmService listApi = new FilmService();
    /**
     * The page counter is 1-based. loadFirstPage asks for page 1, loadNextPage bumps it before
     * requesting and steps it back when no page comes, and a successful load overwrites it with
     * the page the server reports.
     */
    private int pageIndex = 1;
    /**
     * The same page size goes into both the first-page and next-page requests.
     */
    private final int pageSize = 20;

    /**
     * Starts this screen with the mode and status that onCreate reads back, so the extra keys here
     * and in onCreate must match.
     */
    public static void start(Context context, int mode, String status) {
        Intent intent = new Intent();
        intent.putExtra("MODE", mode);
        intent.putExtra("STATUS", status);
        intent.setClass(context, FilmMoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_film_more;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This subscription is what lets onEvent close the screen. It is undone in onDestroy.
        registerEventBus();

        status = getIntent().getStringExtra("STATUS");
        mode = getIntent().getIntExtra("MODE", 0);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until a first page arrives and reports more data, so the list cannot
        // ask for page 2 before page 1 is in.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadNextPage();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFirstPage();
            }
        });

        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        listView.setAdapter(adapter);

        // Fires onRefresh, so the first page loads through the same path as a user pull.
        refreshLayout.autoRefresh();
    }

    private void loadFirstPage() {
        // Both loads send the same filter arguments and differ only in the page and
        // append/replace, so change them together.
        listApi.queryFilms(context, "", status, true, -1L, -1, -1, 1, pageSize, new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the service hands back a FilmList for this query.
                onFilmListLoaded((FilmList) result);
            }

            @Override
            public void onFailed(int failCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // A failure still ends the refresh animation; the list keeps whatever rows it
                // already had.
                finishRefresh();
            }

            public void onFilmListLoaded(FilmList films) {
                // A missing body or list ends the refresh without touching the rows or pageIndex.
                if(films == null || films.getList() == null) {
                    finishRefresh();
                    return;
                }
                // Takes the page the server reports instead of assuming 1, so the next load asks
                // for the page after it.
                pageIndex = films.getPage();
                adapter.updateFilms(films.getList(), false);
                // Load-more stays enabled only while the server says more pages remain; for
                // example, isIsEnd true on page 3 turns it off.
                refreshLayout.setEnableLoadMore(!films.isIsEnd());
                finishRefresh();
            }
        });
    }

    private void loadNextPage() {
        // Advanced before the request so the query asks for the next page; after page 2 has
        // loaded, this asks for page 3.
        pageIndex += 1;
        listApi.queryFilms(context, "", status, true, -1L, -1, -1, pageIndex, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onFilmListLoaded((FilmList) result);
            }

            @Override
            public void onFailed(int failCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // Rolls back the increment so the next load-more asks for the same page again.
                pageIndex -= 1;
                finishLoadMore();
            }

            public void onFilmListLoaded(FilmList films) {
                if(films == null || films.getList() == null) {
                    // The same rollback as on failure, so an empty reply does not skip a page.
                    pageIndex -= 1;
                    finishLoadMore();
                    return;
                }
                pageIndex = films.getPage();
                // Appends, unlike loadFirstPage, which replaces.
                adapter.updateFilms(films.getList(), true);
                refreshLayout.setEnableLoadMore(!films.isIsEnd());
                finishLoadMore();
            }
        });
    }

    /**
     * Both helpers only act once onCreate has assigned refreshLayout.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    private void finishLoadMore() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Holds the rows shown in listView. Only updateFilms changes the list, and it always follows
     * with a full notifyDataSetChanged.
     */
    private class FilmAdapter extends RecyclerView.Adapter {
        private List<FilmInfo> films = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindFilmHolder((FilmItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createFilmHolder(parent, viewType);
        }

        @NonNull
        public FilmItemViewHolder createFilmHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_soon, parent, false);
            return new FilmItemViewHolder(itemView);
        }

        /**
         * Fills one row. The labels get fixed prefixes, the release timestamp is formatted as
         * month and day only, and FilmViewHelper receives the title view together with the film's
         * vfx value.
         */
        public void bindFilmHolder(@NonNull FilmItemViewHolder holder, int position) {
            final FilmInfo filmInfo = films.get(position);
            holder.titleTxt.setText(filmInfo.getName());
            holder.actorsTxt.setText("主演: " + filmInfo.getActors());
            holder.directorTxt.setText("导演: " + filmInfo.getDirector());

            ImageLoader.getInstance().displayImage(holder.itemView.getContext(), filmInfo.getCover()
                    , holder.coverImg, R.mipmap.icon_default_film_cover, new CenterCrop());
            holder.timeTxt.setText("上映时间: " + DateUtils.formatDate(filmInfo.getReleaseTs(), DateUtils.DateFormatType.ONLY_MONTH_DAY));
            holder.descriptionTxt.setText(filmInfo.getType());

            FilmViewHelper.setFilmTypes(holder.titleTxt, filmInfo.getVfx());

            // 根据模式 设置条目样式
            if(mode == 1) {
                // Mode 1 always shows the solid button, which opens the timeline; tapping the row
                // opens the detail from the whole FilmInfo.
                holder.buyBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_solid));
                holder.buyBtn.setText("购买");
                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilmDetailActivity.launchFilmDetail(context, filmInfo);
                    }
                });
            } else {
                // In any other mode, status 1 makes the button open the timeline and the row open
                // the detail. Any other status sends both the button and the row to the detail by
                // code, with the show flag true.
                holder.buyBtn.setText(filmInfo.getStatus() == 1 ? "预售" : "想看");
                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(filmInfo.getStatus() == 1) {
                            FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
                        } else {
                            FilmDetailActivity.launchFilmDetailWithShow(context, filmInfo.getCode(), true);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(filmInfo.getStatus() == 1) {
                            FilmDetailActivity.launchFilmDetail(context, filmInfo);
                        } else {
                            FilmDetailActivity.launchFilmDetailWithShow(context, filmInfo.getCode(), true);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return films == null ? 0 : films.size();
        }

        /**
         * When isMore is false the rows are cleared before adding, so a refresh replaces them;
         * when it is true a page is appended. A null list empties the rows on a refresh and leaves
         * them unchanged on an append.
         */
        public synchronized void updateFilms(List<FilmInfo> list, boolean isMore) {
            if(!isMore) {
                films.clear();
            }
            if(list != null) {
                films.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    private class FilmItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView titleTxt;
        private TextView actorsTxt;
        private TextView directorTxt;
        private TextView timeTxt;
        private TextView descriptionTxt;
        private Button buyBtn;

        public FilmItemViewHolder(@NonNull View itemView) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem taggedItem) {
        // Only type 24577 closes the screen; events of any other type are ignored. Delivery
        // happens on the main thread, so finish is called there.
        if (taggedItem.getType() == 24577) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onCreate.
        unregisterEventBus();
    }
}
