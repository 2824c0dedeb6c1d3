/*
 * Hosts the app's four bottom tabs, each backed by a fragment shown or hidden inside one
 * container. onCreate first routes an optional ad passed in the intent, then loads cities, binds
 * the tab views, builds or restores the fragments and shows the starting one. After that it starts
 * location and push once permissions allow, fetches config and joins the event bus. Tab changes
 * come from tab clicks or bus events and all pass through switchTab, which keeps currentTab and
 * the tab styling in step. Two back presses within two seconds exit the process.
 */
package com.allelix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.bean.resp.AppConfigAds;
import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.event.DiscoveryEventInfo;
import com.api.plugin.getui.PushHelper;
import com.api.plugin.location.LocationHelper;
import com.api.service.AppConfigRepository;
import com.framework.eventbus.TaggedItem;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.base.BaseFragment;
import com.allelix.route.BannerJumper;
import com.allelix.ui.main.CityPickerManager;
import com.allelix.ui.main.MCinemaFragment;
import com.allelix.ui.main.MDiscoveryFragment;
import com.allelix.ui.main.MHomeFragment;
import com.allelix.ui.main.MProfileFragment;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * The ad travels as a Serializable extra under "TYPE"; it may be null, in which case nothing
     * is routed.
     */
    public static void start(Context context, AppConfigAds ads) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("TYPE", ads);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigAds ads = (AppConfigAds)getIntent().getSerializableExtra("TYPE");
        // The ad's cover, status, type and URL are copied into a BannerItem so BannerJumper routes
        // it like a banner, before the tabs are even built.
        if (ads != null) {
            BannerItem item = new BannerItem();
            item.setCover(ads.getCover());
            item.setStatus(ads.getStatus());
            item.setType(ads.getType());
            item.setUrl(ads.getUrl());
            BannerJumper.navigate(context, item);
        }
        CityPickerManager.getInstance().loadCities(this.context);
        // Order matters: updateTabState in showDefaultFragment needs the views from initTabs, and
        // showDefaultFragment reads the map filled by initFragments.
        initTabs();
        initFragments();
        showDefaultFragment();
        // If all five permissions are already held, location and push start at once. Otherwise
        // they start only after a grant that includes location.
        if (hasPermissions()) {
            initPushSdk();
        } else {
            requestPermissions();
        }
        // Passes null as the callback, so no result is handled here.
        AppConfigRepository.getInstance().fetchConfig(this.context, null);
        // Paired with unregisterEventBus in onDestroy.
        registerEventBus();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_home;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Runs on the main thread, so it may touch fragments and views. Type 36865 opens the discovery
     * tab, 36866 the cinema tab, and 36869 shows a confirmation dialog; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TaggedItem event) {
        if (event.getType() == 36865) {
            switchTab(TAB_DISCOVERY);
        } else
        if (event.getType() == 36866) {
            switchTab(TAB_CINEMA);
        } else
        if (event.getType() == 36869) {
            DiscoveryEventInfo eventInfo = (DiscoveryEventInfo) event.getData();
            showMessageDialog("该活动不在开放时段，是否继续购票？");
        }
    }

    private LinearLayout homeTab;
    private ImageView homeImg;
    private TextView homeTxt;
    private LinearLayout cinemaTab;
    private ImageView cinemaImg;
    private TextView cinemaTxt;
    private LinearLayout discoveryTab;
    private ImageView discoveryImg;
    private TextView discoveryTxt;
    private LinearLayout profileTab;
    private ImageView profileImg;
    private TextView profileTxt;

    /**
     * Index of the visible tab, one of the TAB_ constants; switchTab compares against it to skip
     * no-op switches.
     */
    private int currentTab;
    /**
     * Keyed by the TAB_ constants. All four are created up front, or restored, but added to the
     * manager only when first shown.
     */
    HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    /**
     * The loops over tabs rely on these being the contiguous range 0 to 3.
     */
    private final int TAB_HOME = 0;
    private final int TAB_CINEMA = 1;
    private final int TAB_DISCOVERY = 2;
    private final int TAB_PROFILE = 3;

    private void initTabs() {
        homeTab = findView(R.id.homeTab);
        homeTab.setOnClickListener(this);
        homeImg = findView(R.id.homeImg);
        homeTxt = findView(R.id.homeTxt);
        cinemaTab = findView(R.id.cinemaTab);
        cinemaTab.setOnClickListener(this);
        cinemaImg = findView(R.id.cinemaImg);
        cinemaTxt = findView(R.id.cinemaTxt);
        discoveryTab = findView(R.id.discoveryTab);
        discoveryTab.setOnClickListener(this);
        discoveryImg = findView(R.id.discoveryImg);
        discoveryTxt = findView(R.id.discoveryTxt);
        profileTab = findView(R.id.profileTab);
        profileTab.setOnClickListener(this);
        profileImg = findView(R.id.profileImg);
        profileTxt = findView(R.id.profileTxt);
    }

    /**
     * Fresh fragments are put first so their classes can be compared. For example, a restored
     * MCinemaFragment matches entry 1 and replaces the new one there.
     */
    private void initFragments() {
        fragments.put(TAB_HOME, new MHomeFragment());
        fragments.put(TAB_CINEMA, new MCinemaFragment());
        fragments.put(TAB_DISCOVERY, new MDiscoveryFragment());
        fragments.put(TAB_PROFILE, new MProfileFragment());
        // After a recreation the manager has restored the tabs it held: those take the place of
        // the new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            for (int tab = TAB_HOME; tab <= TAB_PROFILE; tab++) {
                if (restored.getClass() == fragments.get(tab).getClass()) {
                    fragments.put(tab, (BaseFragment) restored);
                }
            }
        }
    }

    private int containerId = R.id.container;

    /**
     * Only home is added at start, unless it was restored; then the restored tab left shown is
     * the current one. The plain commit is used because this runs in onCreate.
     */
    private void showDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragments.get(TAB_HOME).isAdded()) {
            transaction.add(containerId, fragments.get(TAB_HOME));
        }
        currentTab = TAB_HOME;
        // If more than one restored tab is visible, the highest-numbered one wins, since later
        // matches overwrite currentTab.
        for (int tab = TAB_CINEMA; tab <= TAB_PROFILE; tab++) {
            if (fragments.get(tab).isAdded() && !fragments.get(tab).isHidden()) {
                currentTab = tab;
            }
        }
        transaction.commit();
        updateTabState(currentTab);
    }

    /**
     * Returns at once when the tab is already current, so repeated taps do nothing.
     */
    private synchronized void switchTab(int tab) {
        if (this.currentTab == tab) {
            return;
        }
        Fragment tabFragment = fragments.get(tab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!tabFragment.isAdded()) { // 先判断是否被add过
            transaction.add(containerId, tabFragment);
        }
        // The old tab is hidden rather than removed, so each fragment keeps its views between
        // switches.
        transaction.hide(fragments.get(currentTab));
        transaction.show(fragments.get(tab));
        // The tab styling and currentTab change even when the commit is skipped because the
        // activity is finishing.
        updateTabState(tab);
        currentTab = tab;
        if (!isFinishing()) {
            // commitAllowingStateLoss avoids the exception a plain commit throws once the state
            // has been saved, as when a bus event arrives after onSaveInstanceState.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each tab gets its _pre icon and text_normal colour when selected, and its plain icon and
     * text_normal_a40 colour otherwise. All four are set on every call.
     */
    private void updateTabState(int tab) {
        setTabIcon(homeImg, tab == TAB_HOME, R.mipmap.icon_tab_film_pre, R.mipmap.icon_tab_film);
        setTabTextColor(homeTxt, tab == TAB_HOME, R.color.text_normal, R.color.text_normal_a40);
        setTabIcon(cinemaImg, tab == TAB_CINEMA, R.mipmap.icon_tab_cinema_pre, R.mipmap.icon_tab_cinema);
        setTabTextColor(cinemaTxt, tab == TAB_CINEMA, R.color.text_normal, R.color.text_normal_a40);
        setTabIcon(discoveryImg, tab == TAB_DISCOVERY, R.mipmap.icon_tab_discovery_pre, R.mipmap.icon_tab_discovery);
        setTabTextColor(discoveryTxt, tab == TAB_DISCOVERY, R.color.text_normal, R.color.text_normal_a40);
        setTabIcon(profileImg, tab == TAB_PROFILE, R.mipmap.icon_tab_profile_pre, R.mipmap.icon_tab_profile);
        setTabTextColor(profileTxt, tab == TAB_PROFILE, R.color.text_normal, R.color.text_normal_a40);
    }

    private void setTabIcon(ImageView imageView, boolean checked, int checkedIcon, int uncheckedIcon) {
        imageView.setImageDrawable(checked ? getResources().getDrawable(checkedIcon) : getResources().getDrawable(uncheckedIcon));
    }

    private void setTabTextColor(TextView textView, boolean checked, int checkedColor, int uncheckedColor) {
        textView.setTextColor(checked ? getResources().getColor(checkedColor) : getResources().getColor(uncheckedColor));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeTab:
                switchTab(TAB_HOME);
                break;
            case R.id.cinemaTab:
                switchTab(TAB_CINEMA);
                break;
            case R.id.discoveryTab:
                switchTab(TAB_DISCOVERY);
                break;
            case R.id.profileTab:
                switchTab(TAB_PROFILE);
                break;
        }
    }

    /**
     * Checked together by hasPermissions and requested together by requestPermissions.
     */
    String[] permissions = new String[] {
            Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION,
            Permission.CAMERA,
            Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Denials are only logged; a grant logs each permission and then calls onPermissionsGranted.
     */
    private void requestPermissions() {
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        for (String permission : permissions) {
                            Logger.debug("Permission onDenied => " + permission);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        for (String permission : permissions) {
                            Logger.debug("Permission onGranted => " + permission);
                        }
                        onPermissionsGranted();
                    }
                }).start();
    }

    /**
     * Location and push start only if the location group is held, whatever else was granted.
     */
    private void onPermissionsGranted() {
        if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
            initPushSdk();
        }
    }

    /**
     * Starts location before push; both helpers receive the application context rather than the
     * activity.
     */
    private void initPushSdk() {
        LocationHelper.init(this.getApplicationContext());
        LocationHelper.startLocating();
        PushHelper.initialize(this.getApplicationContext());
    }

    private boolean hasPermissions() {
        return AndPermission.hasPermissions(this.context, permissions);
    }

    /**
     * Time of the last back press that showed the hint; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // The first press always shows the hint, since the current time is far above 2000.
        // Example: presses at t and t+1500 ms exit. Presses at t and t+2500 ms only show the hint
        // again, and the second becomes the new reference.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            showToast("再按一次退出星影");
            lastBackPressTime = currentTime;
        } else {
            finish();
            // After finish, System.exit ends the whole process.
            System.exit(0);
        }
    }

}
