package com.widget.cityPicker.adapter;

import com.widget.cityPicker.model.City;

/**
 * What the user does in the picker.
 */
public interface OnPickListener {

    /**
     * A city was tapped; position is its place in its own list (the located city is 0).
     */
    void onPick(int position, City data);

    /**
     * The located row was tapped while no city is located.
     */
    void onLocate();

    /**
     * The picker was closed without a pick.
     */
    void onCancel();
}
