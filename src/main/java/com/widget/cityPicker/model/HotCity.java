package com.widget.cityPicker.model;

/**
 * A city of the hot list; it has no pinyin of its own.
 */
public class HotCity extends City {

    public HotCity(int id, String name, String province, String code) {
        super(id, name, province, "", code);
        hot = "1";
    }
}
