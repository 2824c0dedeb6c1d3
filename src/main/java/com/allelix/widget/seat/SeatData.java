package com.allelix.widget.seat;

import android.graphics.Point;

/**
 * One seat of a hall, as SeatView draws it and SeatSelector and SeatRuleChecker judge it.
 */
public class SeatData {

    /**
     * The server's seat id, sent back when the chosen seats are locked.
     */
    public int id;
    /**
     * 0 free, 1 sold or locked, 2 chosen.
     */
    public int state;
    /**
     * The place in the hall's grid: x is the row and y the column, both counted from 0.
     */
    public Point point;
    /**
     * Row and column labels, shown as "3排8座".
     */
    public String rowId;
    public String columnId;
    /**
     * 0 single seat, 1 left and 2 right seat of a couple pair.
     */
    public int type;

    boolean isLoverSeat() {
        return type != 0;
    }

    boolean isLoverLeftSeat() {
        return type == 1;
    }
}
