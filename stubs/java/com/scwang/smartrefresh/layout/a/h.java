package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's refresh layout interface, as the callers name it: the type the
 * refresh and load-more listeners are given.
 */
public interface h {
}
