/*
 * Runs a keyword search as the user types and shows matching films, events and news. Suggested
 * words from AppConfigRepository fill two word lists, and tapping one puts it in the input, whose
 * text watcher starts the search. Every request goes through requestSearch, which first cancels
 * the request still in flight by its stored id. showSearchResult then either shows the no-result
 * view or fills a lazily built list header with film and event rows and hands the news to
 * NewsAdapter. currentPage, keyword and requestId are shared by the text watcher, the load-more
 * listener and the request callbacks, and only the news section pages.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;
import com.api.net.ApiClient;
import com.api.net.bean.resp.DictWordItem;
import com.api.net.bean.resp.SearchResult;
import com.api.net.bean.resp.event.DiscoveryEventInfo;
import com.api.net.bean.resp.film.FilmInfo;
import com.api.net.bean.resp.news.NewsInfo;
import com.api.service.AppConfigRepository;
import com.api.service.FilmService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.event.DiscoveryEventActivity;
import com.allelix.ui.news.NewsDetailActivity;
import com.allelix.ui.news.NewsType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilmSearchActivity extends BaseActivity {

    private LinearLayout searchRecordLayout;
    private LinearLayout hotRecordLayout;
    private LinearLayout noRecordLayout;
    private EditText searchInput;

    private SmartRefreshLayout resultLayout;
    private SwipeRecyclerView resultList;
    private LinearLayout filmLayout;
    private LinearLayout filmContainer;
    private LinearLayout eventLayout;
    private LinearLayout eventContainer;

    private TextView filmViewTxt;
    private TextView eventViewTxt;

    /**
     * Shared by every suggestion word view: full width, 42 dp tall, with a 16 dp left margin. It
     * is built in onCreate before any word view is made.
     */
    LinearLayout.LayoutParams itemLayoutParams;

    List<DictWordItem> dictWords;
    private NewsAdapter newsAdapter;

    private FilmService searchApi = new FilmService();
    /**
     * Zero-based page that requestSearch sends as page + 1. search resets it to 0, and a result
     * then sets it from the news page the server returns.
     */
    private int currentPage;
    private int pageSize = 10;
    /**
     * The keyword of the latest search; load-more and title highlighting both read it.
     */
    private String keyword;
    /**
     * Id of the request still in flight, or empty once its callback has run. A newer request or a
     * cleared input uses it to cancel that request.
     */
    private String requestId;
    /**
     * Built once by updateHeaderVisibility and kept as the result list's header.
     */
    private View headerView;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FilmSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_film_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , (int) ScreenUtils.dpToPx(context, 42));
        itemLayoutParams.leftMargin = (int) ScreenUtils.dpToPx(context, 16);

        searchRecordLayout = findView(R.id.searchRecordLayout);
        hotRecordLayout = findView(R.id.hotRecordLayout);
        noRecordLayout = findView(R.id.noRecordLayout);
        // Hidden at start; it appears only when a search returns nothing.
        noRecordLayout.setVisibility(View.GONE);

        resultLayout = findView(R.id.resultLayout);
        // Pull-to-refresh is off, so results page only through load-more, which fires
        // automatically when the end of the list is reached.
        resultLayout.setEnableRefresh(false);
        resultLayout.setEnableAutoLoadMore(true);
        resultLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the stored keyword, so loading more continues the last search.
                loadMoreResults(keyword);
            }
        });
        resultList = findView(R.id.resultList);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        newsAdapter = new NewsAdapter();
        resultList.setAdapter(newsAdapter);

        // Fills the suggestion lists before the text watcher is attached.
        loadDictWords();
        searchInput = findView(R.id.searchTxt);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug("输入关键字 : " + s);
                // Every change to a non-empty text starts a search from the first page, and each
                // new request cancels the one before it in requestSearch.
                if (s.length() > 0) {
                    search(s.toString());
                } else {
                    // Clearing the input cancels any request still running, so a late reply cannot
                    // refill the list.
                    if (StringUtils.isNotEmpty(requestId)) {
                        ApiClient.getInstance().cancel(requestId);
                    }
                    // An empty SearchResult is rendered with the current page. The no-result hint
                    // is then hidden, so a cleared box shows neither results nor the hint.
                    showSearchResult(new SearchResult(), currentPage, false);
                    noRecordLayout.setVisibility(View.GONE);
                }
            }
        });

        // Builds and attaches the header up front with both sections hidden, so filmContainer and
        // eventContainer exist before any result arrives.
        updateHeaderVisibility(false, false);
    }

    private void loadDictWords() {
        // Cached words, if there are any, are shown at once before the fetch. showDictWords clears
        // both lists first, so the fetched words replace the cached ones instead of doubling them.
        dictWords = AppConfigRepository.getInstance().getDictWords();
        if (dictWords != null) {
            showDictWords(dictWords);
        }

        AppConfigRepository.getInstance().fetchDictWords(context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDictWords((List<DictWordItem>) result);
            }

            @Override
            public void onFailed(int failCode, String message) {
                // On failure, any cached words stay on screen.
                showToast(message);
            }

            public void handleDictWords(List<DictWordItem> list) {
                showDictWords(list);
            }
        });
    }

    private void showDictWords(List<DictWordItem> list) {
        if (list != null) {
            searchRecordLayout.removeAllViews();
            hotRecordLayout.removeAllViews();
            for (final DictWordItem item : list) {
                // Type 1 goes to the record list and type 2 to the hot list; items of any other
                // type are dropped.
                if (item.getType() == 1) {
                    searchRecordLayout.addView(createWordView(item));
                } else if (item.getType() == 2) {
                    hotRecordLayout.addView(createWordView(item));
                }
            }
        }
    }

    private void updateHeaderVisibility(boolean showFilm, boolean showEvent) {
        // Inflated and added only on the first call; later calls just toggle the two sections.
        if(headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.view_search_list_header, resultList, false);
            filmLayout = headerView.findViewById(R.id.filmLayout);
            filmContainer = headerView.findViewById(R.id.filmContainer);
            eventLayout = headerView.findViewById(R.id.eventLayout);
            eventContainer = headerView.findViewById(R.id.eventContainer);


            filmViewTxt = headerView.findViewById(R.id.filmViewTxt);
            filmViewTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            eventViewTxt = headerView.findViewById(R.id.eventViewTxt);
            eventViewTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            resultList.addHeaderView(headerView);
        }

        filmLayout.setVisibility(showFilm ? View.VISIBLE : View.GONE);
        eventLayout.setVisibility(showEvent ? View.VISIBLE : View.GONE);
    }

    private TextView createWordView(final DictWordItem item) {
        TextView text = new TextView(context);
        text.setLayoutParams(itemLayoutParams);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setText(item.getWord());
        text.setTextColor(getResources().getColor(R.color.text_normal));
        text.setTextSize(14);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the text watcher, which runs the search; the cursor is
                // then moved to the end of the word.
                searchInput.setText(item.getWord());
                searchInput.requestFocus();
                searchInput.setSelection(searchInput.getText().length());
            }
        });
        return text;
    }

    private void search(String keyword) {
        // A new keyword always restarts at page 0, which requestSearch sends as page 1.
        currentPage = 0;
        this.keyword = keyword;
        noRecordLayout.setVisibility(View.GONE);
        hotRecordLayout.setVisibility(View.VISIBLE);
        requestSearch(keyword, currentPage, false);
    }

    private void loadMoreResults(String keyword) {
        // currentPage holds the last page the server reported, and requestSearch adds 1, so this
        // asks for the following page. For example, after page 1 comes back currentPage is 1 and
        // page 2 is requested.
        requestSearch(keyword, currentPage, true);
    }

    private void requestSearch(String keyword, final int page, final boolean isLoadMore) {
        // Only one search runs at a time: the older request is cancelled by its id before the new
        // one is sent.
        if (StringUtils.isNotEmpty(requestId)) {
            ApiClient.getInstance().cancel(requestId);
        }
        // The returned id is kept so that a later request or a cleared input can cancel this one.
        requestId = searchApi.searchContent(context, page + 1, pageSize, keyword, new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                handleSearchResult((SearchResult) result);
            }

            @Override
            public void onFailed(int failCode, String message) {
                showToast(message);
                // Ends whichever indicator this kind of request started and leaves the other
                // alone.
                if (isLoadMore) {
                    resultLayout.finishLoadMore();
                } else {
                    resultLayout.finishRefresh();
                }
                // Clearing the id leaves the next request nothing to cancel.
                requestId = "";
            }

            public void handleSearchResult(SearchResult result) {
                if (isLoadMore) {
                    resultLayout.finishLoadMore();
                } else {
                    resultLayout.finishRefresh();
                }
                // Passes the zero-based page that was requested, which showSearchResult keeps when
                // the result is empty.
                showSearchResult(result, page, isLoadMore);
                requestId = "";
            }
        });
    }

    private synchronized void showSearchResult(SearchResult result, int page, boolean isLoadMore) {
        if (result != null) {
            // A result counts as empty only when it has no activities, no films, and the news is
            // absent or reports a total of 0. For example, two films and no news still show
            // results.
            if (!hasItems(result.getActivities()) && !hasItems(result.getFilms()) && !(result.getNews() != null && result.getNews().getTotal() > 0)) {
                noRecordLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);

                currentPage = page;
            } else {
                noRecordLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);

                // Paging follows the news; with no news section there is no next page.
                currentPage = result.getNews() != null ? result.getNews().getPage() : page;
                // For example, news on page 2 with isEnd false keeps load-more on, and the next
                // request asks for page 3.
                resultLayout.setEnableLoadMore(result.getNews() != null && !result.getNews().isEnd());

                // Each header section is shown only when its list has at least one row.
                updateHeaderVisibility(hasItems(result.getFilms()), hasItems(result.getActivities()));

                // 电影列表
                filmContainer.removeAllViews();
                // The film and event rows are rebuilt from scratch on every result, load-more
                // pages included, so the header always reflects the latest response.
                if (hasItems(result.getFilms())) {
                    for (FilmInfo filmInfo : result.getFilms()) {
                        filmContainer.addView(createFilmItem(filmInfo));
                    }
                }
                // The view-all link appears only when the total count is above 3; 5 films shows
                // it, with 5 in its text.
                filmViewTxt.setVisibility(result.getFilmCount() > 3 ? View.VISIBLE : View.GONE);
                filmViewTxt.setText("查看全部" + result.getFilmCount() + "部电影");

                // 活动列表
                eventContainer.removeAllViews();
                if (hasItems(result.getActivities())) {
                    for (DiscoveryEventInfo eventInfo : result.getActivities()) {
                        eventContainer.addView(createEventItem(eventInfo));
                    }
                }
                eventViewTxt.setText("查看全部" + result.getActivityCount() + "个活动");
                // The same rule as for films: the link shows only for more than 3 activities.
                eventViewTxt.setVisibility(result.getActivityCount() > 3 ? View.VISIBLE : View.GONE);

                // News is the only section that appends on load-more. A null list empties it on a
                // new search and leaves it unchanged on load-more.
                newsAdapter.updateNews(result.getNews() != null ? result.getNews().getList() : null, isLoadMore);
            }
        } else {
            noRecordLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            currentPage = page;
        }
    }

    /**
     * Takes a raw List so it accepts both films and activities; null and empty both count as
     * having no items.
     */
    private boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * Builds one film row for the header; its title highlights the keyword and the button's target
     * follows the film's status.
     */
    private View createFilmItem(final FilmInfo filmInfo) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_film_soon, filmContainer, false);

        ImageView coverImg = itemView.findViewById(R.id.coverImg);
        TextView titleTxt = itemView.findViewById(R.id.titleTxt);
        TextView actorsTxt = itemView.findViewById(R.id.actorsTxt);
        TextView directorTxt = itemView.findViewById(R.id.directorTxt);
        Button buyBtn = itemView.findViewById(R.id.buyBtn);


        highlightKeyword(titleTxt, filmInfo.getName(), keyword);
        actorsTxt.setText("主演: " + filmInfo.getActors());
        directorTxt.setText("导演: " + filmInfo.getDirector());

        ImageLoader.getInstance().displayImage(context, filmInfo.getCover(),
                coverImg, R.mipmap.icon_default_film_cover, new CenterCrop());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmDetailActivity.launchFilmDetail(context, filmInfo);
            }
        });

        // Status 1 or 2 gets the solid button, which leads to the timeline. For any other status
        // the button opens the detail by code with the show flag false.
        if (filmInfo.getStatus() == 1 || filmInfo.getStatus() == 2) {
            buyBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_solid));
            buyBtn.setText("购买");
            buyBtn.setVisibility(View.VISIBLE);
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
                }
            });
        } else {
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilmDetailActivity.launchFilmDetailWithShow(context, filmInfo.getCode(), false);
                }
            });
        }

        return itemView;
    }

    private View createEventItem(final DiscoveryEventInfo eventInfo) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_event_list, eventContainer, false);

        ImageView coverImg = itemView.findViewById(R.id.coverImg);
        TextView titleTxt = itemView.findViewById(R.id.titleTxt);
        TextView overTxt = itemView.findViewById(R.id.overTxt);

        highlightKeyword(titleTxt, eventInfo.getTitle(), keyword);
        // The sold-out marker shows only for sold-out events.
        overTxt.setVisibility(eventInfo.isSoldOut() ? View.VISIBLE : View.GONE);

        ImageLoader.getInstance().displayImage(context, eventInfo.getCover(),
                coverImg, R.mipmap.icon_film_detail_background, new CenterCrop());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryEventActivity.startByActivityId(context, eventInfo.getId());
            }
        });

        return itemView;
    }

    /**
     * Colours only the first occurrence of the keyword, with case-sensitive matching. For example,
     * "Star Wars" with the keyword "War" gets characters 5 to 7 coloured; without a match the
     * plain text is set.
     */
    private void highlightKeyword(TextView view, String content, String keyword) {
        SpannableString builder = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_error));
        int index = content.indexOf(keyword);
        // 标题中不含关键字时不做高亮
        if (index >= 0) {
            builder.setSpan(colorSpan, index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        view.setText(builder);
    }

    /**
     * Holds the news rows. The list is created by the first updateNews call, so getItemCount
     * reports 0 before any result.
     */
    public class NewsAdapter extends RecyclerView.Adapter {

        private List<NewsInfo> news;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindNewsHolder((NewsHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createNewsHolder(parent, viewType);
        }

        @NonNull
        public NewsHolder createNewsHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_search, parent, false);
            return new NewsHolder(itemView);
        }

        public void bindNewsHolder(@NonNull NewsHolder holder, int position) {
            final NewsInfo info = news.get(position);
            // Reads the activity's keyword at bind time, so rows bound after a new search
            // highlight the new keyword.
            highlightKeyword(holder.title, info.getTitle(), keyword);
            ImageLoader.getInstance().displayImage(context, info.getCover(), holder.cover, R.mipmap.icon_film_detail_background, new CenterCrop());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsDetailActivity.start(context, info, NewsType.TYPE_NEWS.getType());
                }
            });
        }

        @Override
        public int getItemCount() {
            return news == null ? 0 : news.size();
        }

        public synchronized void updateNews(List<NewsInfo> list, boolean isMore) {
            if (news == null) {
                news = new ArrayList<>();
            }
            // When isMore is false the rows are replaced; when it is true a page is appended.
            if (!isMore) {
                news.clear();
            }
            if (list != null) {
                news.addAll(list);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Only looks up the title and cover views; NewsAdapter does the binding.
     */
    public static class NewsHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView cover;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.titleTxt);
            cover = itemView.findViewById(R.id.coverImg);
        }
    }
}
