package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator, as far as its callers go: a line along the
 * bottom under the selected title, as wide as the title, or a fixed 20dp centred under it in
 * mode 2 (exactly).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int mode;
    private View selectedTitle;

    public LinePagerIndicator(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the line in the first color.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onPageSelected(View titleView) {
        selectedTitle = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedTitle == null) {
            return;
        }
        float left = selectedTitle.getLeft();
        float right = selectedTitle.getRight();
        if (mode == MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - 10 * density;
            right = center + 10 * density;
        }
        canvas.drawRect(left, getHeight() - 3 * density, right, getHeight(), paint);
    }
}
