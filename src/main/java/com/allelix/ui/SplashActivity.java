/*
 * Shows a launch screen that restores the saved session, hands its token to ApiClient and starts a
 * banner fetch, then moves on to MainActivity after three seconds. Meanwhile it shows an ad image
 * from the app config, using AppConfigRepository's cached value or fetching one when none is
 * cached. Tapping the image opens MainActivity with that ad and cancels the timed forward. Both
 * exits finish the splash with the same transition, and the shared handler is cleared when the
 * splash is destroyed, so the timer cannot open MainActivity a second time.
 */
package com.allelix.ui;

import app.image.loader.core.ImageLoader;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.api.net.ApiClient;
import com.api.service.AppConfigRepository;
import com.api.service.BannerRepository;
import com.api.service.UserSession;
import com.api.net.bean.resp.AppConfig;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.log.Logger;
import com.framework.http.ApiCallback;
import com.allelix.PsdApplication;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    /**
     * 加载 开屏广告
     */

    private ImageView mSplashImg;
    /**
     * Built during construction on the main thread, so the delayed forward runs on the UI thread;
     * the timer, the ad click and onDestroy all use this one handler.
     */
    private Handler handler = new Handler();

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

        // Runs before the timer and the config lookup so the session token is set on ApiClient
        // before this screen's later requests.
        initSdk();

        // Automatic forward after 3000 ms with no ad. The ad click handler and onDestroy remove
        // this pending callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing null means no ad is handed on; the ad click path passes the ad instead.
                MainActivity.start(context, null);
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
        }, 3000);

        Logger.debug("META DATA Channel ===> " + PsdApplication.getInstance().getUmengChannel());
        Logger.debug("META DATA Umeng_APP_KEY ===> " + PsdApplication.getInstance().getUmengAppKey());

        // view
        mSplashImg = findView(R.id.splashImg);
        // A cached config is used directly; otherwise it is fetched, and a failed fetch leaves the
        // image without an ad until the three-second forward.
        final AppConfig config = AppConfigRepository.getInstance().getConfig();
        if (config == null) {
            AppConfigRepository.getInstance().fetchConfig(context, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleConfig((AppConfig) data);
                }

                public void handleConfig(AppConfig config) {
                    showAd(config);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }
            });

        } else {
            showAd(config);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within its three seconds opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    private void showAd(final AppConfig config) {
        // 显示广告
        if (config != null && config.getAd() != null) {
            // The ad cover is loaded centre-cropped, and the click listener is attached only when
            // an ad exists, so without one a tap on the image does nothing.
            ImageLoader.getInstance().load(context, config.getAd().getCover(), mSplashImg, -1, new CenterCrop());
            mSplashImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.start(context, config.getAd());
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                }
            });
        }
    }

    private void initSdk() {
        // 加载Session信息
        UserSession.loadSession();
        // 初始化后台API
        ApiClient.getInstance().setToken(UserSession.getToken());
        // 获取Banner
        BannerRepository.getInstance().fetchBanners(context, null);
    }
}
