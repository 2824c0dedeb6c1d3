package com.allelix.ui;

import com.allelix.base.BaseActivity;

/**
 * A screen whose getContentLayoutId returns 0 instead of a layout resource.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

}
