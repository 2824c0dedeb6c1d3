package com.allelix.widget.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The whole hall in small: one square per seat, coloured as the SeatView it is attached to
 * ({@link SeatView#attachThumbnail}) draws it, which also redraws it on every change.
 */
public class SeatThumbnailView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    SeatView seatView;

    public SeatThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Square cells as large as the view allows, the grid centred across it; a seat fills
        // four fifths of its cell.
        float cell = Math.min((float) getWidth() / seatView.columnCount,
                (float) getHeight() / seatView.rowCount);
        float offset = (getWidth() - cell * seatView.columnCount) / 2;
        for (SeatData data : seatView.seatMap.values()) {
            float left = offset + data.point.y * cell;
            float top = data.point.x * cell;
            paint.setColor(seatView.colorOf(data));
            canvas.drawRect(left, top, left + cell * 0.8f, top + cell * 0.8f, paint);
        }
    }
}
