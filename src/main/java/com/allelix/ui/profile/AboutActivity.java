/*
 * An about screen that shows a version string and opens the privacy and user-protocol pages in
 * H5WebActivity. One onClick switch on the view id handles every registered click.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.ui.H5WebActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.versionLayout).setOnClickListener(this);
        findView(R.id.privacyLayout).setOnClickListener(this);
        findView(R.id.protocolLayout).setOnClickListener(this);

        versionText = findView(R.id.versionTxt);
        // The version shown is this literal; it is not read from package info.
        versionText.setText("5.0.1");
        findView(R.id.closeImg).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case leaves with break. Page titles come from string resources, so they follow the
        // device locale, while the page addresses are fixed strings.
        switch (view.getId()) {
            case R.id.closeImg:
                finish();
                break;
            case R.id.privacyLayout:
                H5WebActivity.start(context, getResources().getString(R.string.privacy), "https://v5.api.cinemaapp.example/protocol/privacy.html");
                break;
            case R.id.protocolLayout:
                H5WebActivity.start(context, getResources().getString(R.string.protocol), "https://v5.api.cinemaapp.example/protocol/user-private.html");
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_version;
    }
}
