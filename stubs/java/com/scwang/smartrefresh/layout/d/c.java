package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout's refresh listener, as the callers name it.
 */
public interface c {
    /**
     * Called when a refresh starts; the listener loads the first page.
     */
    void b(h refreshLayout);
}
