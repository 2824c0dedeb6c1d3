/*
 * A seat row that shows a seat's label and the coupon chosen for it, keeping the SeatInfo and
 * coupon id it was last given.
 */
package com.allelix.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.bean.resp.bought.SeatInfo;
import com.allelix.R;

public class SeatItemView extends LinearLayout {
    private TextView labelTxt, couponTxt;
    private SeatInfo seatInfo;
    private long couponId;

    public SeatItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SeatItemView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public SeatItemView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_seat, this, true);
        labelTxt = view.findViewById(R.id.labelTxt);
        couponTxt = view.findViewById(R.id.couponTxt);
    }

    /**
     * seatInfo must not be null, since its label is read at once.
     */
    public void setSeatInfo(SeatInfo seatInfo) {
        this.seatInfo = seatInfo;
        labelTxt.setText(seatInfo.getSeatLabel());
    }

    public void setCoupon(long couponId, String coupon) {
        this.couponId = couponId;
        // A coupon id of 0 or below counts as no coupon and shows the choose-a-coupon prompt. For
        // example, id 0 shows the prompt and id 42 shows the given coupon text.
        couponTxt.setText(couponId <= 0 ? "选择优惠券" : coupon);
    }
}
