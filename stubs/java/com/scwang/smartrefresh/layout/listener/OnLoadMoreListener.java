package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener.
 */
public interface OnLoadMoreListener {
    /**
     * Called when the list asks for more; the listener loads the next page.
     */
    void onLoadMore(RefreshLayout refreshLayout);
}
