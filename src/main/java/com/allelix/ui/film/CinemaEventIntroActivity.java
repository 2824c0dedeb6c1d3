/*
 * Shows one event's title and introduction with a banner strip, and lets the user sign up. The
 * event comes from the launch extra. Signing up posts it on the bus as a tagged item of type 32769
 * and closes the screen. Banner items come from BannerRepository, and each one opens through
 * BannerJumper.
 */
package com.allelix.ui.film;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.service.BannerRepository;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.BannerJumper;

import java.util.List;

public class CinemaEventIntroActivity extends BaseActivity {

    public static void start(Context context, EventListInfo event){
        Intent intent = new Intent();
        intent.setClass(context, CinemaEventIntroActivity.class);
        intent.putExtra("EVENT", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the extra that start sets; it is used right away, so start must be given an
        // event.
        final EventListInfo event = (EventListInfo)getIntent().getSerializableExtra("EVENT");

        findView(R.id.closeImg).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        findView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up button passes on the same event read from the extra.
                signUp(event);
            }
        });

        ((TextView)findView(R.id.titleTxt)).setText(event.getName());

        ((TextView)findView(R.id.introTxt)).setText(event.getIntroduce());

        initBanner();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_cinema_event_intro;
    }

    private void initBanner(){
        final BGABanner bannerView = findViewById(R.id.bgaBanner);

        // Width is the screen width minus 32dp, and the height keeps a 343:132 ratio. For example,
        // a 1080 px screen at density 3 gives 984 px width and 984 * 132 / 343 = 378 px after
        // integer division.
        int bannerWidth = (int)(ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32));
        int height = bannerWidth * 132 / 343;

        bannerView.setAdapter(new BGABanner.Adapter<ImageView, BannerItem>() {

            @Override
            public void fillBannerItem(BGABanner banner, final ImageView itemView, @Nullable final BannerItem model, int position) {
                // Loads the cover with a placeholder image and rounded corners of radius 5.
                ImageLoader.getInstance().load(context,
                        model.getCover(),
                        itemView,
                        R.mipmap.icon_film_detail_background,
                        new RoundedCorners(5));

                itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a banner hands its item to BannerJumper.
                        BannerJumper.navigate(context, model);
                    }
                } );
            }
        });

        // The height is set before any data loads, so the strip already has its size.
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        lp.height = height;
        bannerView.setLayoutParams(lp);

        // Requests banners, passing 8 along with the context.
        BannerRepository.getInstance().refreshBanners(context, 8, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                showBanners((List<BannerItem>)data);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Logger.debug("首页底部banner失败 ==> " + error);
            }

            public void showBanners(List<BannerItem> banners){
                // A null or empty result hides the banner. Failure only logs, so the banner keeps
                // its layout visibility.
                if ( banners == null || banners.size() == 0){
                    bannerView.setVisibility(View.GONE);
                } else {
                    bannerView.setData(banners, null);
                    bannerView.setVisibility(View.VISIBLE);
                }
                Logger.debug("获取页面banner ==> " + JsonUtils.toJson(banners));
            }
        });
    }

    private void signUp(EventListInfo event){
        // Posts the event under type 32769, which CinemaDetailActivity listens for, then closes
        // this screen.
        TaggedItem taggedItem = new TaggedItem(32769);
        taggedItem.setData(event);
        postEvent( taggedItem );
        finish();
    }
}
