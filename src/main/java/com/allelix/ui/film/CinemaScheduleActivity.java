/*
 * Shows one cinema's details and its film schedule, opened through a deep-link URI whose query
 * holds cinemaId and filmCode. onCreate reads both values, binds the views with the content area
 * hidden, fetches the cinema from ApiClient and registers on the event bus; onDestroy unregisters.
 * When the cinema arrives, its name, address and service icons are filled in, and
 * CinemaScheduleView loads schedules with an event id of 0. A bus event of type 32769 reloads the
 * same schedules with the id of the event it carries. The film title in the bar appears once the
 * app bar has scrolled past 100 pixels.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.net.bean.resp.film.CinemaInfo;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.LinkType;
import com.allelix.widget.CinemaScheduleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 影院排期页
 */
public class CinemaScheduleActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTxt;
    private TextView addressTxt;
    private TextView filmTitleTxt;
    private LinearLayout serviceLayout;
    private CinemaScheduleView cinemaScheduleView;
    private View contentLayout;
    private AppBarLayout appBarLayout;

    /**
     * Parsed from the launching URI in onCreate and reused for every schedule load, including
     * reloads triggered from the event bus.
     */
    private long cinemaId;
    private String filmCode;
    /**
     * Null until the fetch succeeds; the click handlers for the title, map and discount areas read
     * it.
     */
    private CinemaInfo cinemaInfo;

    /**
     * 打开格式化Url(通过DeepLink打开)
     *
     * @param context  context
     * @param cinemaId 影院ID
     * @param filmCode 影片编码
     */
    public static void openFormattedUrl(Context context, long cinemaId, String filmCode) {
        // The LinkType entry is used as a format pattern, with cinemaId and filmCode filling its
        // placeholders in that order; onCreate reads these values back from the query of such a
        // URI.
        String url = String.format(LinkType.getDescByNum(3), cinemaId, filmCode);
        openUrl(context, url);
    }

    public static void openUrl(Context context, String url) {
        Intent intent;
        Uri uri = Uri.parse(url);
        // An ACTION_VIEW intent lets the system pick the receiving activity from the URI instead
        // of naming a class.
        intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URI must carry a numeric cinemaId, because Long.valueOf throws on a missing or
        // non-numeric value; a missing filmCode just stays null.
        Uri uri = getIntent().getData();
        cinemaId = Long.valueOf(uri.getQueryParameter("cinemaId"));
        filmCode = uri.getQueryParameter("filmCode");

        // Views are bound before the fetch starts so that the callback can fill them.
        initViews();
        loadCinemaInfo();

        //注册事件
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除事件
        unregisterEventBus();
    }

    private void initViews() {
        findView(R.id.closeImg).setOnClickListener(this);
        findView(R.id.titleLayout).setOnClickListener(this);
        findView(R.id.mapImg).setOnClickListener(this);
        findView(R.id.discountLayout).setOnClickListener(this);

        titleTxt = findView(R.id.titleTxt);
        filmTitleTxt = findView(R.id.filmTitleTxt);
        addressTxt = findView(R.id.addressTxt);
        serviceLayout = findView(R.id.serviceLl);

        contentLayout = findView(R.id.contentLayout);
        // Stays hidden until a non-null cinema arrives, so nothing half-filled shows when the
        // fetch fails or returns null.
        contentLayout.setVisibility(View.GONE);

        cinemaScheduleView = findView(R.id.cinemaScheduleView);

        appBarLayout = findView(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                onAppBarOffsetChanged(appBarLayout, verticalOffset);
            }
        });

        // The schedule view drives the activity's shared loading indicator for its own requests.
        cinemaScheduleView.setOnLoadingListener(new CinemaScheduleView.OnLoadingListener() {
            @Override
            public void onLoadingStart() {
                showLoading();
            }

            @Override
            public void onLoadingEnd() {
                hideLoading();
            }
        });
    }

    private void loadCinemaInfo() {
        // The indicator is hidden on both outcomes: in onCinemaLoaded on success, and in onFailed
        // together with the server message.
        showLoading();
        ApiClient.getInstance().getCinema(context, cinemaId, new ApiCallback<CinemaInfo>() {
            @Override
            public void onSuccess(CinemaInfo cinemaInfo) {
                onCinemaLoaded(cinemaInfo);
            }

            @Override
            public void onFailed(int code, String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImg: {
                finish();
                break;
            }
            case R.id.titleLayout: {
                CinemaDetailActivity.start(context, cinemaInfo.getId());
                break;
            }
            case R.id.mapImg: {
                CinemaMapActivity.start(context, cinemaInfo);
                break;
            }
            case R.id.discountLayout: {
                DiscountCenterActivity.start(context, cinemaInfo.getId());
                break;
            }
        }
    }

    private void onCinemaLoaded(CinemaInfo cinemaInfo) {
        // The field is assigned even when the result is null; in that case the content stays
        // hidden, and hideLoading still runs.
        this.cinemaInfo = cinemaInfo;
        if (cinemaInfo != null) {
            contentLayout.setVisibility(View.VISIBLE);
            showCinemaInfo(this.cinemaInfo);
        }
        hideLoading();
    }

    private void showCinemaInfo(CinemaInfo cinemaInfo) {
        this.cinemaInfo = cinemaInfo;
        titleTxt.setText(this.cinemaInfo.getName());
        addressTxt.setText(this.cinemaInfo.getAddress());

        serviceLayout.setVisibility(View.VISIBLE);
        FilmViewHelper.addServiceViews(context, this.cinemaInfo, serviceLayout);

        filmTitleTxt.setText(this.cinemaInfo.getName());
        // Passes 0 as the event id, where onEvent passes the id of a promotion.
        cinemaScheduleView.loadSchedules(cinemaId, 0L, filmCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem taggedItem) {
        // A promotion signed up for (CinemaEventIntroActivity) prices the tickets chosen from here.
        if (taggedItem.getType() == 32769) {
            // The payload is cast to EventListInfo, so events of this type must carry one; the
            // event id is the only value that differs from the first load.
            cinemaScheduleView.loadSchedules(cinemaId, ((EventListInfo) taggedItem.getData()).getId(), filmCode);
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = 1.0f * Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (filmTitleTxt == null) return;

        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
        // hence the absolute value: at -150 the title shows, and at -80 it is hidden again.
        if (Math.abs(verticalOffset) > 100) {
            filmTitleTxt.setVisibility(View.VISIBLE);
        } else {
            filmTitleTxt.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_cinema_schedule;
    }
}
