package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Stand-in for MagicIndicator's ViewPagerHelper, as far as its callers go: keeps an indicator on
 * the pager's page.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
