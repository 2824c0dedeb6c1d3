package com.allelix.widget.seat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allelix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seat map of one hall: the screen on top, a dashed line down the middle, the row labels on
 * the left and one box per seat, coloured free, couple, sold or chosen. The whole hall is scaled
 * down to fit the view. A tap chooses or unchooses a seat, both halves of a couple pair at once,
 * at most {@link #MAX_SEATS} seats, never a sold one, and never so that a lone empty seat is left
 * beside the chosen ones (SeatRuleChecker).
 */
public class SeatView extends View {

    private static final int MAX_SEATS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Maps the hall, laid out at full seat size, onto the view; touchMatrix maps back.
     */
    final Matrix contentMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final DashedLine dashedLine;
    private final SeatTip tip;
    private final SeatSelector selector = new SeatSelector();
    private final float seatWidth;
    private final float seatHeight;
    private final float seatSpacing;
    private final float rowSpacing;
    private final float screenHeight;
    /**
     * Room on either side of the grid for the row label box.
     */
    private final float gutter;
    private final int availableColor;
    private final int soldColor;
    private final int selectedColor;
    private final int coupleColor;
    private final int screenColor;

    /**
     * Seats keyed "row-column", the key SeatRuleChecker reads.
     */
    final Map<String, SeatData> seatMap = new HashMap<>();
    int rowCount;
    int columnCount;
    private String[] rowNames;
    private List<SeatData> selected = new ArrayList<>();
    private SeatCallback listener;
    private SeatThumbnailView thumbnail;
    private int seatState;

    public SeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dashedLine = new DashedLine(context, attrs, 0, 0);
        tip = new SeatTip(context, attrs, 0, 0);
        // Styleable indices used: 2 seat width, 3 seat height, 4 seat spacing, 5 row spacing,
        // 6 free, 7 sold, 8 chosen and 9 couple seat colour, 12 screen colour, 13 screen height,
        // and 15 tip margin and 19 tip width, which SeatTip draws the row labels with.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeatView);
        seatWidth = ta.getDimension(2, SeatUtils.dipToPx(context, 30));
        seatHeight = ta.getDimension(3, SeatUtils.dipToPx(context, 26));
        seatSpacing = ta.getDimension(4, SeatUtils.dipToPx(context, 6));
        rowSpacing = ta.getDimension(5, SeatUtils.dipToPx(context, 10));
        availableColor = ta.getColor(6, Color.rgb(0xBD, 0xE3, 0xC3));
        soldColor = ta.getColor(7, Color.rgb(0xB8, 0xB8, 0xB8));
        selectedColor = ta.getColor(8, Color.rgb(0xE1, 0x4E, 0x4E));
        coupleColor = ta.getColor(9, Color.rgb(0xF5, 0xA3, 0xC7));
        screenColor = ta.getColor(12, Color.rgb(0xDD, 0xDD, 0xDD));
        screenHeight = ta.getDimension(13, SeatUtils.dipToPx(context, 16));
        gutter = ta.getDimension(15, SeatUtils.dipToPx(context, 4)) * 2
                + ta.getDimension(19, SeatUtils.dipToPx(context, 14));
        ta.recycle();
    }

    public void attachThumbnail(SeatThumbnailView thumbnail) {
        this.thumbnail = thumbnail;
        thumbnail.seatView = this;
    }

    public void setOnChooseSeatListener(SeatCallback listener) {
        this.listener = listener;
    }

    /**
     * 1 lets a tap choose seats; with any other value the map only shows them.
     */
    public void setSeatState(int seatState) {
        this.seatState = seatState;
    }

    /**
     * Shows a hall; the choice starts empty.
     */
    public void setSeatData(List<SeatData> seats) {
        seatMap.clear();
        rowCount = 0;
        columnCount = 0;
        for (SeatData data : seats) {
            seatMap.put(keyOf(data), data);
            rowCount = Math.max(rowCount, data.point.x + 1);
            columnCount = Math.max(columnCount, data.point.y + 1);
        }
        rowNames = new String[rowCount];
        for (SeatData data : seats) {
            rowNames[data.point.x] = data.rowId;
        }
        selector.setSeats(seats);
        selected = new ArrayList<>();
        layoutContent();
        refresh();
    }

    /**
     * Sold or locked seats take the place of the seats at their positions.
     */
    public void setSoldData(List<SeatData> soldSeats) {
        for (SeatData data : soldSeats) {
            seatMap.put(keyOf(data), data);
        }
        selector.setReservedSeats(soldSeats);
        refresh();
    }

    public List<SeatData> getSelectedSeat() {
        return selected;
    }

    public int getSelectedSeatCount() {
        return selected.size();
    }

    /**
     * The free seats nearest the middle of the hall that sit side by side in one row and leave no
     * lone empty seat, or an empty list.
     */
    public List<SeatData> getRecommendSeats(int count) {
        List<SeatData> seats = selector.findSeats(count);
        // A group that would leave a lone empty seat is barred, so the next search passes it.
        while (!seats.isEmpty() && !leavesNoLoneSeat(seats)) {
            selector.addGroup(count, seats);
            seats = selector.findSeats(count);
        }
        return seats;
    }

    /**
     * Makes these seats the chosen ones, in place of the earlier choice.
     */
    public void setSelectedData(List<SeatData> seats) {
        select(seats);
        listener.onSeatsChanged(selected);
    }

    /**
     * Unchooses a seat, and the other half of a couple pair with it.
     */
    public void removeSelectedSeat(SeatData seat) {
        List<SeatData> chosen = new ArrayList<>(selected);
        chosen.remove(seat);
        chosen.remove(partnerOf(seat));
        select(chosen);
        listener.onSeatsChanged(selected);
    }

    /**
     * What a tap on a seat does: a chosen seat is unchosen; otherwise the seat, with its couple
     * partner, is added to the choice unless one of them is sold (onSoldSeat), the choice would
     * pass the maximum (onCoupleOverLimit for a couple pair, else onOverLimit with the maximum)
     * or a lone empty seat would be left (onLoneSeatLeft).
     */
    void clickSeat(SeatData seat) {
        if (selected.contains(seat)) {
            removeSelectedSeat(seat);
            return;
        }
        List<SeatData> group = new ArrayList<>();
        group.add(seat);
        SeatData partner = partnerOf(seat);
        if (partner != null) {
            group.add(partner);
        }
        for (SeatData data : group) {
            if (data.state == 1) {
                listener.onSoldSeat();
                return;
            }
        }
        if (selected.size() + group.size() > MAX_SEATS) {
            if (group.size() > 1) {
                listener.onCoupleOverLimit(selected.size());
            } else {
                listener.onOverLimit(MAX_SEATS);
            }
            return;
        }
        List<SeatData> chosen = new ArrayList<>(selected);
        chosen.addAll(group);
        if (!leavesNoLoneSeat(chosen)) {
            listener.onLoneSeatLeft();
            return;
        }
        select(chosen);
        listener.onSeatsChanged(selected);
    }

    /**
     * The colour a seat is drawn in, here and in the thumbnail.
     */
    int colorOf(SeatData data) {
        if (data.state == 1) {
            return soldColor;
        }
        if (data.state == 2) {
            return selectedColor;
        }
        return data.isLoverSeat() ? coupleColor : availableColor;
    }

    /**
     * The seat's box in the hall at full size, before contentMatrix.
     */
    void seatRect(SeatData data, RectF rect) {
        float left = gutter + data.point.y * (seatWidth + seatSpacing);
        float top = screenHeight * 2 + data.point.x * (seatHeight + rowSpacing);
        rect.set(left, top, left + seatWidth, top + seatHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutContent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the seats arrive.
        if (seatMap.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(contentMatrix);
        float gridTop = screenHeight * 2;
        float gridWidth = columnCount * (seatWidth + seatSpacing) - seatSpacing;
        float gridHeight = rowCount * (seatHeight + rowSpacing) - rowSpacing;
        float center = gutter + gridWidth / 2;
        // The screen spans the middle half of the grid.
        paint.setColor(screenColor);
        rect.set(center - gridWidth / 4, 0, center + gridWidth / 4, screenHeight);
        canvas.drawRoundRect(rect, screenHeight / 2, screenHeight / 2, paint);

        canvas.save();
        canvas.translate(0, gridTop);
        dashedLine.drawDashedLine(canvas, center, 0, gridHeight);
        canvas.restore();

        float corner = seatWidth / 6;
        for (SeatData data : seatMap.values()) {
            seatRect(data, rect);
            // The two halves of a couple pair meet in the middle of their gap.
            if (data.isLoverSeat()) {
                if (data.isLoverLeftSeat()) {
                    rect.right += seatSpacing / 2;
                } else {
                    rect.left -= seatSpacing / 2;
                }
            }
            paint.setColor(colorOf(data));
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
        // One label slot per row, centred on the row's seats.
        tip.draw(rowNames, canvas, rowCount, gridTop - rowSpacing / 2,
                rowCount * (seatHeight + rowSpacing));
        canvas.restore();
    }

    /**
     * Once the seats are shown and taps choose them, a tap that ends on a seat's box clicks it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seatState != 1 || seatMap.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] point = {event.getX(), event.getY()};
            touchMatrix.mapPoints(point);
            for (SeatData data : seatMap.values()) {
                seatRect(data, rect);
                if (rect.contains(point[0], point[1])) {
                    clickSeat(data);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Scales the hall down, never up, to fit the view, centred across it.
     */
    private void layoutContent() {
        float width = gutter * 2 + columnCount * (seatWidth + seatSpacing) - seatSpacing;
        float height = screenHeight * 3 + rowCount * (seatHeight + rowSpacing);
        float scale = Math.min(1, Math.min(getWidth() / width, getHeight() / height));
        contentMatrix.setScale(scale, scale);
        contentMatrix.postTranslate((getWidth() - width * scale) / 2, 0);
        contentMatrix.invert(touchMatrix);
    }

    private void select(List<SeatData> seats) {
        for (SeatData data : selected) {
            data.state = 0;
        }
        selected = new ArrayList<>(seats);
        for (SeatData data : selected) {
            data.state = 2;
        }
        refresh();
    }

    /**
     * Whether choosing just these seats leaves no lone empty seat in their rows.
     */
    private boolean leavesNoLoneSeat(List<SeatData> chosen) {
        List<SeatData> current = selected;
        select(chosen);
        boolean valid = SeatRuleChecker.isValidLayout(chosen, seatMap, columnCount);
        select(current);
        return valid;
    }

    private SeatData partnerOf(SeatData data) {
        if (!data.isLoverSeat()) {
            return null;
        }
        int column = data.isLoverLeftSeat() ? data.point.y + 1 : data.point.y - 1;
        return seatMap.get(data.point.x + "-" + column);
    }

    private static String keyOf(SeatData data) {
        return data.point.x + "-" + data.point.y;
    }

    private void refresh() {
        invalidate();
        thumbnail.invalidate();
    }
}
