package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener.
 */
public interface OnRefreshListener {
    /**
     * Called when a refresh starts; the listener loads the first page.
     */
    void onRefresh(RefreshLayout refreshLayout);
}
