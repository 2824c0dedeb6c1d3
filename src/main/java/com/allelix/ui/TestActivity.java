/*
 * Fills the screen with a CinemaScheduleView built in code and loads schedules for the cinema id
 * in the CINEMA_ID extra, which is 0 when the extra is absent; the content view is set directly in
 * onCreate rather than from a layout id.
 */
package com.allelix.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.allelix.base.BaseActivity;
import com.allelix.widget.CinemaScheduleView;

public class TestActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CinemaScheduleView view = new CinemaScheduleView(context);
        setContentView(view);
        view.loadSchedules(getIntent().getLongExtra("CINEMA_ID", 0), 0, "");
    }
}
