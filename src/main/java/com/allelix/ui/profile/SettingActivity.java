/*
 * Settings screen whose rows open the password change, password recovery and about screens, clear
 * the image cache and log the user out. A single `onClick` dispatches on view id for every row
 * registered in `initViews`; the close image has its own listener. The cache row shows the
 * computed cache size, which is recomputed after clearing.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.api.service.UserSession;
import com.api.net.ApiClient;
import com.framework.eventbus.TaggedItem;
import com.framework.log.CacheUtil;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.ChangePasswordActivity;
import com.allelix.ui.ForgotActivity;
import com.allelix.ui.LoginActivity;

import per.goweii.anylayer.common.TipLayer;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_settings;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These rows all share this activity's `onClick`, which tells them apart by view id.
        findView(R.id.changeLayout).setOnClickListener(this);
        findView(R.id.forotLayout).setOnClickListener(this);
        findView(R.id.cacheLayout).setOnClickListener(this);
        findView(R.id.notificationLayout).setOnClickListener(this);
        findView(R.id.aboutLayout).setOnClickListener(this);
        findView(R.id.logoutBtn).setOnClickListener(this);
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeLayout:
                // Changing the password needs an active session; without one, the login screen
                // opens instead.
                if (UserSession.isLoggedIn()) {
                    ChangePasswordActivity.start(context);
                } else {
                    LoginActivity.start(context);
                }
                break;
            case R.id.forotLayout:
                ForgotActivity.start(context);
                break;
            case R.id.cacheLayout:
                confirmClearCache();
                break;
            case R.id.notificationLayout:
                break;
            case R.id.aboutLayout:
                AboutActivity.start(context);
                break;
            case R.id.logoutBtn:
                // Logout clears the session and empties the API token, so later requests go
                // without it. It then posts a `TaggedItem` event for subscribers elsewhere and
                // closes the screen.
                UserSession.logout();
                ApiClient.getInstance().setToken("");
                postEvent(new TaggedItem(4098));
                finish();
                break;
        }
    }

    private void showCacheSize() {
        try {
            // If computing the size throws, the exception is printed and the label keeps its
            // previous text.
            String size = CacheUtil.getCacheSize(this);
            ((TextView) findView(R.id.cacheTxt)).setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmClearCache() {
        showConfirmDialog("确定要清除缓存吗？", "确定", "取消", new TipLayer.OnNoClickListener() {
            @Override
            public void onNo() {
            }
        }, new TipLayer.OnYesClickListener() {
            @Override
            public void onYes() {
                // Clears Glide's cache, deletes Glide's default disk cache directory under the app
                // cache dir, then recomputes the size shown.
                CacheUtil.clearGlideCache(context);
                CacheUtil.deleteCacheDir(context, context.getCacheDir() + "/image_manager_disk_cache/");
                showCacheSize();
            }
        });
    }
}
