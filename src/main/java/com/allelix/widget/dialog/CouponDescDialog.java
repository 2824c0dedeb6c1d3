/*
 * Shows a centered, full-width dialog with a coupon code as its title and the coupon's rule text
 * as its body. The constructor only stores the two strings, and onCreate inflates the layout,
 * sizes the window and fills the views. Tapping the OK text, pressing back or touching outside
 * closes it.
 */
package com.allelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.allelix.R;

public class CouponDescDialog extends Dialog {

    /**
     * Read only in onCreate, when the title and rule views are filled.
     */
    private String code, rule;

    public CouponDescDialog(@NonNull Context context, String code, String rule) {
        super(context, R.style.TipsDialog);
        this.rule = rule;
        this.code = code;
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
        dialogWindow.setGravity(Gravity.CENTER);
        // 设置窗口布局参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width and content height replace the theme's window size. The attributes only take
        // effect once they are written back with setAttributes.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 操作按钮
        view.findViewById(R.id.okTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponDescDialog.this.dismiss();
            }
        });

        // 标题
        ((TextView)view.findViewById(R.id.titleTxt)).setText("券码: " + code);
        // 内容
        ((TextView)view.findViewById(R.id.ruleTxt)).setText(rule);
    }

    /**
     * Inflated with a null parent, so layout params on the layout's root element are not applied.
     * The window sizing in onCreate gives the dialog its width instead.
     */
    private View createView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_coupon_desc, null);
    }
}
