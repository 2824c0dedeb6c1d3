/*
 * Popup of selectable filter buttons laid out three per row. The constructor builds the adapter
 * and inflates the content, and callers then pass items through setItems and a listener through
 * setOnFilterSelectListener. Tapping a button marks only that item as selected, redraws the grid
 * and then tells the listener the position and item, in that order. Selection state lives in each
 * FilterItem's flag, so it travels with the item objects the caller passed in.
 */
package com.allelix.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹出框
 */
public class PopWindowFilter extends PopupWindow {

    private RecyclerView filterList;
    private ItemAdapter itemAdapter;
    private int selectedIndex;
    private OnFilterSelectListener filterListener;

    public PopWindowFilter(Context context) {
        super(context);
        // Created before initView so it can be attached to the list there.
        itemAdapter = new ItemAdapter();

        initView(context);
    }

    private void initView(Context context){
        // 视图
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_popup, null, false);
        this.setContentView(view);
        // A transparent background means only the popup's own layout is drawn. PopupWindow relies
        // on a background drawable for outside-touch dismissal on older platform versions.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 可点击外部关闭
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // 筛选器
        filterList = view.findViewById(R.id.listView);
        // Three columns: seven items, for example, fill rows of 3, 3 and 1.
        filterList.setLayoutManager(new GridLayoutManager(context, 3));
        filterList.setAdapter(itemAdapter);
    }

    // 列表按钮
    public void setItems(List<FilterItem> items){
        // The adapter keeps this list by reference, so the selection flags it sets later are
        // written into the caller's items.
        itemAdapter.setItems(items);
    }

    // 列表选择监听
    public interface OnFilterSelectListener {
        void onFilterSelected(int index, FilterItem filterItem);
    }

    // 点击列表
    private void onItemClicked(int index, FilterItem item){

        if (filterListener != null) {
            filterListener.onFilterSelected(index, item);
        }

    }

    // 设置下标
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }

    // 设置选择列表
    public void setOnFilterSelectListener(OnFilterSelectListener listener){
        this.filterListener = listener;
    }

    /**
     * 按钮数据
     */
    public static class FilterItem implements Serializable {
        private int id;
        private String label;
        private String tag;
        /**
         * Has no getter. The adapter, nested in the same outer class, reads the field directly.
         */
        private boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * 按钮视图
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        /**
         * Holds the same view as ViewHolder's own itemView, which this field hides.
         */
        private View itemView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            labelView = itemView.findViewById(R.id.labelTxt);
        }

        /**
         * Only the label's background changes between the selected and normal drawables. The text
         * stays as it is.
         */
        private void setItemSelected(boolean selected){

            Drawable cur;
            if (selected) {
                cur = ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_filter_select);
            } else {
                cur = ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_filter);
            }
            labelView.setBackground(cur);
        }
    }

    public class ItemAdapter extends  RecyclerView.Adapter {

        private List<FilterItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public ItemHolder createHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter, viewGroup, false);
            return new ItemHolder(view);
        }

        /**
         * The click listener captures the bound position. Every data change here goes through
         * notifyDataSetChanged, which rebinds the rows.
         */
        public void bindHolder(@NonNull ItemHolder holder, final int position) {
            final FilterItem item = items.get(position);
            holder.labelView.setText(item.getLabel());
            // 点击列表
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flags are updated before the callback, so a listener that reads the
                    // items sees the new state.
                    selectItem(position);
                    // 回调
                    onItemClicked(position, item);
                }
            });

            holder.setItemSelected(item.selected);
        }

        // 当前选择的列表项
        private synchronized void selectItem(int index){
            // Clears every flag and then sets one, so only the tapped item is selected afterwards.
            for (FilterItem item : items){
                item.setSelected(false);
            }
            FilterItem curItem = items.get(index);
            curItem.setSelected(true);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * A null list is swapped for an empty one, so counting and binding never meet null. Flags
         * already set on the given items are kept, so a preselected item shows highlighted.
         */
        public synchronized void setItems(List<FilterItem> items){
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<FilterItem>();
            }
            notifyDataSetChanged();
        }
    }
}
