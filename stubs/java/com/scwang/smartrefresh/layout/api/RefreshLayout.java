package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout: the type the refresh and load-more listeners
 * are given.
 */
public interface RefreshLayout {
}
