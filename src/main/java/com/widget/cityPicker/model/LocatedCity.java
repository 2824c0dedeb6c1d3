package com.widget.cityPicker.model;

/**
 * The city the user was located in; it has no pinyin of its own.
 */
public class LocatedCity extends City {

    public LocatedCity(int id, String name, String province, String code) {
        super(id, name, province, "", code);
    }
}
