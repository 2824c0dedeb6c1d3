package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for SmartRefreshLayout's load-more listener, as the callers name it.
 */
public interface a_2 {
    /**
     * Called when the list asks for more; the listener loads the next page.
     */
    void a(h refreshLayout);
}
