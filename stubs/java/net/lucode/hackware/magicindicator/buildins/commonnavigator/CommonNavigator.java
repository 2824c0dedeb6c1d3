/*
 * Lays the adapter's titles in a row over its indicator and marks the selected one. Unlike the
 * library, whose titles scroll sideways outside adjust mode and whose indicator follows page
 * swipes, this stub never scrolls the row and moves the line only on each selection.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Stand-in for MagicIndicator's CommonNavigator, as far as its callers go: a row of the adapter's
 * titles over its indicator line. In adjust mode the titles share the width evenly.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final LinearLayout titleLayout;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;

    public CommonNavigator(Context context) {
        super(context);
        titleLayout = new LinearLayout(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        titleLayout.removeAllViews();
        // The indicator goes first, so it is drawn under the titles and leaves their touches alone.
        indicator = adapter.getIndicator(getContext());
        addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            titleLayout.addView((View) adapter.getTitleView(getContext(), i), params);
        }
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= titleLayout.getChildCount()) {
            return;
        }
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) titleLayout.getChildAt(i);
            if (i == position) {
                title.onSelected();
            } else {
                title.onDeselected();
            }
        }
        indicator.onPageSelected(titleLayout.getChildAt(position));
    }
}
