/*
 * Shows a paged list of news of one type, chosen by the int passed to start, with pull-to-refresh
 * and load-more. onCreate reads the type, and initViews wires the views and calls autoRefresh,
 * whose refresh callback runs loadFirstPage, while load-more runs loadNextPage. Both loaders call
 * NewsService with pageSize, feed the adapter, store the page number the server reports in the
 * shared page field, and close the matching spinner. Tapping an item opens NewsDetailActivity with
 * the same type.
 */
package com.allelix.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.news.NewsInfo;
import com.api.service.NewsService;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.adapter.NewsAdapter;
import com.allelix.base.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

/**
 * 影视新闻
 */
public class GossipActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;

    /**
     * Read from the "TYPE" extra; any value other than the news type's value gets the gossip
     * title.
     */
    private int newsType;
    /**
     * Last page number reported by the server, and loadNextPage asks for this plus one. Example:
     * after page 1 loads, load-more asks for page 2, and if the server answers page 2, the next
     * request is page 3.
     */
    private int page = 1;
    private int pageSize = 20;

    public static void start(Context context, int newsType) {
        Intent intent = new Intent();
        intent.setClass(context, GossipActivity.class);
        intent.putExtra("TYPE", newsType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the activity was started without the extra.
        this.newsType = getIntent().getIntExtra("TYPE", 0);

        initViews();
    }

    private void initViews() {

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTxt = findView(R.id.titleTxt);
        titleTxt.setText((newsType == NewsType.TYPE_NEWS.getType()
                ? NewsType.TYPE_NEWS : NewsType.TYPE_GOSSIP).getTitle());

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        // One listener serves both gestures, each mapped to its own loader.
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

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));

        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnNewsClickListener(new NewsAdapter.NewsClickListener() {
            @Override
            public void onNewsLike(NewsInfo newsInfo) {

            }

            @Override
            public void onNewsClick(NewsInfo newsInfo) {
                NewsDetailActivity.start(context, newsInfo, newsType);
            }
        });

        // Starts the first load after a 50 ms delay by firing the refresh callback, so the header
        // spinner shows until finishRefresh closes it.
        refreshLayout.autoRefresh(50);
    }

    private void loadFirstPage() {
        // Always requests page 1 whatever page holds, so a refresh restarts paging; the adapter
        // gets false here and true for later pages.
        NewsService.create().getNewsList(context, newsType, 1, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback hands back an Object, which is cast unchecked, so a result of
                // another type fails here with ClassCastException.
                handleResult((PageResult<NewsInfo>) result);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.debug("获取新闻资讯失败 ==> " + message);
                // page is left unchanged, but the spinner must still be closed or the refresh
                // header would stay visible.
                finishRefresh();
            }

            public void handleResult(PageResult<NewsInfo> result) {
                if (adapter != null) {
                    adapter.appendNews(result.getList(), false);
                }
                page = result.getPage();
                updateLoadMore(result);
                finishRefresh();
                Logger.debug("获取新闻资讯 ==> " + JsonUtils.toJson(result));
            }
        });
    }

    private void loadNextPage() {
        // Failure leaves page unchanged, so the next load-more asks for the same page number
        // again.
        NewsService.create().getNewsList(context, newsType, page + 1, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((PageResult<NewsInfo>) result);
            }

            public void handleResult(PageResult<NewsInfo> result) {
                if (adapter != null) {
                    adapter.appendNews(result.getList(), true);
                }
                page = result.getPage();
                updateLoadMore(result);
                finishLoadMore();
                Logger.debug("获取新闻资讯 ==> " + JsonUtils.toJson(result));
            }

            @Override
            public void onFailed(int code, String message) {
                finishLoadMore();
                Logger.debug("获取新闻资讯失败 ==> " + message);
            }
        });
    }

    private void finishRefresh() {
        if (refreshLayout != null) refreshLayout.finishRefresh();
    }

    private void finishLoadMore() {
        if (refreshLayout != null) refreshLayout.finishLoadMore();
    }

    private void updateLoadMore(PageResult<NewsInfo> result) {
        // An end result switches load-more off until a later result that is not the end, such as
        // one from a refresh, switches it back on.
        refreshLayout.setEnableLoadMore(!result.isEnd());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_discovery_gossip;
    }
}
