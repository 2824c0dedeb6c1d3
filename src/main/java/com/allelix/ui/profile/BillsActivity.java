/*
 * Lists the user's bills in a RefreshListView. The activity is the list's ItemRenderer and
 * supplies the item count, row layout, holders and binding from the bills list. The automatic
 * refresh in onCreate, or a pull, requests page 1 through ApiClient. handlePage then replaces the
 * list, turns load-more on or off from the result's end flag, and switches between the empty and
 * list states.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.BillsInfo;
import com.api.net.bean.resp.PageResult;
import com.framework.log.DateUtils;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.widget.RefreshListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BillsActivity extends BaseActivity implements RefreshListView.ItemRenderer {

    RefreshListView listView;

    /**
     * Number of rows requested per page, sent with every request.
     */
    private final int pageSize = 20;
    /**
     * Backing data for the renderer: read by getItemCount and bindItem, and replaced by
     * handlePage.
     */
    private List<BillsInfo> bills = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BillsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findView(R.id.listView);
        listView.setOnRenderer(this);
        listView.bindAdapter();
        listView.setOnRefresh(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadBills(1);
            }
        });
        listView.setOnLoadMore(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }
        });
        listView.setEnableRefresh(true);
        // autoRefresh fires the refresh listener above, so the first page loads without a pull.
        listView.autoRefresh();
    }

    /**
     * The page number is passed straight to the API, and only page 1 is requested here. On failure
     * only the refresh animation stops; the list and status stay as they were.
     */
    private void loadBills(final int page) {
        ApiClient.getInstance().getBills(context, page, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handlePage((PageResult<BillsInfo>) result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listView.finishRefresh();
            }
        });
    }

    /**
     * A null result returns at once and leaves list, status and refresh state unchanged. Each
     * response replaces the bills rather than appending to them. A null list inside the result
     * counts as empty and shows the NO status.
     */
    protected void handlePage(PageResult<BillsInfo> result) {
        if(result == null) {
            return;
        }
        listView.setEnableLoadMore(!result.isEnd());
        bills.clear();
        if(result.getList() != null) {
            bills.addAll(result.getList());
        }
        // The data is swapped before refreshData, so the adapter reads the new count.
        listView.refreshData();
        listView.finishRefresh();
        listView.setStatus(bills.size() == 0 ? RefreshListView.Status.NO : RefreshListView.Status.LIST);
    }

    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_bills;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    public BillHolder createHolder(View convertView) {
        return new BillHolder(convertView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_bills;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        BillHolder billHolder = (BillHolder) holder;
        BillsInfo bill = bills.get(position);
        String typeName = "";
        String sign = "";
        if("0".equals(bill.getCategory())) {
            typeName = "未知";
        } else if("10".equals(bill.getCategory())) {
            typeName = "消费";
            sign = "-";
        } else if("20".equals(bill.getCategory())) {
            typeName = "充值";
            sign = "+";
        }
        billHolder.typeText.setText(typeName);
        // amount / 100.0 turns 1500 into 15.0 before formatMoney; with category "10" the text
        // starts with "- ".
        billHolder.amountText.setText(sign + " " + StringUtils.formatMoney(bill.getAmount() / 100.0 , false) + " 元");
        billHolder.timeText.setText(DateUtils.formatDate(bill.getCreatedTimestamp(), DateUtils.DateFormatType.ALL_TIME));
    }

    /**
     * Looks up the three row text views once, when the row is inflated, so bindItem only sets
     * their text.
     */
    public static class BillHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView timeText;
        private TextView amountText;
        public BillHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.typeTxt);
            timeText = itemView.findViewById(R.id.timeTxt);
            amountText = itemView.findViewById(R.id.amountTxt);
        }
    }
}
