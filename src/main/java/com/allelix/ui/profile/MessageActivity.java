/*
 * Hosts two tabs in one container, each a SystemNoticeFragment given a different TYPE argument.
 * Tapping a tab's layout switches between them. onCreate must run bindTabs before
 * showDefaultFragment, because updateTabColors uses the tab text views. It must also run
 * initFragments before showDefaultFragment, because that method reads fragment 0 from the map.
 * switchTab adds a fragment to the container the first time it is shown, then hides the current
 * one and shows the chosen one, so each fragment keeps its state instead of being recreated.
 * currentIndex records which fragment is visible.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.base.BaseFragment;

import java.util.HashMap;

/**
 * 消息中心
 */

public class MessageActivity extends BaseActivity {

    //tab
    private final int noticeTab = 0;      //系统通知tab
    /**
     * The tab constants are also the map keys and the values of currentIndex.
     */
    private final int likeTab = 1;        //点赞tab

    //控件对象
    private TextView noticeTxt; //系统通知
    private TextView likeTxt;   //点赞

    //fragment
    private int containerId = R.id.container;       //容器id
    /**
     * Keyed by tab constant. Entries are filled once in initFragments and never replaced.
     */
    private HashMap<Integer, BaseFragment> fragments = new HashMap<>();   //所有的fragment
    /**
     * Set to 0 in showDefaultFragment. switchTab uses it to skip repeat taps and to find the
     * fragment to hide.
     */
    private int currentIndex;       //当前fragment下标

    /**
     * 启动界面
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //关闭按钮
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //绑定tab
        bindTabs();

        //初始化fragment
        initFragments();

        //显示第一个fragment
        showDefaultFragment();
    }

    /**
     * 绑定tab
     */
    private void bindTabs() {

        //系统通知
        findView(R.id.noticeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(noticeTab);
            }
        });

        //点赞
        findView(R.id.likeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(likeTab);
            }
        });

        //tab文案
        noticeTxt = findView(R.id.noticeTxt);
        likeTxt = findView(R.id.likeTxt);
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {

        //通知fragment
        SystemNoticeFragment noticeFragment = new SystemNoticeFragment();
        Bundle noticeBundle = new Bundle();
        // The notice tab's fragment gets TYPE 2 in its arguments. The like tab's fragment gets
        // TYPE 3 below.
        noticeBundle.putInt("TYPE", 2);
        noticeFragment.setArguments(noticeBundle);

        fragments.put(noticeTab, noticeFragment);

        //点赞fragment
        SystemNoticeFragment likeFragment = new SystemNoticeFragment();
        Bundle likeBundle = new Bundle();
        likeBundle.putInt("TYPE", 3);
        likeFragment.setArguments(likeBundle);

        fragments.put(likeTab, likeFragment);
    }

    /**
     * 添加默认的fragment
     */
    private void showDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Tabs restored after a recreation are removed, so only the fresh first tab shows.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            // Only fragments placed in this activity's container are removed, so restored copies
            // of the tabs do not overlap the fresh ones.
            if (restored.getId() == containerId) {
                transaction.remove(restored);
            }
        }

        // Key 0 is the notice tab, because noticeTab is 0.
        transaction.add(containerId, fragments.get(0));

        //默认第一个为可见
        this.currentIndex = 0;

        //文字颜色
        updateTabColors(currentIndex);

        // Uses a plain commit, which runs during onCreate before any state has been saved.
        transaction.commit();
    }

    /**
     * 更新文字颜色
     */
    private void updateTabColors(int index) {
        // The selected tab gets the normal text colour and the other gets the hint colour. An
        // index that matches no tab changes nothing.
        if (index == noticeTab) {
            noticeTxt.setTextColor(getResources().getColor(R.color.text_normal));
            likeTxt.setTextColor(getResources().getColor(R.color.text_hint));
        }
        else if (index == likeTab) {
            noticeTxt.setTextColor(getResources().getColor(R.color.text_hint));
            likeTxt.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    /**
     * 选择tab
     */
    private synchronized void switchTab(int index) {

        //点击同一个tab
        if (currentIndex == index) {
            // Returning here prevents hiding and showing the same fragment.
            return;
        }

        //要显示的fragment
        Fragment fragment = fragments.get(index);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //切换到当前的fragment
        if (!fragment.isAdded()) {
            // Added only on its first display. Later switches just hide or show fragments that are
            // already in the container.
            transaction.add(containerId, fragment);           //添加
        }

        //隐藏原来的fragment
        transaction.hide(fragments.get(currentIndex));

        //显示要切换的fragment
        transaction.show(fragments.get(index));

        //设置状态
        currentIndex = index;
        updateTabColors(currentIndex);

        // Allows state loss, so a switch made after the activity has saved its state does not
        // throw IllegalStateException. That switch may then be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_message;
    }
}
