/*
 * Lists the promotions offered by one cinema, whose id arrives as the CINEMA_ID extra, beneath a
 * banner strip sized from the screen width. onCreate wires the close and add buttons and the list
 * with its adapter, then sets up the banner, loads the events and registers on the event bus;
 * onDestroy unregisters. Tapping an event opens CinemaEventIntroActivity for it. A bus event of
 * type 32769, the same one that makes CinemaScheduleActivity reload its schedules, closes this
 * screen.
 */
package com.allelix.ui.film;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.service.BannerRepository;
import com.api.service.DiscoveryEventRepository;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.allelix.R;
import com.allelix.adapter.CinemaEventAdapter;
import com.allelix.base.BaseActivity;
import com.allelix.route.BannerJumper;
import com.allelix.ui.profile.CinemaCardAddActivity;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscountCenterActivity extends BaseActivity {
    private RecyclerView listView;
    private CinemaEventAdapter adapter;

    /**
     * Defaults to 0 when the extra is missing, and is sent unchanged to the event query.
     */
    private long cinemaId;

    public static void start(Context context, long cinemaId) {
        Intent intent = new Intent();
        intent.setClass(context, DiscountCenterActivity.class);
        intent.putExtra("CINEMA_ID", cinemaId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cinemaId = getIntent().getLongExtra("CINEMA_ID", 0L);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.addTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CinemaCardAddActivity.start(context);
            }
        });

        listView = findView(R.id.listView);
        adapter = new CinemaEventAdapter();
        listView.setLayoutManager(new LinearLayoutManager(context));
        DefaultItemDecoration divider = new DefaultItemDecoration(getResources().getColor(R.color.split_gray));
        listView.addItemDecoration(divider);
        listView.setAdapter(adapter);
        // Only the tapped EventListInfo is passed on; the position is not used.
        adapter.setOnEventClickListener(new CinemaEventAdapter.EventClickListener() {
            @Override
            public void onEventClick(int position, EventListInfo cinemaEvent) {
                CinemaEventIntroActivity.start(context, cinemaEvent);
            }
        });

        initBanner();
        loadEvents();

        //注册事件
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem taggedItem) {
        // The event may be posted while other screens sit above this one; this subscriber only
        // removes this list from the back stack.
        if (taggedItem.getType() == 32769) {
            finish();
        }
    }

    private void initBanner() {
        final BGABanner bannerView = findViewById(R.id.bgaBanner);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // The banner spans the screen width minus 32 dp and keeps a 343:132 ratio. On a 1080 px
        // screen at 3x density, the width is 1080 − 96 = 984 and the height is 984 × 132 / 343 =
        // 378; because the product is formed before dividing, the integer division truncates only
        // once.
        int width = (int) (screenWidth - ScreenUtils.dpToPx(context, 32.0F));
        final int height = width * 132 / 343;

        bannerView.setAdapter(new BGABanner.Adapter<ImageView, BannerItem>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable final BannerItem model, int position) {
                // Each cover loads with the film-detail background as its placeholder and Glide's
                // RoundedCorners set to a 5-pixel radius.
                ImageLoader.getInstance().load(context, model.getCover(), itemView, R.mipmap.icon_film_detail_background,
                        new RoundedCorners(5));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this page's model, so each page navigates to its
                        // own banner target.
                        BannerJumper.navigate(context, model);
                    }
                });
            }
        });

        // Only the height is overridden; the width comes from the layout.
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.height = height;
        bannerView.setLayoutParams(layoutParams);
        // A failed fetch is only logged, so the banner keeps whatever visibility the layout gives
        // it.
        BannerRepository.getInstance().refreshBanners(context, 8, new ApiCallback<List<BannerItem>>() {
            @Override
            public void onSuccess(List<BannerItem> data) {
                showBanners(data);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.debug("首页底部banner失败 ==> " + message);
            }

            private void showBanners(List<BannerItem> data) {
                // A null or empty list hides the strip so that no blank space is left; otherwise
                // the items are set and the strip is made visible.
                if (data == null || data.size() == 0) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    bannerView.setData(data, null);
                    bannerView.setVisibility(View.VISIBLE);
                }
                Logger.debug("获取页面banner ==> " + JsonUtils.toJson(data));
            }
        });
    }

    private void loadEvents() {
        DiscoveryEventRepository.getInstance().fetchCinemaEvents(context, cinemaId, new ApiCallback<List<EventListInfo>>() {
            @Override
            public void onSuccess(List<EventListInfo> data) {
                showEvents(data);
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the adapter is left untouched and only the server message is toasted.
                showToast(message);
            }

            private void showEvents(List<EventListInfo> data) {
                // Items reach the adapter only through this success path.
                adapter.setItems(data);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_discount_center;
    }
}
