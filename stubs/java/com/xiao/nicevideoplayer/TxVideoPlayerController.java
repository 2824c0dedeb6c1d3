package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for NiceVideoPlayer's TxVideoPlayerController, as far as its callers go: the cover
 * image with the title over its top. There are no playback controls.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final ImageView coverImg;
    private final TextView titleTxt;

    public TxVideoPlayerController(Context context) {
        super(context);
        coverImg = new ImageView(context);
        coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTxt = new TextView(context);
        titleTxt.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleTxt.setPadding(padding, padding, padding, padding);
        addView(titleTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        titleTxt.setText(title);
    }

    /**
     * @return the cover image
     */
    public ImageView imageView() {
        return coverImg;
    }
}
