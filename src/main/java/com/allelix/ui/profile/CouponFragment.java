/*
 * Lists one category of the user's coupons, chosen by the "TYPE" argument, with pull-to-refresh
 * and paging through RefreshListView. onCreateView reads the type, loads four background drawables
 * and registers this fragment as the list's ItemRenderer. It then calls autoRefresh, and the
 * refresh listener loads page 1. loadPage replaces the coupons and resets pageIndex, while
 * loadMore appends the next page and moves pageIndex forward only on success. Each reply's isEnd
 * flag decides whether load-more stays enabled, and bindItem picks each row's background and
 * status badge from couponType.
 */
package com.allelix.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.CouponInfo;
import com.api.net.bean.resp.PageResult;
import com.api.service.UserSession;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.base.BaseFragment;
import com.allelix.widget.RefreshListView;
import com.allelix.widget.dialog.CouponDescDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements RefreshListView.ItemRenderer {
    /**
     * Null until the first successful reply; getItemCount treats null as zero rows.
     */
    private List<CouponInfo> coupons;
    /**
     * Last page successfully shown; loadMore asks for the page after it.
     */
    private int pageIndex;

    private RefreshListView refreshLayout;
    /**
     * Entries 0 to 2 rotate across rows for type 1; entry 3 is used for every other type.
     */
    private List<Drawable> backgrounds;
    private int couponType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon, container, false);

        // Needs arguments carrying "TYPE" before the view is created; CouponActivity's pager
        // adapter sets values 1 to 3.
        couponType = getArguments().getInt("TYPE");

        backgrounds = new ArrayList<>();
        backgrounds.add(getResources().getDrawable(R.mipmap.icon_coupon_group1));
        backgrounds.add(getResources().getDrawable(R.mipmap.icon_coupon_group2));
        backgrounds.add(getResources().getDrawable(R.mipmap.icon_coupon_group3));
        backgrounds.add(getResources().getDrawable(R.mipmap.icon_coupon_group4));

        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRenderer(this);
        // Load-more stays off until a first page reports that more pages remain.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefresh(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(1);
            }
        });
        // This listener only serves load-more; its onRefresh is empty because pull-to-refresh goes
        // through the listener registered above.
        refreshLayout.setOnLoadMore(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(pageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });
        refreshLayout.bindAdapter();
        refreshLayout.autoRefresh();
        return root;
    }

    private void loadPage(int pageindex) {
        // pageIndex is reset to the requested page before the call, so a refresh sets it back to 1
        // even if the request then fails.
        this.pageIndex = pageindex;
        // Asks for 20 coupons per page for the session user and this tab's couponType, with the
        // fixed "1,2,3,4,5" string passed as is.
        ApiClient.getInstance().getCoupons(context, pageindex, 20, UserSession.getUser().getId(),
                couponType, "1,2,3,4,5", new ApiCallback<PageResult<CouponInfo>>() {
                    @Override
                    public void onSuccess(PageResult<CouponInfo> pageResult) {
                        // A reply without a list changes nothing on screen.
                        if (pageResult == null || pageResult.getList() == null) {
                            return;
                        }
                        if (refreshLayout == null) {
                            return;
                        }
                        // When isEnd is true, load-more is switched off so no further pages are
                        // requested.
                        refreshLayout.setEnableLoadMore(!pageResult.isEnd());
                        if (coupons == null) {
                            coupons = new ArrayList<>();
                        }
                        // A refresh replaces the rows instead of appending, so pulling down never
                        // duplicates coupons.
                        coupons.clear();
                        coupons.addAll(pageResult.getList());
                        refreshLayout.refreshData();
                        refreshLayout.finishRefresh();
                        // The list-or-empty status is only set here, after a refresh; load-more
                        // keeps whatever status is showing.
                        refreshLayout.setStatus(coupons.size() > 0 ? RefreshListView.Status.LIST : RefreshListView.Status.NO);

                    }

                    @Override
                    public void onFailed(int status, String msg) {
                        Logger.debug("error");
                        // A failure only stops the refresh indicator; rows already loaded stay.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void loadMore(final int pageindex) {
        ApiClient.getInstance().getCoupons(context, pageindex, 20, UserSession.getUser().getId(), couponType, "1,2,3,4,5", new ApiCallback<PageResult<CouponInfo>>() {
            @Override
            public void onSuccess(PageResult<CouponInfo> pageResult) {
                if (pageResult == null || pageResult.getList() == null) {
                    return;
                }
                if (refreshLayout == null) {
                    return;
                }
                refreshLayout.setEnableLoadMore(!pageResult.isEnd());
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                coupons.addAll(pageResult.getList());
                // Advanced only after the append succeeds. For example, if pageIndex is 2 and
                // loading page 3 fails, the next load-more asks for page 3 again.
                pageIndex = pageindex;
                refreshLayout.refreshData();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailed(int status, String msg) {
                Logger.debug("error");
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Row layout that RefreshListView inflates for each coupon.
        return R.layout.item_coupon;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View item) {
        return createHolder(item);
    }

    @Override
    public int getItemCount() {
        return (coupons == null ? 0 : coupons.size());
    }


    public static class CouponHolder extends RecyclerView.ViewHolder {
        private LinearLayout backgroundLayout;
        private TextView titleTxt;
        private TextView tipsTxt;
        private TextView periodTxt;
        private ImageView helpImg;
        private ImageView typeImg;

        public CouponHolder(@NonNull View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.backgroundLayout);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            tipsTxt = itemView.findViewById(R.id.tipsTxt);
            periodTxt = itemView.findViewById(R.id.periodTxt);
            helpImg = itemView.findViewById(R.id.helpImg);
            typeImg = itemView.findViewById(R.id.typeImg);
        }
    }

    public CouponHolder createHolder(View item) {
        return new CouponHolder(item);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        CouponHolder couponHolder = (CouponHolder) holder;

        // Captured as final so the help dialog shows this row's coupon when it is clicked later.
        final CouponInfo info = coupons.get(position);

        couponHolder.helpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog built from the coupon's code and rule.
                new CouponDescDialog(getContext(), info.getCode(), info.getRule()).show();
            }
        });

        couponHolder.titleTxt.setText(coupons.get(position).getName());
        couponHolder.tipsTxt.setText(coupons.get(position).getRemark());
        // The remark is filled in but kept hidden.
        couponHolder.tipsTxt.setVisibility(View.GONE);
        // Shows only the end date, formatted to day precision.
        couponHolder.periodTxt.setText("有效期: " + DateUtils.formatDate(info.getEndTime(), DateUtils.DateFormatType.ONLY_DAY));

        // Type 1 cycles three backgrounds by position: rows 0, 1, 2, 3 get drawables 0, 1, 2, 0.
        // Every other type uses the fourth drawable.
        if (couponType == 1) {
            couponHolder.backgroundLayout.setBackground(backgrounds.get(position % 3));
        } else {
            couponHolder.backgroundLayout.setBackground(backgrounds.get(3));
        }

        // Type 2 shows the used badge and type 3 the invalid badge. Any other type hides the
        // badge, which also clears it on a recycled row.
        if (couponType == 2) {
            couponHolder.typeImg.setVisibility(View.VISIBLE);
            couponHolder.typeImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_coupon_used));
        } else if (couponType == 3) {
            couponHolder.typeImg.setVisibility(View.VISIBLE);
            couponHolder.typeImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_coupon_invalid));
        } else {
            couponHolder.typeImg.setVisibility(View.GONE);
        }
    }

}
