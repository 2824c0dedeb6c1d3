/*
 * Bottom sheet for picking at most one coupon for an order, or none. The constructor seeds the
 * selection with the coupon passed in and builds a placeholder option with id 0. onCreate sizes
 * the window, binds the list and requests coupons for the user and order. When they arrive, the
 * adapter list is rebuilt as the placeholder followed by the results, and the earlier choice is
 * re-applied by id. OK reports the chosen coupon to the listener and closes, while cancel just
 * closes.
 */
package com.allelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.CouponInfo;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrderCouponDialog extends Dialog implements View.OnClickListener {

    private String orderNo;
    private long userId;
    // 当前选中的优惠券
    private List<CouponInfo> selectedCoupons = new ArrayList<>();
    /**
     * Id 0 stands for "no coupon". The adapter always puts this object first, and bindHolder shows
     * any id of 0 or below with a fixed no-coupon label.
     */
    private CouponInfo noCouponOption;
    private OnCouponSelectListener selectListener;
    private CouponAdapter couponAdapter;

    private RecyclerView couponList;

    public OrderCouponDialog(@NonNull Context context, String orderNo,
                             CouponInfo selectCoupon, long userId) {
        super(context, R.style.TipsDialog);
        this.orderNo = orderNo;
        selectedCoupons.add(selectCoupon);
        noCouponOption = new CouponInfo();
        noCouponOption.setId(0L);
        noCouponOption.setName("选择优惠券");
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = createView();
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // 设置窗口显示位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置窗口布局参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 绑定视图
        bindViews(view);

        // Runs after bindViews so the adapter already exists when the callback fills it.
        loadCoupons();
    }

    private void bindViews(View view) {
        // 操作按钮
        view.findViewById(R.id.cancelTxt).setOnClickListener(this);
        view.findViewById(R.id.okTxt).setOnClickListener(this);
        // 优惠券列表
        couponList = view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        couponList.setLayoutManager(layoutManager);
        couponList.addItemDecoration(new DefaultItemDecoration(Color.parseColor("#F5F5F5")));
        couponAdapter = new CouponAdapter();
        couponList.setAdapter(couponAdapter);
    }

    private void loadCoupons(){
        // 获取优惠券列表
        ApiClient.getInstance().queryScheduleCoupons(
                getContext(), userId, orderNo,
                new ApiCallback() {

                    @Override
                    public void onSuccess(Object ret) {
                        onCouponsLoaded((List<CouponInfo>)ret);
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        Logger.debug("获取优惠券失败 ===> "+message);
                    }

                    // 优惠券加载完成
                    private void onCouponsLoaded(List<CouponInfo> coupons){
                        // A null result leaves the adapter holding only the placeholder row.
                        if (couponAdapter != null && coupons != null){
                            couponAdapter.setCoupons(coupons);
                        }

                        if (selectedCoupons != null && selectedCoupons.size() != 0){
                            // Matching is by id, not by object. If the constructor got a coupon
                            // with id 42 and the results contain an item with id 42, that row is
                            // checked and replaces the stored coupon, so OK returns the object
                            // from the loaded list. With no match, every row is unchecked and the
                            // stored selection stays as it was.
                            couponAdapter.selectCoupon(selectedCoupons.get(0));
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancelTxt:{
                dismiss();
            } break;

            case R.id.okTxt:{
                // Index 0 can be the placeholder with id 0 when the user chose no coupon, so
                // listeners can tell that case by the id.
                if (selectListener != null && selectedCoupons != null && selectedCoupons.size() > 0) {
                    selectListener.onCouponSelected(selectedCoupons.get(0));
                }
                // Closes whether or not anything was reported.
                dismiss();
            } break;
        }
    }

    public void setOnCouponSelectListener(OnCouponSelectListener selectListener){
        this.selectListener = selectListener;
    }

    private View createView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_coupon, null);
    }

    public interface OnCouponSelectListener {

        void onCouponSelected(CouponInfo coupon);

    }

    // 优惠券列表适配器
    public class CouponAdapter extends RecyclerView.Adapter {
        private List<CouponInfo> coupons = new ArrayList<>();

        /**
         * The placeholder is present from the start, so the list shows one row even before or
         * without a successful load.
         */
        public CouponAdapter(){
            // 不使用优惠券
            coupons.add(noCouponOption);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((CouponHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public CouponHolder createHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon_window, viewGroup, false);
            return new CouponHolder(view);
        }

        public void bindHolder(@NonNull CouponHolder holder, int position) {
            final CouponInfo coupon = getCoupon(position);
            // 优惠券名称
            String name = coupon.getId() > 0 ? coupon.getName() : "不使用优惠劵";
            holder.titleView.setText(name);

            // 优惠券规则描述
            if (StringUtils.isNotEmpty(coupon.getRule())){
                holder.tipsView.setText(coupon.getRule());
                holder.tipsView.setVisibility(View.VISIBLE);
            } else {
                holder.tipsView.setVisibility(View.GONE);
            }

            // 优惠券有效期
            if (coupon.getEndTime() > 0) {
                holder.timeView.setText("有效期: " + DateUtils.formatDate(coupon.getEndTime(),
                        DateUtils.DateFormatType.ONLY_DAY));
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(coupon.isSelect());
            // The checkbox only mirrors isSelect. Taps are handled by the whole row, so every
            // change goes through selectCoupon.
            holder.checkBox.setEnabled(false); // 锁定状态
            // 优惠券信息
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCoupon(coupon);
                }
            });
        }

        // 列表选择
        public synchronized void selectCoupon(CouponInfo coupon){
            // 数据
            for (CouponInfo item : coupons){
                if (item.getId() == coupon.getId()) {
                    item.setSelect(true);
                    // 当前选中
                    selectedCoupons.clear();
                    selectedCoupons.add(item);
                } else {
                    item.setSelect(false);
                }
                Logger.debug("Coupon List ==> "+JsonUtils.toJson(item));
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return coupons == null ? 0 : coupons.size();
        }

        public CouponInfo getCoupon(int index){
            return coupons.get(index);
        }

        public synchronized void setCoupons(List<CouponInfo> coupons){
            if (this.coupons == null) {
                this.coupons = new ArrayList<>();
            }

            // The list is rebuilt in place with the placeholder put back first. New items keep
            // whatever select flag they arrived with until selectCoupon runs again.
            this.coupons.clear();
            // 不使用优惠券
            this.coupons.add(noCouponOption);
            if (coupons != null) {
                this.coupons.addAll(coupons);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Caches the four views of item_coupon_window so bindHolder does not look them up on every
     * bind.
     */
    public static class CouponHolder extends RecyclerView.ViewHolder {
        // 信息
        private TextView titleView;
        // 描述
        private TextView tipsView;
        // 日期
        private TextView timeView;
        // 选择
        private CheckBox checkBox;

        public CouponHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleTxt);
            tipsView = itemView.findViewById(R.id.tipsTxt);
            timeView = itemView.findViewById(R.id.timeTxt);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }


}
