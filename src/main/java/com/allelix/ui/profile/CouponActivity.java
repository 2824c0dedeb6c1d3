/*
 * Shows the user's coupons as three swipeable tabs under a title strip. onCreate builds one
 * CouponFragment per tab before initViews hands the fragments to a FragmentStatePagerAdapter. That
 * adapter gives each fragment a "TYPE" argument equal to its index plus one, which the fragment
 * uses to choose which coupons to load and how to draw them. The MagicIndicator navigator draws
 * one title per tabTitles entry, and clicking a title moves the pager. ViewPagerHelper keeps the
 * strip in step when the pager is swiped, and a header button opens CouponAddActivity.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allelix.R;
import com.allelix.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class CouponActivity extends BaseActivity {
    private ViewPager viewPager;

    /**
     * One fragment per tab, in tabTitles order. The pager count comes from this list and the
     * titles from tabTitles, so both must have the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles = new String[]{"未使用", "已使用", "已失效"};

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_coupon;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before initViews because the pager adapter reads this list as soon as it is
        // attached.
        fragments.add(new CouponFragment());
        fragments.add(new CouponFragment());
        fragments.add(new CouponFragment());

        initViews();
    }

    private void initViews() {
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.addTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponAddActivity.start(context);
            }
        });

        viewPager = findView(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every tab's fragment alive, so swiping does not
        // recreate fragments or reload their lists.
        viewPager.setOffscreenPageLimit(3);

        MagicIndicator titleIndicator = findView(R.id.titleIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The strip's title count follows tabTitles, which is three here.
                return (tabTitles == null ? 0 : tabTitles.length);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.text_hint));
                titleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                titleView.setText(tabTitles[position]);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        // Adjust mode spreads the three titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        titleIndicator.setNavigator(commonNavigator);

        // Links the strip to the pager so swipes move the indicator and title colours.
        ViewPagerHelper.bind(titleIndicator, viewPager);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = fragments.get(i);
            Bundle data = new Bundle();
            data.putInt("TYPE", i+1);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
