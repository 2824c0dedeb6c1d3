/*
 * Shows a promotional event opened from a link whose activityId query parameter names the event.
 * The event detail is fetched first and supplies the title, background image and rule text; only
 * after it arrives does loadCinemas query cinemas for the event. The first cinema returned becomes
 * the selection, and its schedules load into the embedded schedule view, whose loading callbacks
 * drive this screen's loading indicator. A cinema returned with request and result code 1 replaces
 * the selection and triggers a reload.
 */
package com.allelix.ui.event;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.plugin.location.CityManager;
import com.api.service.DiscoveryEventRepository;
import com.api.service.FilmService;
import com.api.net.bean.resp.event.DiscoveryEventInfo;
import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.CinemaList;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.framework.log.Logger;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.route.LinkType;
import com.allelix.base.BaseActivity;
import com.allelix.widget.CinemaScheduleView;
import com.allelix.widget.dialog.EventDescDialog;

public class DiscoveryEventActivity extends BaseActivity {

    public static void startWithUrl(Context activity, String linkStr) {
        // Starts through an implicit ACTION_VIEW intent, so the link must match an intent filter
        // that resolves to this screen; onCreate reads activityId from its query.
        Uri uri = Uri.parse(linkStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    public static void startByActivityId(Context activity, long eventId) {
        // Builds the link from the format string LinkType returns for that code, with eventId
        // substituted, so this method and startWithUrl reach the screen the same way.
        Uri uri = Uri.parse(String.format(LinkType.getDescByNum(7), eventId));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private ImageView backgroundImg;
    private TextView cinemaTxt, addressTxt;
    private CinemaScheduleView mScheduleView;
    private View contentLayout;
    private LinearLayout cinemaLayout;
    private DiscoveryEventInfo eventInfo;
    private CinemaInfo cinema;
    private long activityId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_discovery_event;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // The launching intent must carry a data link whose activityId parameter is a decimal
        // number such as 42, since it is parsed with Long.valueOf.
        activityId = Long.valueOf(uri.getQueryParameter("activityId"));

        backgroundImg = findView(R.id.backgroundImg);

        findView(R.id.switchCinema).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event id and title passed here come from the loaded event detail stored in
                // eventInfo.
                DiscoveryEventCinemaActivity.start(DiscoveryEventActivity.this,
                        DiscoveryEventActivity.this.eventInfo.getLabelActivityId(), DiscoveryEventActivity.this.eventInfo.getTitle());
            }
        });
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.descTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRule();
            }
        });

        cinemaTxt = findView(R.id.cinemaTxt);
        // The cinema labels start empty and the cinema row hidden until loadCinemas finds at least
        // one cinema.
        cinemaTxt.setText("");
        addressTxt = findView(R.id.addressTxt);
        addressTxt.setText("");
        mScheduleView = findView(R.id.cinemaScheduleView);

        contentLayout = findView(R.id.contentLayout);

        cinemaLayout = findView(R.id.cinemaLayout);
        cinemaLayout.setVisibility(View.GONE);
        // Lets the schedule view's own requests show and hide this screen's loading indicator.
        mScheduleView.setOnLoadingListener(new CinemaScheduleView.OnLoadingListener() {
            @Override
            public void onLoadingStart() {
                showLoading();
            }

            @Override
            public void onLoadingEnd() {
                hideLoading();
            }
        });
        // 加载活动
        loadEvent();
    }

    // 加载活动
    private void loadEvent() {
        showLoading();
        // loadCinemas needs eventInfo's label activity id, so it is started from handleEvent after
        // eventInfo has been stored.
        DiscoveryEventRepository.getInstance().fetchDiscoverEventDetail(context, activityId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleEvent((DiscoveryEventInfo) data);
            }

            public void handleEvent(DiscoveryEventInfo eventInfo) {
                DiscoveryEventActivity.this.eventInfo = eventInfo;
                ((TextView) findView(R.id.titleTxt)).setText(DiscoveryEventActivity.this.eventInfo.getTitle());
                ImageLoader.getInstance().load(DiscoveryEventActivity.this.context, DiscoveryEventActivity.this.eventInfo.getMain(),
                        backgroundImg, R.mipmap.icon_film_detail_background, new FitCenter());
                hideLoading();
                contentLayout.setVisibility(View.VISIBLE);
                // 加载 影院 场次信息
                loadCinemas();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure the content layout stays hidden and only a toast reports the error.
                showToast(errorMsg);
                hideLoading();
            }
        });
    }

    // 显示规则
    private void showRule() {
        // Taps before the event has loaded are ignored, because eventInfo is still null then.
        if (eventInfo != null) {
            new EventDescDialog(context, eventInfo.getLabelActivityContent(), eventInfo.getLabelActivityRule()).show();
        }
    }

    // 加载影院
    private void loadCinemas() {
        // An unknown current city sends an empty city code.
        String cityCode = CityManager.getInstance().getCurrentCity() == null ? "" : CityManager.getInstance().getCurrentCity().getCode();
        double[] location = CityManager.getInstance().getSavedLocation();
        FilmService.create().queryCinemas(context, "", "", 0, cityCode, "", -1, -1, location[0], location[1],
                eventInfo.getLabelActivityId(), 1, 5, new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleCinemas((CinemaList) data);
                    }

                    public void handleCinemas(CinemaList data) {
                        if (data != null && data.getTotal() > 0) {
                            // The first result is taken only when nothing is selected yet, so a
                            // picked cinema survives reloads: after picking cinema B, a reload
                            // keeps B even when A is first in the list.
                            if (cinema == null) {
                                cinema = data.getList().get(0);
                                cinemaTxt.setText(cinema.getName());
                                addressTxt.setText(cinema.getAddress());
                            }
                            cinemaLayout.setVisibility(View.VISIBLE);
                            mScheduleView.setVisibility(View.VISIBLE);
                            // Passes the selected cinema's id together with the event's label
                            // activity id.
                            mScheduleView.loadSchedules(cinema.getId(), eventInfo.getLabelActivityId(), "");
                        } else {
                            // A null response or a total of 0 hides both the cinema row and the
                            // schedules.
                            mScheduleView.setVisibility(View.GONE);
                            cinemaLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Logger.debug("加载影院列表失败 ==> " + errorMsg);
                        showToast(errorMsg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request and result code 1 are handled; the picked cinema arrives as a Serializable
        // under INFO and is set before loadCinemas runs, which then keeps it because cinema is no
        // longer null.
        if(requestCode == 1 && resultCode == 1) {
            cinema = (CinemaInfo) data.getSerializableExtra("INFO");
            cinemaTxt.setText(cinema.getName());
            addressTxt.setText(cinema.getAddress());

            loadCinemas();
        }
    }
}
