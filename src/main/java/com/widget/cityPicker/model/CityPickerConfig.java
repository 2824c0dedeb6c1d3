package com.widget.cityPicker.model;

/**
 * Which parts the picker shows. It carries no city list of its own, so the all-cities and hot
 * lists show only when the caller's own (custom) data is used.
 */
public class CityPickerConfig {

    private boolean showHotCities;
    private boolean showLocation;
    private boolean useCustomData;
    private boolean useCustomHotData;

    public boolean isShowHotCities() {
        return showHotCities;
    }

    public void setShowHotCities(boolean showHotCities) {
        this.showHotCities = showHotCities;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isUseCustomData() {
        return useCustomData;
    }

    public void setUseCustomData(boolean useCustomData) {
        this.useCustomData = useCustomData;
    }

    public boolean isUseCustomHotData() {
        return useCustomHotData;
    }

    public void setUseCustomHotData(boolean useCustomHotData) {
        this.useCustomHotData = useCustomHotData;
    }
}
