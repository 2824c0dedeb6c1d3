package com.framework.widgets;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The tab strip of a layout; callers move its indicator with setScrollPosition.
 */
public class EnhanceTabLayout extends TabLayout {

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
