/*
 * One date tab: a text label with an underline that TimeLineLayout shows for the selected tab and
 * hides for the others.
 */
package com.allelix.widget.film;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelix.R;

public class TimeLineView extends RelativeLayout {

    private TextView dateText;
    private View selectLine;
    public TimeLineView(Context context) {
        super(context);
        initView(context);
    }

    public TimeLineView(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeLineView(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        View rootView= LayoutInflater.from(context).inflate(R.layout.item_time_line,this,true);
        dateText=rootView.findViewById(R.id.timeTxt);
        selectLine=rootView.findViewById(R.id.selectLine);
    }
    public void setDateTxt(String txt) {
        dateText.setText(txt);
    }

    public void setSelectLineVisible(boolean selected){
        // GONE rather than INVISIBLE, so a hidden underline takes no layout space.
        selectLine.setVisibility(selected?VISIBLE:GONE);
    }
}
