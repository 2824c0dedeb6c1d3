package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout, as far as its callers go: a frame around the list, without pull
 * gestures, header or footer. autoRefresh starts a refresh, which calls the refresh listener. While
 * load-more is on, a scroll that reaches the end of the list inside (the first RecyclerView in the
 * layout) calls the load-more listener. As in the library, a refresh or a load-more runs until
 * finishRefresh or finishLoadMore finishes it, and none starts while one runs.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView list = findList(this);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only a downward scroll that ends at the last row asks for more, once per
                    // such scroll.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && loadMoreEnabled
                            && loadMoreListener != null && !refreshing && !loading) {
                        loading = true;
                        loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                    }
                }
            });
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    /**
     * Turns load-more on or off.
     */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Turns pull-to-refresh on or off: there is no pull gesture here, and autoRefresh refreshes
     * either way.
     */
    public void setEnableRefresh(boolean enabled) {
    }

    /**
     * Moves the content with the header: there is no header here.
     */
    public void setEnableHeaderTranslationContent(boolean enabled) {
    }

    /**
     * Moves the content with the footer: there is no footer here.
     */
    public void setEnableFooterTranslationContent(boolean enabled) {
    }

    /**
     * Loads more on reaching the end without a pull: that is the only way here.
     */
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    /**
     * Starts a refresh after the given milliseconds: the refresh listener is called on the main
     * looper.
     */
    public void autoRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null && !refreshing && !loading) {
                    refreshing = true;
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        }, delayed);
    }

    /**
     * Finishes a refresh: there is no header to hide.
     */
    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * Finishes a load-more: there is no footer to hide.
     */
    public void finishLoadMore() {
        loading = false;
    }

    /**
     * Starts a refresh now, as autoRefresh(0).
     */
    public void autoRefresh() {
        autoRefresh(0);
    }
}
