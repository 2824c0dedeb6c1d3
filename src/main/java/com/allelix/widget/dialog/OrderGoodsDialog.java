/*
 * Bottom dialog that lists the goods of an order and shows its password both as text and as a QR
 * code. The constructor stores the goods list and password. onCreate sizes the window, wires the
 * cancel text and calls bindViews, which builds one row per goods item in code and then fills the
 * password views. A null goods list leaves the goods area empty, and an empty password shows only
 * the label with no QR code.
 */
package com.allelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.bean.resp.bought.OrderDetailGoods;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.List;

public class OrderGoodsDialog extends Dialog {

    /**
     * Package-private and read once, in bindViews during onCreate.
     */
    List<OrderDetailGoods> goods;
    String pwd;
    private LinearLayout goodsLayout;
    private TextView pwdView;
    private ImageView qrCodeView;

    public OrderGoodsDialog(@NonNull Context context, List<OrderDetailGoods> goods, String pwd) {
        super(context, R.style.TipsDialog);
        this.goods = goods;
        this.pwd = pwd;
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

        // 操作按钮
        view.findViewById(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderGoodsDialog.this.dismiss();
            }
        });

        // 绑定视图
        bindViews(view);
    }

    private View createView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_goods, null);
    }

    private void bindViews(View view){

        // 商品
        goodsLayout = view.findViewById(R.id.goodsLayout);
        if (goods != null){
            for (OrderDetailGoods item : goods){
                // Each row is a horizontal layout built in code, with the name on the left and the
                // price with its count on the right.
                LinearLayout itemLayout = new LinearLayout(this.getContext());
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Zero width with weight 1 lets the name take all the width the price view leaves,
                // pushing the price to the right edge.
                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                param1.weight = 1;
                TextView nameView = new TextView(this.getContext());

                nameView.setText(item.getName());
                nameView.setGravity(Gravity.CENTER_VERTICAL);
                nameView.setTextColor(Color.parseColor("#A4A4A4"));
                // The single-argument setTextSize is in scaled pixels, so the text follows the
                // user's font size setting.
                nameView.setTextSize(13);
                itemLayout.addView(nameView, param1);

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView priceView = new TextView(this.getContext());
                // The price is divided by 100.0 and followed by the count. For example, price 1250
                // and count 2 show "12.5元 * 2", and a whole value like 1200 shows "12.0".
                priceView.setText(String.valueOf(item.getPrice() / 100.0) + "元" + " * " + item.getCount());
                priceView.setGravity(Gravity.CENTER_VERTICAL);
                priceView.setTextColor(Color.parseColor("#A4A4A4"));
                priceView.setTextSize(13);

                itemLayout.addView(priceView, param2);

                // 添加
                goodsLayout.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // 密码
        pwdView = view.findViewById(R.id.pwdTxt);
        // A null or empty password leaves only the label prefix.
        pwdView.setText("密码: " + (StringUtils.isEmpty(pwd)? "" : StringUtils.formatGroupedDigits(pwd)));

        // 二维码
        qrCodeView = view.findViewById(R.id.qrCodeImg);
        if (StringUtils.isNotEmpty(pwd)){
            // The QR code encodes the raw password rather than the formatted display text, as a
            // 300 by 300 bitmap. With no password, the image view keeps what the layout gives it.
            Bitmap bitmap = CodeCreator.createQRCode(pwd, 300, 300,null);
            qrCodeView.setImageBitmap(bitmap);
        }

    }
}
