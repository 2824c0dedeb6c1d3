package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for NiceVideoPlayer, as far as its callers go: there is no media player here, so the
 * view only shows its controller (the cover and title), and nothing plays.
 */
public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_NATIVE = 222;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chooses the media player; there is none here.
     */
    public void setPlayerType(int playerType) {
    }

    /**
     * Sets the video's address and request headers; nothing loads them here.
     */
    public void setUp(String url, Map<String, String> headers) {
    }

    public void setController(TxVideoPlayerController controller) {
        removeAllViews();
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
