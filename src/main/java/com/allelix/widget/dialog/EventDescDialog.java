/*
 * Shows a centered, full-width dialog with two blocks of text: a content part and a rule part. The
 * constructor keeps both strings, and onCreate inflates the layout, sizes the window, wires the OK
 * text to dismiss and fills the two text views. Back and outside touches also close it.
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

public class EventDescDialog extends Dialog {

    /**
     * Kept as given and set into their views without checks, so a null simply shows as empty text.
     */
    private String content, rule;

    public EventDescDialog(@NonNull Context context, String content, String rule) {
        super(context, R.style.TipsDialog);
        this.content = content;
        this.rule = rule;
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
        // Width matches the screen and height follows the content. The changed attributes must be
        // passed back through setAttributes to apply.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 操作按钮
        view.findViewById(R.id.okTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDescDialog.this.dismiss();
            }
        });

        // 内容
        ((TextView)view.findViewById(R.id.ruleTxt)).setText(rule);
        ((TextView)view.findViewById(R.id.contentTxt)).setText(content);

    }

    /**
     * A null parent means the root layout params are dropped, which is why the window width is set
     * in code.
     */
    private View createView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_event_desc, null);
    }
}
