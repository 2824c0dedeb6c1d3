/*
 * Shows one cinema's name, address, notice, phone contact, event list and service list. start does
 * not name this class; it builds a view URI from a link pattern, so onCreate reads cinemaId from
 * the URI query. loadCinema fetches the cinema, fills the text views, then starts loadEvents and
 * fills the services, and only then reveals the content. Tapping the phone number dials when call
 * permission is held and otherwise requests it. A tagged item of type 32769, which
 * CinemaEventIntroActivity posts on sign-up, closes this screen.
 */
package com.allelix.ui.film;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.SpecialityInfo;
import com.api.service.DiscoveryEventRepository;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.LinkType;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 影院详情
 */
public class CinemaDetailActivity extends BaseActivity {

    /**
     * The same array is used both to check and to request permission.
     */
    String[]              permissions = new String[]{Permission.CALL_PHONE};

    /**
     * Parsed from the launch URI in onCreate and sent with both fetches.
     */
    private long          cinemaId;

    private LinearLayout  serviceLayout;
    private LinearLayout  contentLayout;
    private LinearLayout  eventLayout;

    public static void start(Context context, long cinemaId){
        // String.format puts cinemaId into the pattern from LinkType.getDescByNum(4), and the
        // resulting URI is opened as a view intent.
        openUrl(context, String.format(LinkType.getDescByNum(4), cinemaId));
    }

    public static void openUrl(Context context, String url){
        Uri uri = Uri.parse(url);
        // The system picks the handler for this URI; the caller's context starts it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a launch URI whose cinemaId query parameter is a number; Long.valueOf throws
        // for anything else.
        cinemaId = Long.valueOf(getIntent().getData().getQueryParameter("cinemaId"));

        findView(R.id.closeImg).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        contentLayout = findView(R.id.contentLayout);
        // Content stays hidden until showCinema has filled it.
        contentLayout.setVisibility(View.GONE);

        // Paired with unregisterEventBus in onDestroy. onEvent relies on it.
        registerEventBus();

        // Registration happens before the fetch starts, so a close event is caught during loading.
        loadCinema();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_cinema_detail;
    }

    private void loadCinema(){
        // Each callback path calls hideLoading, failure included.
        showLoading();

        ApiClient.getInstance().getCinema(context, cinemaId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                showCinema((CinemaInfo)data);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                hideLoading();
                showToast(error);
            }

            public void showCinema(final CinemaInfo info){
                hideLoading();

                // A null cinema dismisses loading but leaves the content hidden.
                if (info == null) return;

                ((TextView)findView(R.id.titleTxt)).setText(info.getName());

                // 影院地址
                ((TextView)findView(R.id.addressTxt)).setText(info.getAddress());

                // 影院公告
                ((TextView)findView(R.id.noticeTxt)).setText(StringUtils.isEmpty(info.getNotice()) ? "暂无公告" : info.getNotice());

                // 影院联系方式
                ((TextView)findView(R.id.telephoneTxt)).setText(info.getContact());
                // Permission is checked at tap time. With it and a non-empty contact the number is
                // dialled. Without it, permission is requested and this tap does not dial.
                findView(R.id.telephoneTxt).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拨打电话
                        if (hasCallPermission()) {
                            if (StringUtils.isNotEmpty(info.getContact())) {
                                callPhone(info.getContact());
                            }
                        } else {
                            requestCallPermission();
                        }

                    }
                } );

                // Both containers are looked up here, before loadEvents and fillSpecialities add
                // to them.
                eventLayout = findView(R.id.eventLayout);

                serviceLayout = findView(R.id.serviceLayout);

                // Events arrive later and are appended to eventLayout; services are filled right
                // away.
                loadEvents();

                // 影院服务
                fillSpecialities(info);

                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the cinema's events and appends one row per event; failure shows the error text.
     */
    private void loadEvents(){
        DiscoveryEventRepository.getInstance().fetchCinemaEvents(context, cinemaId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                showEvents((List<EventListInfo>)data);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                showToast(error);
            }

            public void showEvents(List<EventListInfo> events){
                if (events == null) return;

                // Adds a divider between rows but not after the last. For example, three events
                // give row, divider, row, divider, row.
                for (int i = 0; i < events.size(); i++) {
                    final EventListInfo event = events.get(i);

                    View view = LayoutInflater.from(context).inflate( R.layout.item_cinema_event, eventLayout, false );

                    ((TextView)view.findViewById(R.id.titleTxt)).setText( event.getName());

                    view.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the intro screen for the tapped event.
                            CinemaEventIntroActivity.start(context, event);
                        }
                    } );

                    eventLayout.addView(view);

                    if (i < events.size() - 1){
                        View splitView = new View(context);
                        splitView.setBackground(getResources().getDrawable(R.color.split_gray));
                        // Divider height is 1dp turned into pixels, with the fraction cut off by
                        // the int cast.
                        splitView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ScreenUtils.dpToPx(context, 1)));
                        eventLayout.addView(splitView);
                    }
                }
            }
        });
    }

    /**
     * Uses the same row and divider pattern for the services; a null cinema or null list adds
     * nothing.
     */
    private void fillSpecialities(CinemaInfo info){
        if (info == null) return;
        if (info.getSpecialityList() == null) return;

        int size = info.getSpecialityList().size();
        for ( int i = 0; i < size; i ++){
            SpecialityInfo speciality = info.getSpecialityList().get(i);

            // Each service shows as a key and value pair.
            serviceLayout.addView(createServiceView(serviceLayout, speciality));

            if (i< size - 1){
                View view = new View(context);
                view.setBackground(getResources().getDrawable(R.color.split_gray));
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ScreenUtils.dpToPx(context, 1)));
                serviceLayout.addView(view);
            }
        }
    }

    private View createServiceView(ViewGroup parent, SpecialityInfo info){
        // Inflated with the parent for layout params but not attached; the caller adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_cinema_detail_service, parent, false);

        ((TextView)view.findViewById(R.id.labelTxt)).setText(info.getKey());
        ((TextView)view.findViewById(R.id.descTxt)).setText(info.getValue());

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem event) {
        // Type 32769 is what CinemaEventIntroActivity posts on sign-up, so signing up closes this
        // screen too.
        if (event.getType() == 32769) {
            finish();
        }
    }

    /**
     * 拨打电话
     */
    @SuppressLint("MissingPermission")
    public void callPhone(String phoneNumber) {
        // ACTION_CALL with a tel: URI dials at once; the click handler checks permission before
        // calling this.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 请求呼叫权限
     */
    private void requestCallPermission() {
        // Asks for the call permission at runtime and logs each denied or granted entry.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onDenied(new Action(){
                    @Override
                    public void onAction(Object data) {
                        logDenied((List<String>)data);
                    }

                    public void logDenied(List<String> denied) {
                        for (String permission : denied) {
                            Logger.debug("Permission onDenied => " + permission);
                        }
                    }
                })
                .onGranted(new Action(){
                    @Override
                    public void onAction(Object data) {
                        logGranted((List<String>)data);
                    }

                    public void logGranted(List<String> granted) {
                        for (String permission : granted) {
                            Logger.debug("Permission onGranted => " + permission);
                        }

                        // After logging the granted entries, moves on to the location permission
                        // group.
                        requestLocationPermission();
                    }
                })
                .start();
    }

    /**
     * 检查定位权限
     */
    private void requestLocationPermission(){
        AndPermission.hasPermissions(this, Permission.Group.LOCATION);
    }

    /**
     * 是否有拨打电话权限
     */
    private boolean hasCallPermission(){
        // Checks the same array that requestCallPermission asks for.
        return AndPermission.hasPermissions(context, permissions);
    }

}
