package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * Stand-in for MagicIndicator's indicator type, as far as its callers go: a view laid under the
 * titles that marks the selected one.
 */
public interface IPagerIndicator {
    /**
     * @param titleView the title of the selected page
     */
    void onPageSelected(View titleView);
}
