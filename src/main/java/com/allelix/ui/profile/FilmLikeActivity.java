/*
 * Shows a paged, pull-to-refresh list of the user's films that FilmService.queryMyFilms returns
 * for type 0. onCreate wires the close button and initViews, then autoRefresh fires the listener's
 * onRefresh, which calls loadFirstPage. The page field is shared by both loaders. Load-more stays
 * off until a reply reports that more pages exist. Each reply goes to FilmAdapter.setFilms, which
 * replaces the rows on refresh and appends them on load-more, and then the matching animation is
 * closed. Each row shows the cover, name, release day, director, actors and a coloured score, plus
 * a status-dependent button that opens FilmTimelineActivity.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.film.FilmSeeInfo;
import com.api.service.FilmService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.film.FilmTimelineActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我喜欢的电影
 */

public class FilmLikeActivity extends BaseActivity {

    //控件对象
    private SmartRefreshLayout refreshLayout;        //下拉刷新对象
    private SwipeRecyclerView listView;                   //列表对象
    /**
     * Created when the field is initialised, so it already exists when initViews attaches it to
     * the list and when the callbacks feed it data.
     */
    private FilmAdapter adapter = new FilmAdapter(); //适配器对象

    private FilmService filmApi = new FilmService();

    /**
     * Page numbers start at 1. loadFirstPage resets this to 1, loadNextPage raises it before
     * requesting, a successful next-page reply overwrites it with the page the server reports, and
     * a failed one takes it back so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Sent with every request, for the first page and for later pages alike.
     */
    private int pageSize = 20;


    /**
     * 启动界面
     */
    public static void start(Context context) {
        // An explicit intent that names this class, so the system opens this screen directly.
        Intent intent = new Intent();
        intent.setClass(context, FilmLikeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //关闭按钮
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化view
        initViews();

        //加载第一页数据
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //下拉刷新
        refreshLayout = findView(R.id.refreshLayout);
        // Lets the list content move along with the header and footer while the user drags.
        refreshLayout.setEnableHeaderTranslationContent(true);     //启用加载
        refreshLayout.setEnableFooterTranslationContent(true);     //启用刷新
        // A pull-down goes to loadFirstPage and a pull-up goes to loadNextPage, so both loaders
        // are started only through this layout.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFirstPage();
            }
        });
        // Off at first, so no next-page request can go out before page 1 has arrived and said
        // whether it is the last page.
        refreshLayout.setEnableLoadMore(false);

        //列表
        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));                                               //垂直列表
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));     //分隔线
        listView.setAdapter(adapter);
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // Starts again from page 1 on every refresh, however far the user had loaded before.
        page = 1;

        //类型0: 喜欢的电影
        filmApi.queryMyFilms(context, page, pageSize, 0, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback hands over a plain Object, so this cast assumes the service always
                // returns a PageResult of FilmSeeInfo. Any other type would throw a
                // ClassCastException here.
                handleResult((PageResult<FilmSeeInfo>)result);
            }

            public void handleResult(PageResult<FilmSeeInfo> result) {
                if (result == null) {
                    return;
                }

                // Passing false clears the old rows first, so a refresh never leaves stale films
                // below the new page.
                adapter.setFilms(result.getList(), false);               //设置数据
                // A last page disables pull-up. Any other reply re-enables it for the next
                // loadNextPage.
                refreshLayout.setEnableLoadMore(!result.isEnd());    //是否还有更多
                refreshLayout.finishRefresh(); //关闭加载动画
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);

                //关闭加载动画
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Raised before the request so that it asks for the next page. For example, after page 1
        // has loaded, this requests page 2.
        page++;

        filmApi.queryMyFilms(context, page, pageSize, 0, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((PageResult<FilmSeeInfo>)result);
            }

            public void handleResult(PageResult<FilmSeeInfo> result) {
                if (result == null) {
                    return;
                }

                // The reply's own page number is kept, so later requests follow what the server
                // actually returned.
                page = result.getPage();

                //设置数据
                adapter.setFilms(result.getList(), true);

                refreshLayout.setEnableLoadMore(!result.isEnd());    //是否还有更多
                refreshLayout.finishLoadMore();                  //关闭刷新动画
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
                // Takes back the increment from loadNextPage. For example, if page 3 fails, page
                // goes back to 2 and the next pull-up asks for 3 again.
                page--;

                //关闭刷新动画
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        // The content layout that holds closeImg, refreshLayout and listView, which onCreate and
        // initViews look up.
        return R.layout.subview_profile_film_like;
    }


    /**
     * 适配器
     */
    public class FilmAdapter extends RecyclerView.Adapter {

        //列表数据
        private List<FilmSeeInfo> films;  //内容数据


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates FilmHolder instances.
            bindFilm((FilmHolder)holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createFilmHolder(parent, viewType);
        }

        @NonNull
        public FilmHolder createFilmHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. Passing the
            // parent still gives the row its layout params.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_like, parent, false);
            return new FilmHolder(view);
        }

        public void bindFilm(@NonNull FilmHolder holder, int position) {
            // The position comes from RecyclerView, so it is always below getItemCount and the
            // list lookup stays in range.
            final FilmSeeInfo film = getFilm(position);

            //封面
            ImageLoader.getInstance().display(context, film.getCover(), holder.coverImg, R.mipmap.icon_default_film_cover, new CenterCrop());

            holder.titleTxt.setText(film.getName());

            // The release timestamp is formatted to the day only and placed between the two fixed
            // labels.
            String releaseStr = "上映时间: " + DateUtils.formatDate(film.getReleaseTs(), DateUtils.DateFormatType.ONLY_DAY) + "上映";
            holder.timeTxt.setText(releaseStr);

            holder.directorTxt.setText("导演: " + film.getDirector());

            holder.actorsTxt.setText("主演: " + film.getActors());

            String scoreStr = "电影评分: " + film.getScore();
            SpannableString ss = new SpannableString(scoreStr);
            // The span starts after the label, so only the score value is coloured. For example,
            // "电影评分: 8.5" has a six-character label, so characters 6 to 9 are tinted.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FCB535")), "电影评分: ".length(), scoreStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.scoreTxt.setText(ss);

            //预售
            if (film.getStatus() == 0 || film.getStatus() == 1) {
                holder.buyBtn.setVisibility(View.VISIBLE);
                holder.buyBtn.setText("预售");
            }
            //购票
            else if (film.getStatus() == 2) {
                holder.buyBtn.setVisibility(View.VISIBLE);
                holder.buyBtn.setText("购票");
            }
            //隐藏按钮
            else if (film.getStatus() == 3) {
                holder.buyBtn.setVisibility(View.GONE);
            }

            // Set on every bind so that a recycled row opens the film it now shows, passing that
            // film's code and name.
            holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilmTimelineActivity.start(context, film.getCode(), film.getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports an empty list until the first setFilms call creates the backing list.
            return films == null ? 0 : films.size();
        }

        private FilmSeeInfo getFilm(int position) {
            return films.get(position);
        }

        /**
         * 设置数据
         */
        public synchronized void setFilms(List<FilmSeeInfo> newFilms, boolean append) {
            // Created lazily, so getItemCount must handle null before the first reply arrives.
            if (films == null) {
                films = new ArrayList<>();
            }

            if (!append) {
                films.clear();
            }

            if (newFilms != null) {
                // A null list from the server adds nothing, yet a refresh still clears the old
                // rows.
                films.addAll(newFilms);
            }

            // Redraws every row, because a refresh may have replaced the whole list.
            notifyDataSetChanged();
        }
    }

    /**
     * holder
     */
    public static class FilmHolder extends RecyclerView.ViewHolder {

        private ImageView coverImg;      //封面
        private TextView titleTxt;
        private TextView scoreTxt;
        private TextView timeTxt;
        private TextView directorTxt;
        private TextView actorsTxt;
        private Button buyBtn;                   //购票按钮

        //holder对象
        public FilmHolder(@NonNull View itemView) {
            // Looks up each child view once, so binding can set them directly on every reuse.
            super(itemView);

            this.coverImg = itemView.findViewById(R.id.coverImg);
            this.titleTxt = itemView.findViewById(R.id.titleTxt);
            this.scoreTxt = itemView.findViewById(R.id.scoreTxt);
            this.timeTxt = itemView.findViewById(R.id.timeTxt);
            this.directorTxt = itemView.findViewById(R.id.directorTxt);
            this.actorsTxt = itemView.findViewById(R.id.actorsTxt);
            this.buyBtn = itemView.findViewById(R.id.buyBtn);
        }
    }
}
