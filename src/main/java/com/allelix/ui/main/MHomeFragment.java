/*
 * Builds the home tab: a collapsing app bar whose search bar fades in as it scrolls, a background
 * image, a notice strip, and a list whose header holds the hot and upcoming film rows and a bottom
 * banner, followed by news items. onCreateView binds the views, then initRecyclerView creates the
 * film views and the news adapter, and only after that loadHomeData fills them from storage and
 * starts network requests that overwrite and re-save that cache. soonFilmRequest holds the pending
 * upcoming-film request id, shared by loadFilms and the date picker, and each loadFilms call
 * cancels it first. A CityManager listener, added in onCreate and removed in onDestroy, keeps the
 * city labels current.
 */
package com.allelix.ui.main;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.api.service.BannerRepository;
import com.api.service.FilmService;
import com.api.service.NewsService;
import com.api.net.ApiClient;
import com.api.net.bean.resp.AppConfigNotice;
import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.city.CityItem;
import com.api.net.bean.resp.film.FilmInfo;
import com.api.net.bean.resp.film.FilmList;
import com.api.net.bean.resp.news.NewsInfo;
import com.api.plugin.location.CityManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.adapter.NewsAdapter;
import com.allelix.route.BannerJumper;
import com.allelix.ui.DailySignActivity;
import com.allelix.ui.film.FilmDetailActivity;
import com.allelix.ui.film.FilmMoreActivity;
import com.allelix.ui.film.FilmSearchActivity;
import com.allelix.ui.film.FilmTimelineActivity;
import com.allelix.ui.news.GossipActivity;
import com.allelix.ui.news.NewsDetailActivity;
import com.allelix.ui.news.NewsType;
import com.allelix.widget.dialog.HomeBannerDialog;
import com.allelix.widget.home.HomeHotFilmView;
import com.allelix.widget.home.HomeSoonFilmView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.List;

/**
 * 首页
 */

public class MHomeFragment extends BaseCityFragment
        implements View.OnClickListener, CityManager.CityListener {

    /**
     * City label in the expanded header; cityHideText repeats the same name inside the search bar
     * that fades in on collapse, so showCity always writes both.
     */
    private TextView cityText;
    private BGABanner bottomBanner;
    private SwipeRecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private AppBarLayout appBarLayout;
    private RelativeLayout searchBar;
    private TextView cityHideText;
    private LinearLayout searchLayout;
    private ImageView searchIconImg;
    private TextView searchText;
    /**
     * Filled with the cover of the first banner from the request in onCreateView; it keeps its
     * layout image when that list is null or empty or the request fails.
     */
    private ImageView backgroundImg;
    private ImageView closeImg;
    /**
     * Hidden until loadNotice receives a non-null notice; closeImg hides it again for the life of
     * this view.
     */
    private LinearLayout noticeLayout;
    private TextView noticeText;

    private CityItem city;
    private FilmService filmService = new FilmService();
    /**
     * Assigned in initFilmViews, which runs inside initRecyclerView; loadHomeData and the film
     * callbacks use them directly, so they must be set before either runs.
     */
    HomeHotFilmView hotFilmView;
    HomeSoonFilmView soonFilmView;
    /**
     * Id returned by queryFilms for the pending upcoming-film request, or null once that request
     * answers or fails.
     */
    private String soonFilmRequest;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        cityText = view.findViewById(R.id.cityTxt);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityPickerManager.getInstance().showPicker(getActivity());
            }
        });
        noticeLayout = view.findViewById(R.id.noticeLayout);
        noticeText = view.findViewById(R.id.noticeTxt);
        closeImg = view.findViewById(R.id.closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.GONE);
            }
        });
        appBarLayout = view.findViewById(R.id.appBarLayout);
        searchBar = view.findViewById(R.id.searchBar);
        cityHideText = view.findViewById(R.id.cityHideTxt);
        searchLayout = view.findViewById(R.id.searchLayout);
        searchIconImg = view.findViewById(R.id.searchIconImg);
        View searchImg = view.findViewById(R.id.searchImg);
        searchImg.setOnClickListener(this);
        searchIconImg.setOnClickListener(this);
        searchText = view.findViewById(R.id.searchTxt);
        searchText.setOnClickListener(this);
        backgroundImg = view.findViewById(R.id.backgroundImg);
        // Only the first item of this banner list is used, as the background cover with centre
        // crop; a null or empty list changes nothing and failures are ignored.
        BannerRepository.getInstance().refreshBanners(context, 4, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                this.handleBanners((List<BannerItem>) result);
            }

            public void handleBanners(List<BannerItem> banners) {
                if (banners != null && banners.size() > 0) {
                    Logger.debug("获取首页底图 ===> " + banners.get(0).getCover());
                    ImageLoader.getInstance().display(context, banners.get(0).getCover(),
                            backgroundImg, -1, new CenterCrop());
                }
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
        View dailySignImg = view.findViewById(R.id.dailySignImg);
        dailySignImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailySignActivity.start(context);
            }
        });

        // May be null before a city is known, which showCity turns into the placeholder text;
        // onCityChanged replaces it later.
        city = CityManager.getInstance().getCurrentCity();
        showCity(city);

        // Order matters: initRecyclerView assigns hotFilmView, soonFilmView and newsAdapter, which
        // loadHomeData uses immediately, so swapping these calls would dereference null fields.
        setupAppBarListener();
        initRecyclerView(view);
        loadHomeData();
        // Shown through the fragment manager each time the view is created, independent of the
        // data loads.
        HomeBannerDialog.showDialog(getFragmentManager());
        loadNotice();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding here and removing in onDestroy ties the city listener to the fragment's lifetime
        // rather than to its view.
        CityManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CityManager.getInstance().removeListener(this);
    }

    /**
     * Keeps the expanded header and the collapsed search bar in step; a null city shows the same
     * locating placeholder in both.
     */
    private void showCity(CityItem city) {
        if (city != null) {
            cityText.setText(city.getName());
            cityHideText.setText(city.getName());
        } else {
            cityText.setText("正在获取位置");
            cityHideText.setText("正在获取位置");
        }
    }

    /**
     * Shows cached data before the network answers. The three storage keys are the ones
     * handleFilms and the news callback save to, so each successful response becomes the next
     * load's cache; a missing entry (null) leaves its view as it is.
     */
    private void loadHomeData() {
        FilmList hotFilmList = filmService.loadFromStorage(327681, FilmList.class);
        if (hotFilmList != null) hotFilmView.setFilms(hotFilmList);
        FilmList soonFilmList = filmService.loadFromStorage(327682, FilmList.class);
        if (soonFilmList != null) soonFilmView.setFilms(soonFilmList);

        List<NewsInfo> newsList = filmService.loadListFromStorage(327683, NewsInfo.class);
        if (newsList != null) newsAdapter.appendNews(newsList, false);

        // 请求网络获取最新数据
        loadFilms(3, "2", -1);
        soonFilmRequest = loadFilms(1, "0,1", -1);
    }

    public String loadFilms(int type, String flag, long date) {
        // Cancelling first keeps an older upcoming answer from arriving after a newer date's
        // request and overwriting its list.
        if (StringUtils.isNotEmpty(soonFilmRequest)) {
            ApiClient.getInstance().cancel(soonFilmRequest);
        }
        // Asks for page 1 with 20 items, an empty first argument, and the given flag and date; the
        // returned request id is what callers store in soonFilmRequest.
        return filmService.queryFilms(context, "", flag, true, date,
                -1, -1, 1, 20,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        this.handleFilms((FilmList) result);
                    }

                    public void handleFilms(final FilmList filmList) {
                        if (filmList == null) return;
                        // Type 3 feeds the hot list and type 1 the upcoming list, whose answer
                        // alone clears the pending id.
                        if (type == 3) {
                            hotFilmView.setFilms(filmList);
                            // Saved under the key loadHomeData reads, so the next home load starts
                            // from this list.
                            filmService.saveToStorage(327681, filmList);
                        }
                        if (type == 1) {
                            soonFilmView.setFilms(filmList);
                            filmService.saveToStorage(327682, filmList);
                            soonFilmRequest = null;
                        }
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        // Every failure shows the server message as a long toast; for the upcoming
                        // list the id is also cleared so a later call does not cancel a finished
                        // request.
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (type == 1) {
                            soonFilmRequest = null;
                        }
                    }
                });
    }

    /**
     * Called from initFilmViews with the list header, because bottomBanner lives in that header
     * rather than in the fragment layout.
     */
    private void initBottomBanner(View rootView) {
        bottomBanner = rootView.findViewById(R.id.bottomBanner);
        bottomBanner.setAdapter(new BGABanner.Adapter<ImageView, BannerItem>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable final BannerItem model, int position) {
                // Each cover loads with rounded corners of 5 and the film-detail background as
                // placeholder; a click hands the item to BannerJumper, which picks the
                // destination.
                ImageLoader.getInstance().display(context, model.getCover(), itemView,
                        R.mipmap.icon_film_detail_background, new RoundedCorners(5));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerJumper.navigate(getContext(), model);
                    }
                });
            }
        });
        // 请求API获取底部banner
        BannerRepository.getInstance().refreshBanners(context, 3, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                this.handleBannerList((List<BannerItem>) result);
            }

            public void handleBannerList(List<BannerItem> bannerList) {
                // Data is set before visibility is decided, so a null or empty list both clears
                // the banner and hides it, while a non-empty one shows it.
                bottomBanner.setData(bannerList, null);
                if (bannerList == null || bannerList.size() == 0) {
                    bottomBanner.setVisibility(View.GONE);
                } else {
                    bottomBanner.setVisibility(View.VISIBLE);
                }
                Logger.debug("获取底部banner ==> " + JsonUtils.toJson(bannerList));
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.debug("首页底部banner失败 ==> " + message);
            }
        });
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));

        // recycler header
        View headerView = LayoutInflater.from(context)
                .inflate(R.layout.view_home_header, recyclerView, false);
        View moreTxt = headerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GossipActivity.start(context, NewsType.TYPE_NEWS.getType());
            }
        });
        recyclerView.addHeaderView(headerView);

        // 电影信息
        initFilmViews(headerView);

        newsAdapter = new NewsAdapter();
        newsAdapter.setOnNewsClickListener(new NewsAdapter.NewsClickListener() {
            @Override
            public void onNewsClick(NewsInfo item) {
                NewsDetailActivity.start(context, item, NewsType.TYPE_NEWS.getType());
            }

            @Override
            public void onNewsLike(NewsInfo item) {
                // The item is passed as is; likeNews does not update its liked state or the list.
                likeNews(item);
            }
        });
        recyclerView.setAdapter(newsAdapter);
        // Fetched news replaces whatever the cached list already put in the adapter. A non-null
        // page is saved under the key `loadHomeData` reads.
        NewsService.create().getNewsList(context, NewsType.TYPE_NEWS.getType(), 1, 225, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                this.handleNewsPage((PageResult<NewsInfo>) result);
            }

            public void handleNewsPage(PageResult<NewsInfo> page) {
                if (newsAdapter != null && page != null) {
                    newsAdapter.appendNews(page.getList(), false);
                }
                if (page != null) {
                    filmService.saveToStorage(327683, page.getList());
                }
                Logger.debug("获取新闻资讯 ==> " + JsonUtils.toJson(page));
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.debug("获取新闻资讯失败 ==> " + message);
            }
        });
    }

    private void loadNotice() {
        // A null notice or a failure leaves the strip as it is; a non-null one sets the text and
        // shows the strip even after an earlier one was closed.
        ApiClient.getInstance().getTopNotice(context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                this.handleNotice((AppConfigNotice) result);
            }

            public void handleNotice(AppConfigNotice noticeBean) {
                if (noticeBean != null) {
                    noticeText.setText(noticeBean.getContent());
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    private void initFilmViews(View header) {
        // 热映影片
        hotFilmView = header.findViewById(R.id.hotView);
        // A hot film opens its detail page, buy goes to the showtime timeline by code and name,
        // and the all link opens the more list with 1 and flag "2", the flag of the hot query.
        hotFilmView.setOnItemClickListener(new HomeHotFilmView.HotFilmClickListener() {
            @Override
            public void onFilmClicked(final FilmInfo filmInfo) {
                FilmDetailActivity.launchFilmDetail(context, filmInfo);
            }

            @Override
            public void onBuyClicked(final FilmInfo filmInfo) {
                FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
            }

            @Override
            public void onAllClicked() {
                FilmMoreActivity.start(context, 1, "2");
            }
        });
        // 即将上映
        soonFilmView = header.findViewById(R.id.soonView);
        soonFilmView.setOnItemClickListener(new HomeSoonFilmView.SoonFilmClickListener() {
            // Status 1 behaves like a hot film (detail page, or timeline on buy); any other status
            // opens the detail page with its show flag set true for both taps.
            @Override
            public void onFilmClicked(final FilmInfo filmInfo) {
                if (filmInfo.getStatus() == 1) {
                    FilmDetailActivity.launchFilmDetail(context, filmInfo);
                } else {
                    FilmDetailActivity.launchFilmDetailWithShow(context, filmInfo.getCode(), true);
                }
            }

            @Override
            public void onBuyClicked(final FilmInfo filmInfo) {
                if (filmInfo.getStatus() == 1) {
                    FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
                } else { // 跳到电影详情页面
                    FilmDetailActivity.launchFilmDetailWithShow(context, filmInfo.getCode(), true);
                }
            }

            @Override
            public void onAllClicked() {
                FilmMoreActivity.start(context, 2, "0,1");
            }

            @Override
            public void onDateSelected(long date) {
                // Reloads only the upcoming list for the chosen date and records the new id;
                // loadFilms cancels the previous pending request first.
                soonFilmRequest = loadFilms(1, "0,1", date);
            }
        });
        // The bottom banner sits in the same header, so its setup follows the film views here.
        initBottomBanner(header);
    }

    @Override
    public void onClick(View v) {
        // The three search views share one destination; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.searchImg:
            case R.id.searchIconImg:
            case R.id.searchTxt:
                // 跳转到搜索页面
                FilmSearchActivity.start(context);
                break;
        }
    }

    private void likeNews(NewsInfo newsInfo) {
        // An already-liked item sends 2 and any other sends 1, so the same tap toggles; both
        // callbacks are empty, so nothing on screen changes here.
        int likeType = newsInfo.isLikedBySelf() ? 2 : 1;
        NewsService.create().likeNews(context, newsInfo.getId(), likeType, new ApiCallback() {
            @Override
            public void onFailed(int code, String message) {

            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    ////////////////////////////////////////////////////
    // AppBar 监听滚动事件, 改变透明度
    ////////////////////////////////////////////////////
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                updateSearchBarAlpha(appBarLayout, verticalOffset);
            }
        });
    }

    /**
     * ratio runs from 0 with the bar fully expanded to 1 fully collapsed; e.g. a range of 300 and
     * offset -150 give 0.5, so the white bar and the backgrounds reach alpha 127, while the hint
     * text uses 0.4 of the ratio and peaks at 102.
     */
    private void updateSearchBarAlpha(final AppBarLayout appBarLayout, int verticalOffset) {
        float appBarScrollRange = appBarLayout.getTotalScrollRange();
        float ratio = Math.abs(verticalOffset * 1.0f) / appBarScrollRange;
        searchBar.setBackgroundColor(withAlpha(ratio, 0xFF, 0xFF, 0xFF));
        Drawable drawable = cityHideText.getBackground();
        drawable.setAlpha((int) (255 * ratio));
        cityHideText.setTextColor(withAlpha(ratio, 0x40, 0x40, 0x40));
        searchLayout.getBackground().setAlpha((int) (255 * ratio));
        searchIconImg.setImageAlpha((int) (255 * ratio));
        searchText.setTextColor(withAlpha(ratio * 0.4f, 0x40, 0x40, 0x40));
    }

    /**
     * Truncates 255 × ratio to an int alpha, so 0.5 gives 127, and packs it with the given RGB
     * through Color.argb.
     */
    public int withAlpha(final float ratio, int red, int green, int blue) {
        int alphaValue = (int) (255 * ratio);
        return Color.argb(alphaValue, red, green, blue);
    }

    @Override
    public void onCityChanged(CityItem city) {
        this.city = city;
        this.showCity(city);
    }

    @Override
    public void onLocationChanged(CityItem city) {
        CityPickerManager.getInstance().setLocatedCity(getActivity(), city);
    }
}
