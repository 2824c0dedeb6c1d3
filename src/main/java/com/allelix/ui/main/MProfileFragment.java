/*
 * Builds the profile tab: the signed-in user's name, phone, balance, avatar and film counts, a
 * horizontal banner strip, and taps routed to account screens. refreshUserInfo renders only from
 * the user cached in UserSession; onResume renders that cache at once, then, when logged in,
 * fetches the current user, saves it back to the session and renders again. An event-bus
 * subscription, live from onCreate to onDestroy, re-renders on a tagged event. Most entries that
 * need an account send logged-out users to LoginActivity instead.
 */
package com.allelix.ui.main;

import app.image.loader.core.ImageLoader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.service.BannerRepository;
import com.api.service.UserSession;
import com.api.net.ApiClient;
import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.UserInfo;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.framework.eventbus.TaggedItem;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.framework.log.ScreenUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.adapter.BannerAdapter;
import com.allelix.base.BaseFragment;
import com.allelix.route.BannerJumper;
import com.allelix.ui.H5WebActivity;
import com.allelix.ui.LoginActivity;
import com.allelix.ui.profile.AmountActivity;
import com.allelix.ui.profile.CinemaCardListActivity;
import com.allelix.ui.profile.CouponActivity;
import com.allelix.ui.profile.FilmLikeActivity;
import com.allelix.ui.profile.FilmSeeActivity;
import com.allelix.ui.profile.MessageActivity;
import com.allelix.ui.profile.MyTicketActivity;
import com.allelix.ui.profile.ProfileInfoActivity;
import com.allelix.ui.profile.SettingActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页面
 */

public class MProfileFragment extends BaseFragment implements View.OnClickListener {

    private TextView usernameText;
    private TextView mobileText;
    private TextView balanceText;
    private ImageView avatarImg;
    private RecyclerView bannerRecycler;
    private BannerAdapter bannerAdapter;
    /**
     * Seen and liked film counts; refreshUserInfo leaves them blank when the count is zero or no
     * user is cached.
     */
    private TextView seenCountText;
    private TextView likeCountText;
    /**
     * The login prompt and the user block are mutually exclusive; initViews starts in the
     * logged-out state and refreshUserInfo switches them from the cached user.
     */
    private TextView nowLoginText;
    private LinearLayout userLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, matching unregisterEventBus in onDestroy,
        // and delivered on the main thread because of the MAIN thread mode.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem item) {
        // Only this tag triggers a redraw from the session; other TaggedItem types are ignored
        // here.
        if (item.getType() == 4097) {
            refreshUserInfo();
            Logger.debug("Profile ==> Login Success ===> ");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_profile, container, false);
        initViews(view);
        initBannerList(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.settingsImg).setOnClickListener(this);
        view.findViewById(R.id.messageImg).setOnClickListener(this);
        nowLoginText = view.findViewById(R.id.nowLoginTxt);
        nowLoginText.setOnClickListener(this);
        nowLoginText.setVisibility(View.VISIBLE);
        userLayout = view.findViewById(R.id.userLayout);
        userLayout.setVisibility(View.GONE);
        userLayout.setOnClickListener(this);
        // This entry opens profile info only when logged in and does nothing otherwise, unlike the
        // group and item entries, which redirect to login.
        view.findViewById(R.id.userProfileLayout).setOnClickListener(this);
        usernameText = view.findViewById(R.id.usernameTxt);
        mobileText = view.findViewById(R.id.mobileTxt);
        balanceText = view.findViewById(R.id.balanceTxt);
        avatarImg = view.findViewById(R.id.avatarImg);
        seenCountText = view.findViewById(R.id.countTxt1);
        likeCountText = view.findViewById(R.id.countTxt2);

        view.findViewById(R.id.group1).setOnClickListener(this);
        view.findViewById(R.id.group2).setOnClickListener(this);
        view.findViewById(R.id.group3).setOnClickListener(this);
        view.findViewById(R.id.group4).setOnClickListener(this);
        view.findViewById(R.id.item1).setOnClickListener(this);
        view.findViewById(R.id.item2).setOnClickListener(this);
        view.findViewById(R.id.item3).setOnClickListener(this);
        view.findViewById(R.id.item4).setOnClickListener(this);
        view.findViewById(R.id.topupTxt).setOnClickListener(this);
    }

    private void initBannerList(View rootView) {
        bannerRecycler = rootView.findViewById(R.id.recyclerView);
        bannerRecycler.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        // Each banner spans the screen minus 32dp; e.g. a 1080px screen at 3× density gives 1080 −
        // 96 = 984px wide, and 72dp gives 216px high.
        int itemWidth = ScreenUtils.getScreenWidth(context) - (int) ScreenUtils.dpToPx(context, 32);
        int itemHeight = (int) ScreenUtils.dpToPx(context, 72);
        bannerAdapter = new BannerAdapter(itemWidth, itemHeight);
        bannerAdapter.setOnBannerClickListener(new BannerAdapter.BannerClickListener() {
            @Override
            public void onBannerClick(BannerItem item) {
                BannerJumper.navigate(context, item);
            }
        });
        bannerRecycler.setAdapter(bannerAdapter);
        // 请求网络加载数据
        BannerRepository.getInstance().refreshBanners(context, 10, new ApiCallback() {
            @Override
            public void onSuccess(final Object result) {
                // The list goes to the adapter as received; a null or empty result hides the
                // strip, and failures leave it as laid out.
                List<BannerItem> itemList = (List<BannerItem>) result;
                if (bannerAdapter != null) bannerAdapter.setItems(itemList);
                if (itemList == null || itemList.size() == 0) {
                    bannerRecycler.setVisibility(View.GONE);
                } else {
                    bannerRecycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Renders the cached user right away so the screen is correct before the network answers;
        // the fetch below then refreshes it.
        refreshUserInfo();
        // 更新用户信息
        if (UserSession.isLoggedIn()) {
            ApiClient.getInstance().getCurrentUser(context, new ApiCallback() {
                @Override
                public void onSuccess(final Object result) {
                    this.handleUser((UserInfo) result);
                }

                public void handleUser(UserInfo user) {
                    // Saved before redrawing because refreshUserInfo reads only from UserSession,
                    // never from this response.
                    UserSession.saveUser(user);
                    refreshUserInfo();
                }

                @Override
                public void onFailed(int code, String message) {

                }
            });
        }
    }

    /**
     * Chooses the login prompt or the user block from whether UserSession holds a user, and resets
     * avatar and balance to defaults when it does not.
     */
    private void refreshUserInfo() {
        // Check User
        UserInfo user = UserSession.getUser();
        userLayout.setVisibility(user == null ? View.GONE : View.VISIBLE);
        nowLoginText.setVisibility(user == null ? View.VISIBLE : View.GONE);
        if (user != null) {
            usernameText.setText(user.getNick());
            mobileText.setText(user.getMobile());
            // 获得余额 ---> 转换为元
            double money = user.getBalance() * 100.0 / 100.0 / 100.0;
            balanceText.setText(StringUtils.formatMoney(money, false));
            ImageLoader.getInstance().display(context,
                    user.getAvatar(), avatarImg, R.mipmap.icon_mine_profile, new FitCenter());
        } else {
            avatarImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_profile));
            balanceText.setText(StringUtils.formatMoney(0.0, false));
        }
        // user info counts
        String seenCount = "";
        String likeCount = "";
        // A zero count renders as an empty string rather than 0, so 3 seen films shows "3" and
        // none shows nothing.
        if (user != null && user.getSeenFilmCount() != 0) seenCount = user.getSeenFilmCount() + "";
        if (user != null && user.getLikeFilmCount() != 0) likeCount = user.getLikeFilmCount() + "";
        seenCountText.setText(seenCount);
        likeCountText.setText(likeCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsImg:
                // 显示设置页面
                SettingActivity.start(context);
                break;
            case R.id.messageImg:
                // 显示消息
                MessageActivity.start(context);
                break;
            case R.id.nowLoginTxt:
                // 前往登录
                goToLogin();
                break;
            case R.id.userProfileLayout:
                // 跳转到用户信息页面
                if (UserSession.isLoggedIn()) {
                    ProfileInfoActivity.start(context);
                }
                break;
            case R.id.topupTxt:
                // 充值余额
                if (UserSession.isLoggedIn()) {
                    AmountActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            case R.id.group1:
                // 显示我的票
                if (UserSession.isLoggedIn()) {
                    MyTicketActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            case R.id.group2:
                // 显示优惠券界面
                if (UserSession.isLoggedIn()) {
                    CouponActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            case R.id.group3:
                // 会员卡列表
                if (UserSession.isLoggedIn()) {
                    CinemaCardListActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            case R.id.group4:
                // Instead of opening a screen, this posts a TaggedItem with its own tag for
                // whichever subscriber handles it; no login check is made.
                postEvent(new TaggedItem(36865));
                break;
            case R.id.item1:
                // 显示已看影片
                if (UserSession.isLoggedIn()) {
                    FilmSeeActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            case R.id.item2:
                // 显示喜欢的影片
                if (UserSession.isLoggedIn()) {
                    FilmLikeActivity.start(context);
                } else {
                    goToLogin();
                }
                break;
            // Opens a web page titled from mine_item_3 with no login check.
            case R.id.item3:
                // 在线客服
                H5WebActivity.start(context, getResources().getString(R.string.mine_item_3),
                        "http://support.example/static/imh5/index.html?loginType=4&queueName=123&userId=123&username=123&webTitle=test123");
                break;
            // Views registered above with no case here, item4 and userLayout, end up in this
            // no-op.
            default: break;
        }
    }

    /**
     * Shared target of every logged-out redirect above.
     */
    private void goToLogin() {
        LoginActivity.start(context);
    }
}
