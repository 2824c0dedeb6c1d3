package com.allelix.widget.ratingStar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.framework.log.ScreenUtils;

/**
 * Shows a rating of 0 to 5 as five stars, filled in gold as far as the rating goes (4.3 fills
 * four stars and 30% of the fifth). A clickable view, like the one on the comment screen, also
 * takes its rating from touch, in half stars.
 */
public class RatingStarView extends View {

    private static final int STARS = 5;
    /** The gap between two stars, as a part of the star size. */
    private static final float GAP = 0.25F;
    private static final float DEFAULT_STAR_DP = 14;
    private static final int FILL_COLOR = Color.rgb(0xFF, 0xB4, 0x00);
    private static final int EMPTY_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starSize;
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = ScreenUtils.dpToPx(getContext(), DEFAULT_STAR_DP);
        setMeasuredDimension(resolveSize((int) (size * (STARS + (STARS - 1) * GAP)), widthMeasureSpec),
                resolveSize((int) size, heightMeasureSpec));
    }

    /**
     * Stars are as high as the view, unless five of them would not fit its width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        starSize = Math.min(h, w / (STARS + (STARS - 1) * GAP));
        float outer = starSize / 2;
        float inner = outer * 0.382F;
        star.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * (i / 5.0 - 0.5);
            float r = i % 2 == 0 ? outer : inner;
            float x = outer + (float) (r * Math.cos(angle));
            float y = outer + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = (getHeight() - starSize) / 2;
        for (int i = 0; i < STARS; i++) {
            canvas.save();
            canvas.translate(i * starSize * (1 + GAP), top);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(star, paint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, starSize * fill, starSize);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    /**
     * A touch in the left half of a star gives half of it, in the right half all of it; at least
     * half a star is kept. The click itself is left to View, so click listeners see the new rating.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && starSize > 0 && event.getAction() != MotionEvent.ACTION_CANCEL) {
            float step = starSize * (1 + GAP);
            int index = (int) (event.getX() / step);
            float part = (event.getX() - index * step) / starSize <= 0.5F ? 0.5F : 1;
            setRating(Math.max(0.5F, Math.min(STARS, index + part)));
        }
        return super.onTouchEvent(event);
    }
}
