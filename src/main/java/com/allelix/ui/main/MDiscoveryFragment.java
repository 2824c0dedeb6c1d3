/*
 * Shows the discovery page: four group entries, a search button, and a list of events that can be
 * refreshed. At startup the list is filled at once from events saved in storage, then a delayed
 * refresh fetches the first 20 from the server. A successful fetch replaces the list and writes it
 * back under the same storage key, so the next start shows those events. Each event row opens the
 * event screen by its id.
 */
package com.allelix.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.core.ImageLoader;
import com.api.service.DiscoveryEventRepository;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.event.DiscoveryEventInfo;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseFragment;
import com.allelix.ui.event.DiscoveryEventActivity;
import com.allelix.ui.film.FilmSearchActivity;
import com.allelix.ui.news.GossipActivity;
import com.allelix.ui.news.NewsType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.widget.BorderItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four group views, all handled in onClick.
 */
public class MDiscoveryFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Serves both the network fetch and the storage cache used by this screen.
     */
    private DiscoveryEventRepository discoveryApi = new DiscoveryEventRepository();

    private SmartRefreshLayout refreshLayout;

    private RecyclerView listView;

    private EventAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_discovery, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        rootView.findViewById(R.id.group1).setOnClickListener(this);
        rootView.findViewById(R.id.group2).setOnClickListener(this);
        rootView.findViewById(R.id.group3).setOnClickListener(this);
        rootView.findViewById(R.id.group4).setOnClickListener(this);

        rootView.findViewById(R.id.searchImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmSearchActivity.start(context);
            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Refresh only. The load-more callback below is empty, so loading stops at the first page.
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadEvents();
            }
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });

        listView = rootView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        // Draws split_gray borders between event rows.
        listView.addItemDecoration(new BorderItemDecoration(getResources().getColor(R.color.split_gray)));

        adapter = new EventAdapter();
        listView.setAdapter(adapter);

        // The refresh runs loadEvents after 50 ms, so loadCachedEvents below fills the list before
        // the fetch is even sent.
        refreshLayout.autoRefresh(50);

        loadCachedEvents();
    }




    // 加载缓存发现
    private void loadCachedEvents() {
        // Reads under the same key that loadEvents saves to, so it shows the list stored by the
        // last successful fetch; null means nothing is stored and the list stays empty.
        List<DiscoveryEventInfo> caches = discoveryApi.loadListFromStorage(393218, DiscoveryEventInfo.class);
        if (caches != null) {
            adapter.setEvents(caches);
        }
    }

    /**
     * 加载活动列表
     */
    private void loadEvents() {
        // Every refresh asks for page 1 with 20 events and does not track later pages.
        discoveryApi.fetchDiscoverEvents(context, 1, 20, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleEvents((PageResult<DiscoveryEventInfo>) obj);
            }

            public void handleEvents(PageResult<DiscoveryEventInfo> data) {
                // A null result keeps the list already shown, cached or earlier; any other result
                // replaces it and overwrites the stored copy.
                if (data != null) {
                    adapter.setEvents(data.getList());
                    discoveryApi.saveToStorage(393218, data.getList());
                }
                // Runs for both a null and a non-null result, and onFailed also closes the
                // spinner.
                refreshLayout.finishRefresh();
            }
            @Override
            public void onFailed(int code, String errorMsg) {
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.group2:
                // Opens the news screen with the gossip type's value.
                GossipActivity.start(context, NewsType.TYPE_GOSSIP.getType());
                break;
        }
    }

    /**
     * 活动适配器
     */
    public class EventAdapter extends RecyclerView.Adapter {
        /**
         * Holds the rows shown; setEvents clears and refills it.
         */
        private List<DiscoveryEventInfo> events = new ArrayList<>();
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast relies on createHolder building every holder as an EventHolder.
            bindHolder((EventHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public EventHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_event,
                    parent, false);
            return new EventHolder(itemView);
        }

        public void bindHolder(@NonNull EventHolder holder, int position) {
            // Fills one row from the event at this position and sets its click.
            final DiscoveryEventInfo event = events.get(position);
            holder.titleTxt.setText(event.getTitle());
            // The sold-out label shows only for sold-out events and is removed from layout
            // otherwise.
            holder.overTxt.setVisibility(event.isSoldOut() ? View.VISIBLE : View.GONE);

            // Loads the cover with center crop and uses the film detail background as the
            // placeholder.
            ImageLoader.getInstance().load(context, event.getCover(), holder.coverImg, R.mipmap.icon_film_detail_background,
                    new CenterCrop());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开活动页面
                    DiscoveryEventActivity.startByActivityId(context, event.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return events == null ? 0 : events.size();
        }

        /**
         * Replaces the whole list, so a null argument leaves it empty. Example: 5 cached events
         * followed by a fetch of 20 show 20, not 25.
         */
        public synchronized void setEvents(List<DiscoveryEventInfo> eventInfos) {
            events.clear();
            if (eventInfos != null) {
                events.addAll(eventInfos);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Static, so it holds only its three row views and no reference to the fragment.
     */
    public static class EventHolder extends RecyclerView.ViewHolder{
        private ImageView coverImg;
        private TextView titleTxt;
        private TextView overTxt;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.coverImg);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            overTxt = itemView.findViewById(R.id.overTxt);
        }
    }
}
