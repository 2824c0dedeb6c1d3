/*
 * Horizontal strip of date tabs. setTimeLines rebuilds the tabs from a list of TextRecord entries,
 * giving each a TimeLineView that shows the entry's text and carries the entry as its tag.
 * Selecting a tab shows its underline and unselecting hides it, and the selected entry's timestamp
 * goes to the listener set by setOnTimeListener.
 */
package com.allelix.widget.film;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.framework.log.TextRecord;
import com.allelix.R;

import java.util.List;

public class TimeLineLayout extends RelativeLayout {
    private TabLayout tabLayout;
    private TimeSelectListener timeListener;
    public TimeLineLayout(Context context) {
        super(context);
        initView(context);
    }

    public TimeLineLayout(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeLineLayout(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_time_tab_layout,this,true);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The casts hold only for tabs built by setTimeLines, whose custom view is a
                // TimeLineView tagged with a TextRecord.
                TimeLineView tv = (TimeLineView) tab.getCustomView();
                tv.setSelectLineVisible(true);
                TextRecord tr=(TextRecord)tv.getTag();
                if(timeListener!=null){
                    timeListener.onTimeSelected(tr.getTimestamp());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TimeLineView tv = (TimeLineView) tab.getCustomView();
                tv.setSelectLineVisible(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Old tabs are removed first, and an empty list leaves the strip with no tabs. TabLayout
     * selects the first tab added to an empty strip, which shows its underline and reports its
     * timestamp if a listener is already set.
     */
    public synchronized void setTimeLines(List<TextRecord> timestamps){
        tabLayout.removeAllTabs();
        for(TextRecord time:timestamps){
            TabLayout.Tab tab=tabLayout.newTab();
            TimeLineView tv = new TimeLineView(getContext());
            tv.setDateTxt(time.getText());
            tv.setTag(time);
            // Every underline starts hidden; only the selection callback turns one on.
            tv.setSelectLineVisible(false);
            tab.setCustomView(tv);

            tabLayout.addTab(tab);
        }
    }
    public void setOnTimeListener(TimeSelectListener listener){
        this.timeListener=listener;
    }
    public interface TimeSelectListener {
        void onTimeSelected(long timestamp);
    }

}
