/*
 * Plays a single video whose title, cover image and URL arrive as intent extras. onCreate lays the
 * content out behind a transparent status bar and replaces the action bar with a black custom
 * title bar holding a close icon. It then wires a NiceVideoPlayer to a TxVideoPlayerController
 * that shows the title and cover. The player manager is released in onStop and gets the first
 * chance to handle back presses.
 */
package com.allelix.ui;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.log.StatusBarUtils;
import com.framework.log.StringUtils;
import com.framework.log.WindowUtils;
import com.allelix.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class MVideoPlayerActivity extends AppCompatActivity {

    private String title;
    private String url;

    /**
     * The extra keys TITLE, THUMB and URL must match the ones read in onCreate.
     */
    public static void start(Context context, String title, String cover, String url) {
        Intent intent = new Intent();
        intent.putExtra("TITLE", title);
        intent.putExtra("THUMB", cover);
        intent.putExtra("URL", url);
        intent.setClass(context, MVideoPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate; a missing extra yields null.
        title = getIntent().getStringExtra("TITLE");
        String cover = getIntent().getStringExtra("THUMB");
        url = getIntent().getStringExtra("URL");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subview_video_player);
        setSystemBarStyle(isStatusBarDark(), isNavBarDark());
        // From API 21 the layout extends under the status bar, which is made transparent.
        // LAYOUT_STABLE keeps the insets from changing when the bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        actionBar = getSupportActionBar();
        // Inflated without a parent; it gets its layout params from setCustomView below.
        View view = LayoutInflater.from(this).inflate(R.layout.view_player_title, null);
        view.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MVideoPlayerActivity.this.finish();
            }
        });
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(view, layoutParams);
        actionBar.setElevation(0.0f);
        // After setCustomView the custom view sits inside the support action bar's Toolbar, so its
        // parent is cast to Toolbar. The Toolbar gets no elevation, a black background and zero
        // content insets so the title bar fills the width.
        Toolbar parent = (Toolbar)view.getParent();
        ViewCompat.setElevation(parent, 0.0f);
        parent.setBackgroundColor(Color.parseColor("#000000"));
        parent.setContentInsetsAbsolute(0, 0);
        playerView = findViewById(R.id.nice_video_player);
        playerView.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        // With an empty or null URL the player is given no source.
        if (StringUtils.isNotEmpty(this.url)) {
            playerView.setUp(this.url, null);
        }
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(this.title);
        // The placeholder is set first so something shows while ImageLoader fetches the cover,
        // which it center-crops into the same view.
        controller.imageView().setImageDrawable(getResources().getDrawable(R.mipmap.icon_film_detail_background));
        playerView.setController(controller);
        ImageLoader.getInstance().load(
                this, cover, controller.imageView(), R.mipmap.icon_film_detail_background,
                new CenterCrop());
    }
    private ActionBar actionBar;
    private NiceVideoPlayer playerView;

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here stops playback whenever the activity is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // When onBackPressd() returns true the press is consumed and the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    /**
     * Does nothing below API 21. Both flags come from the two protected methods below, which
     * return true and may be overridden by subclasses.
     */
    protected void setSystemBarStyle(boolean darkStatusBar, boolean darkNavBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarDarkMode(this, darkStatusBar);
            WindowUtils.setNavBarDarkMode(getWindow(), darkNavBar);
        }
    }

    protected boolean isStatusBarDark() {
        return true;
    }

    protected boolean isNavBarDark() {
        return true;
    }

}
