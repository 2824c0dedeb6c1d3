package com.scwang.smartrefresh.layout.d;

/**
 * Stand-in for SmartRefreshLayout's listener for both refresh and load-more, as the callers name it.
 */
public interface d extends c, a_2 {
}
