/*
 * Wraps a SmartRefreshLayout that holds a SwipeRecyclerView, plus an empty-list overlay and a
 * network-error overlay, in one widget. The inner PAdapter keeps no data of its own: it asks the
 * caller's ItemRenderer for the row layout, view holders, binding and count. A caller sets the
 * renderer and calls bindAdapter. After changing its data it calls refreshData, which notifies the
 * adapter and picks the LIST or NO status from the renderer's count. Pull-to-refresh and load-more
 * calls are forwarded to the refresh layout.
 */
package com.allelix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelix.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

public class RefreshListView extends FrameLayout {
    private Drawable noDataDrawable;
    private String emptyMessage;
    private RelativeLayout noRecordLayout, netErrorLayout;
    private SwipeRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView msgTxt;
    private ImageView noDataImg;
    private ItemRenderer renderer;
    /**
     * Created with the view and never reassigned here. It reads everything through renderer, so
     * the renderer can be set before or after bindAdapter.
     */
    private PAdapter adapter = new PAdapter();

    public RefreshListView(@NonNull Context context) {
        super(context);
        this.initView(context, null);
    }

    public RefreshListView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context, attributeSet);
    }

    public RefreshListView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // Attributes are read before inflating so that the empty-state message and image are ready
        // when those views are found.
        this.readAttributes(context, attributeSet);
        View view = LayoutInflater.from(context).inflate(R.layout.view_refersh_list, this, true);
        msgTxt = view.findViewById(R.id.msgTxt);
        msgTxt.setText(emptyMessage);
        noDataImg = view.findViewById(R.id.noDataImg);
        noDataImg.setImageDrawable(noDataDrawable);
        noRecordLayout = view.findViewById(R.id.noRecordLayout);
        netErrorLayout = view.findViewById(R.id.netErrorLayout);
        refreshLayout = view.findViewById(R.id.listLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Each row gets a split_gray divider with width and height of 1.
        recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.split_gray), 1, 1));
    }

    /**
     * Reads the empty-state message at index 0 and its image at index 1 of the RefreshListView
     * styleable, then recycles the array, which must not be used after that.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RefreshListView);
        emptyMessage = typedArray.getString(0);
        noDataDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
    }

    public void setEnableRefresh(boolean enable) {
        this.refreshLayout.setEnableRefresh(enable);
    }

    public void setOnRefresh(OnRefreshListener listener) {
        this.refreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMore(OnRefreshLoadMoreListener listener) {
        this.refreshLayout.setOnLoadMoreListener(listener);
    }

    public void setOnRefreshLoadMore(OnRefreshLoadMoreListener listener) {
        this.refreshLayout.setOnRefreshLoadMoreListener(listener);
    }

    public void setEnableLoadMore(boolean enable) {
        this.refreshLayout.setEnableLoadMore(enable);
    }

    public void autoRefresh() {
        this.refreshLayout.autoRefresh();
    }

    public void finishRefresh() {
        this.refreshLayout.finishRefresh();
    }

    public void finishLoadMore() {
        this.refreshLayout.finishLoadMore();
    }

    /**
     * Until this runs the recycler has no adapter, so refreshData changes the status but no rows
     * appear.
     */
    public void bindAdapter() {
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setOnRenderer(ItemRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The refresh layout stays visible in every status and only the overlays change. LIST, or any
     * other value including null, hides both overlays.
     */
    public void setStatus(Status status) {
        if (status == Status.NO) {
            noRecordLayout.setVisibility(VISIBLE);
            netErrorLayout.setVisibility(GONE);
            refreshLayout.setVisibility(VISIBLE);
        } else if (status == Status.ERROR) {
            noRecordLayout.setVisibility(GONE);
            netErrorLayout.setVisibility(VISIBLE);
            refreshLayout.setVisibility(VISIBLE);
        } else {
            noRecordLayout.setVisibility(GONE);
            netErrorLayout.setVisibility(GONE);
            refreshLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The row count comes from the renderer, so with no renderer it is 0 and the empty overlay
     * shows. For example, a renderer count of 3 gives LIST and 0 gives NO. ERROR is set only by
     * calling setStatus directly.
     */
    public synchronized void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() > 0) {
                setStatus(Status.LIST);
            } else {
                setStatus(Status.NO);
            }
        }
    }

    public class PAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // The row is inflated against the parent without attaching it, so the RecyclerView
            // adds the row itself. With no renderer this returns null, but getItemCount is then 0,
            // so no rows are requested.
            if (renderer != null) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(renderer.getLayoutId(), viewGroup, false);
                return renderer.createViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (renderer != null) {
                // bindItem receives the base holder type, so the renderer takes its own data and
                // holder class from the position.
                renderer.bindItem(viewHolder, position);
            }
        }

        @Override
        public int getItemCount() {
            return renderer != null ? renderer.getItemCount() : 0;
        }
    }

    /***
     * 列表项视图渲染器
     * */
    public interface ItemRenderer<T extends RecyclerView.ViewHolder> {
        int getLayoutId();

        T createViewHolder(View view);

        /**
         * Every row uses the one layout and holder type; PAdapter ignores viewType.
         */
        void bindItem(RecyclerView.ViewHolder viewHolder, int position);

        int getItemCount();
    }

    /**
     * LIST shows only the rows, NO adds the empty overlay, and ERROR adds the network-error
     * overlay.
     */
    public enum Status {
        LIST, NO, ERROR
    }

}
