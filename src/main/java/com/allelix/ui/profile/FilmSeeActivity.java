/*
 * Shows a paged, pull-to-refresh list of the films that FilmService.queryMyFilms returns for type
 * 1. It uses the same flow as the liked-films screen: onCreate calls initViews, autoRefresh
 * triggers loadFirstPage, and load-more stays off until a reply reports more pages. Both loaders
 * share the page field and feed FilmAdapter.setFilms, which replaces rows or appends them. Each
 * row hides the buy button. A film without a comment shows a tappable score area that opens
 * FilmCommentEditActivity. A film with a comment shows its star rating, score and text instead.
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
import android.widget.LinearLayout;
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
import com.allelix.ui.film.FilmCommentEditActivity;
import com.allelix.ui.film.FilmOrder;
import com.allelix.widget.ratingStar.RatingStarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我看过的电影
 */

public class FilmSeeActivity extends BaseActivity {

    //控件对象
    private SmartRefreshLayout refreshLayout;        //下拉刷新对象
    private SwipeRecyclerView listView;                   //列表对象
    /**
     * Created when the field is initialised, so it exists before initViews attaches it and before
     * any reply arrives.
     */
    private FilmAdapter adapter = new FilmAdapter(); //适配器对象

    private FilmService filmApi = new FilmService();

    /**
     * Page numbers start at 1. loadFirstPage resets this to 1, loadNextPage raises it before
     * requesting, a successful next-page reply overwrites it with the server's page, and a failed
     * one takes it back so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Sent with every request made by either loader.
     */
    private int pageSize = 20;


    /**
     * 启动界面
     */
    public static void start(Context context) {
        // An explicit intent that names this class, so the system opens this screen directly.
        Intent intent = new Intent();
        intent.setClass(context, FilmSeeActivity.class);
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
        // Lets the list content move with the header and footer while the user drags.
        refreshLayout.setEnableHeaderTranslationContent(true);     //启用加载
        refreshLayout.setEnableFooterTranslationContent(true);     //启用刷新
        // A pull-down goes to loadFirstPage and a pull-up goes to loadNextPage. No other code
        // starts them.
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
        // Off at first, so a next-page request cannot go out before page 1 has said whether more
        // pages exist.
        refreshLayout.setEnableLoadMore(false);

        //列表
        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));                                               //垂直列表
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));     //分隔线
        listView.setAdapter(adapter);
    }

    /**
     * 加载第一页的电影数据
     */

    private void loadFirstPage() {
        // Starts again from page 1 on each refresh, whatever had been loaded before.
        page = 1;

        //类型1: 看过的电影
        filmApi.queryMyFilms(context, page, pageSize, 1, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback gives a plain Object, so the cast assumes a PageResult of
                // FilmSeeInfo. Any other type throws a ClassCastException here.
                handleResult((PageResult<FilmSeeInfo>)result);
            }

            public void handleResult(PageResult<FilmSeeInfo> result) {
                if (result == null) {
                    return;
                }

                // Passing false clears the old rows, so a refresh shows only the new first page.
                adapter.setFilms(result.getList(), false);  //设置数据
                // A last page disables pull-up. Any other reply enables it.
                refreshLayout.setEnableLoadMore(!result.isEnd());  //是否还有更多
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
     * 加载下一页的电影数据
     */

    private void loadNextPage() {
        // Raised before the request so that it asks for the next page. For example, after page 1
        // has loaded, this asks for page 2.
        page++;

        filmApi.queryMyFilms(context, page, pageSize, 1, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((PageResult<FilmSeeInfo>)result);
            }

            public void handleResult(PageResult<FilmSeeInfo> result) {
                if (result == null) {
                    return;
                }

                // Keeps the page number the server reports, so later requests continue from it.
                page = result.getPage();

                //设置数据
                adapter.setFilms(result.getList(), true);

                refreshLayout.setEnableLoadMore(!result.isEnd());    //是否还有更多
                refreshLayout.finishLoadMore();                  //关闭刷新动画
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
                // Takes back the increment. For example, if page 3 fails, page returns to 2 and
                // the next pull-up asks for page 3 again.
                page--;

                //关闭刷新动画
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        // The content layout that holds closeImg, refreshLayout and listView.
        return R.layout.subview_profile_film_see;
    }


    /**
     * 适配器
     */
    public class FilmAdapter extends RecyclerView.Adapter {

        //列表数据
        private List<FilmSeeInfo> films;     //内容数据


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates FilmHolder instances.
            bindFilm((FilmHolder)holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createFilmHolder(parent, viewType);
        }

        @NonNull
        public FilmHolder createFilmHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates the watched-film row without attaching it, because RecyclerView does the
            // attaching.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_saw, parent, false);
            return new FilmHolder(view);
        }

        public void bindFilm(@NonNull FilmHolder holder, int position) {
            final FilmSeeInfo film = getFilm(position);

            //封面
            ImageLoader.getInstance().display(context, film.getCover(), holder.coverImg,R.mipmap.icon_default_film_cover, new CenterCrop());

            holder.titleTxt.setText(film.getName());

            String releaseStr = "上映时间: " + DateUtils.formatDate(film.getReleaseTs(), DateUtils.DateFormatType.ONLY_DAY) + "上映";
            holder.timeTxt.setText(releaseStr);

            holder.directorTxt.setText("导演: " + film.getDirector());

            holder.actorsTxt.setText("主演: " + film.getActors());

            String scoreStr = "电影评分: " + film.getScore();
            SpannableString ss = new SpannableString(scoreStr);
            // Only the score value after the six-character label is tinted. For example, "电影评分:
            // 7.0" has characters 6 to 9 coloured.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FCB535")), "电影评分: ".length(), scoreStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.scoreTxt.setText(ss);

            // This screen hides the buy button for every row, whatever the film's status.
            holder.buyBtn.setVisibility(View.GONE);

            //尚未评价
            if (film.getComment() == null) {
                holder.commentLayout.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.scoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editor receives a FilmOrder that carries only the film name and the
                        // film code as its id.
                        FilmOrder order = new FilmOrder();
                        order.setFilmName(film.getName());
                        order.setFilmId(film.getCode());

                        FilmCommentEditActivity.start(context, order);
                    }
                });
            }
            //已经评价
            else {
                holder.commentLayout.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                // Clears the listener so a recycled row that once showed an unrated film cannot
                // open the editor for this rated one.
                holder.scoreLayout.setOnClickListener(null);

                // The arithmetic works out to half the comment score as the star rating. For
                // example, a score of 8 gives 800.0, then 400.0, then 4.0.
                holder.ratingStarView.setRating((float) (film.getComment().getScore() * 100.0 / 2.0 / 100.0));
                // Concatenating with an empty string turns the numeric score into text for the
                // label.
                holder.scoreLabelTxt.setText("" + film.getComment().getScore());
                holder.commentTxt.setText(film.getComment().getContent());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the first setFilms call creates the list.
            return films == null ? 0 : films.size();
        }

        private FilmSeeInfo getFilm(int position) {
            return films.get(position);
        }

        /**
         * 设置数据
         */
        public synchronized void setFilms(List<FilmSeeInfo> newFilms, boolean append) {
            // Created lazily on the first reply, so getItemCount has to handle null before then.
            if (films == null) {
                films = new ArrayList<>();
            }

            if (!append) {
                films.clear();
            }

            if (newFilms != null) {
                // A null page adds nothing, but a refresh still clears the old rows.
                films.addAll(newFilms);
            }

            // Redraws all rows, because a refresh can replace the whole list.
            notifyDataSetChanged();
        }
    }

    /**
     * holder
     */
    public static class FilmHolder extends RecyclerView.ViewHolder {

        private ImageView coverImg;                         //封面
        private TextView titleTxt;
        private TextView timeTxt;
        private TextView directorTxt;
        private TextView actorsTxt;
        private TextView scoreTxt;
        private TextView commentTxt;

        private Button buyBtn;      //预售&购票
        private LinearLayout commentLayout;   //评论布局
        private RatingStarView ratingStarView;  //评分view
        private LinearLayout scoreLayout;     //评分按钮
        private TextView scoreLabelTxt;       //分值

        //holder对象
        public FilmHolder(@NonNull View itemView) {
            // Each child view is looked up once here, so binding can reuse it on every recycle.
            super(itemView);

            this.coverImg = itemView.findViewById(R.id.coverImg);
            this.titleTxt = itemView.findViewById(R.id.titleTxt);
            this.timeTxt = itemView.findViewById(R.id.timeTxt);
            this.directorTxt = itemView.findViewById(R.id.directorTxt);
            this.actorsTxt = itemView.findViewById(R.id.actorsTxt);
            this.scoreTxt = itemView.findViewById(R.id.scoreTxt);
            this.commentTxt = itemView.findViewById(R.id.commentTxt);

            this.buyBtn = itemView.findViewById(R.id.buyBtn);   //预售&购票按钮

            this.commentLayout = itemView.findViewById(R.id.commentLayout);    //评论布局
            this.ratingStarView = itemView.findViewById(R.id.ratingStarView);    //评分星级
            this.scoreLayout = itemView.findViewById(R.id.scoreLayout);
            this.scoreLabelTxt = itemView.findViewById(R.id.scoreLabelTxt);      //分值
        }
    }
}
