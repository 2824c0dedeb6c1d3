/*
 * A three-tab filter bar for area, activity and sort. Tapping the area tab opens a PopWindowFilter
 * drop-down under splitView, listing the districts of CityManager's current city; loadCities
 * fetches these through CityRepository into the shared options list. The activity and sort tabs,
 * when tapped, only report a tab switch and move the bold highlight. Choices and tab switches go
 * out through the single OnFilterSelectListener given to setOnSelectListener. The popupShowing
 * flag is set in showPopup and cleared by the popup's dismiss listener, so only one popup is open
 * at a time, and the tab's arrow and colour follow that open or closed state.
 */
package com.allelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.api.net.bean.resp.city.CityItem;
import com.api.net.bean.resp.city.CityQueryInfo;
import com.api.service.CityRepository;
import com.api.plugin.location.CityManager;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.widget.dialog.PopWindowFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout implements View.OnClickListener {

    private ImageView areaImg, activityImg, sortImg;
    private TextView areaTxt, activityTxt, sortTxt;
    private LinearLayout sortLayout, areaLayout, activityLayout;
    private Context context;
    private PopWindowFilter popWindow;
    private View splitView;
    /**
     * Area rows passed to the popup on each area-tab tap. The field is null until loadCities first
     * runs, so loadCities should be called before the area tab is used.
     */
    private List<PopWindowFilter.FilterItem> options;
    /**
     * MODE values go to the popup as its selected index; onFilterSelected gets the tapped row, so
     * showPopup's listener keeps its own mode. The 0 and 1 passed to onTabChanged from onClick are
     * a separate numbering.
     */
    public static int MODE_AREA = 1;
    public static int MODE_ACTIVITY = 2;
    public static int MODE_SORT = 3;

    public FilterView(Context context) {
        super(context);
        this.initView(context);
    }

    public FilterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context);
    }

    public FilterView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context);
    }

    /**
     * Every constructor ends here. The options layout is inflated into this view with attachToRoot
     * true, so the returned view is this bar itself. The three tab containers are wired to
     * onClick, and the bar starts with sort highlighted through setTabHighlight(0).
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_cinema_options, this, true);
        areaLayout = view.findViewById(R.id.areaLayout);
        areaLayout.setOnClickListener(this);
        areaTxt = view.findViewById(R.id.areaTxt);
        areaImg = view.findViewById(R.id.areaImg);
        activityLayout = view.findViewById(R.id.activityLayout);
        activityLayout.setOnClickListener(this);
        activityTxt = view.findViewById(R.id.activityTxt);
        activityImg = view.findViewById(R.id.activityImg);
        sortLayout = view.findViewById(R.id.sortLayout);
        sortLayout.setOnClickListener(this);
        sortTxt = view.findViewById(R.id.sortTxt);
        sortImg = view.findViewById(R.id.sortImg);
        splitView = view.findViewById(R.id.splitView);
        setTabHighlight(0);
    }

    /**
     * Each call starts a fresh list, so calling it again drops the previous rows until the new
     * response arrives.
     */
    public void loadCities() {
        // The list and the label start from all areas before the request. Until a response
        // arrives, or when there is no current city, the area popup gets an empty list.
        options = new ArrayList();
        areaTxt.setText(R.string.items_all_areas);
        if (CityManager.getInstance().getCurrentCity() != null) {
            new CityRepository().fetchCities(context, "", CityManager.getInstance().getCurrentCity().getCode(), -1, new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    parseCities((CityQueryInfo) obj);
                }

                public void parseCities(CityQueryInfo result) {
                    Logger.debug("获取区域 ==>" + JsonUtils.toJson(result));
                    // A null result or a null list leaves options untouched, so no all-areas row
                    // is added.
                    if (result != null && result.getList() != null) {
                        options.clear();
                        // Row 0 is the all-areas entry, with id -1 and an empty tag, and it is the
                        // only row marked selected. Each city item follows with its id, its name
                        // and its code as the tag. For two districts the list holds three rows.
                        options.add(createOption(-1, "全部", true, ""));
                        for (CityItem item : result.getList()) {
                            options.add(createOption(item.getId(), item.getName(), false, item.getCode()));
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Builds one popup row; for city rows the tag carries the area code.
     */
    private PopWindowFilter.FilterItem createOption(int id, String name, boolean selected, String tag) {
        PopWindowFilter.FilterItem option = new PopWindowFilter.FilterItem();
        option.setId(id);
        option.setLabel(name);
        option.setSelected(selected);
        option.setTag(tag);
        return option;
    }

    @Override
    public void onClick(View view) {
        // Only the area tab opens a popup. The sort and activity tabs send onTabChanged with 0 and
        // 1 and rebold the labels even when no listener is set, so MODE_ACTIVITY and MODE_SORT
        // popups appear only when a caller invokes showPopup itself.
        switch (view.getId()) {
            case R.id.sortLayout:
                if (selectListener != null) {
                    selectListener.onTabChanged(0);
                }
                setTabHighlight(0);
                break;
            case R.id.areaLayout:
                showPopup(MODE_AREA, options);
                break;
            case R.id.activityLayout:
                if (selectListener != null) {
                    selectListener.onTabChanged(1);
                }
                setTabHighlight(1);
                break;
        }
    }

    /**
     * Toggles between the activity and sort labels. A value of 1 makes activity bold with the
     * normal colour and sort hint-coloured; any other value does the reverse. The area label is
     * not touched here.
     */
    private void setTabHighlight(int tab) {
        if (tab == 1) {
            activityTxt.setTextColor(getResources().getColor(R.color.text_normal));
            activityTxt.getPaint().setFakeBoldText(true);
            sortTxt.setTextColor(getResources().getColor(R.color.text_hint));
            sortTxt.getPaint().setFakeBoldText(false);
        } else {
            activityTxt.setTextColor(getResources().getColor(R.color.text_hint));
            activityTxt.getPaint().setFakeBoldText(false);
            sortTxt.setTextColor(getResources().getColor(R.color.text_normal));
            sortTxt.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * True from showPopup until the popup's dismiss callback. A second tap while the popup is open
     * returns at once instead of stacking a new window.
     */
    private boolean popupShowing = false;

    public void showPopup(final int mode, List<PopWindowFilter.FilterItem> options) {
        if (popupShowing) return;
        popupShowing = true;
        popWindow = new PopWindowFilter(context);
        popWindow.setSelectedIndex(mode);
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.showAsDropDown(splitView, 0, 0);
        // However the popup closes, this listener frees the guard and turns the tab's arrow back
        // down.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
                setTabActive(mode, false);
            }
        });
        popWindow.setItems(options);
        popWindow.setOnFilterSelectListener(new PopWindowFilter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(int index, PopWindowFilter.FilterItem item) {
                // Dismissing the popup runs onDismiss, so popupShowing and the arrow reset even
                // when no listener is set.
                popWindow.dismiss();
                Logger.debug("onSelect ==> mode=" + mode + " id=" + item.getId() + " label=" + item.getLabel() + " Tag=" + item.getTag());
                // With no listener the selection is dropped entirely, including the area label
                // update below.
                if (selectListener == null) return;
                if (mode == MODE_AREA) {
                    // The area label shows the chosen row's name. Only that label string goes out,
                    // not the row's id or code tag.
                    areaTxt.setText(item.getLabel());
                    selectListener.onAreaSelected(item.getLabel());
                } else if (mode == MODE_ACTIVITY) {
                    selectListener.onActivitySelected(item.getId());
                } else if (mode == MODE_SORT) {
                    // In sort mode the chosen row's id is passed as the tab type, not the 0 and 1
                    // numbering used by onClick.
                    selectListener.onTabChanged(item.getId());
                }
            }
        });
        setTabActive(mode, true);
    }

    /**
     * A mode outside 1 to 3 changes nothing.
     */
    private void setTabActive(int mode, boolean active) {
        if (mode == MODE_AREA) {
            updateTabStyle(active, areaTxt, areaImg);
        } else if (mode == MODE_ACTIVITY) {
            updateTabStyle(active, activityTxt, activityImg);
        } else if (mode == MODE_SORT) {
            updateTabStyle(active, sortTxt, sortImg);
        }
    }

    /**
     * Active means the popup is open: normal text colour and an up arrow. Inactive gives the hint
     * colour and a down arrow.
     */
    private void updateTabStyle(boolean active, TextView textView, ImageView imageView) {
        textView.setTextColor(getResources().getColor(active ? R.color.text_normal : R.color.text_hint));
        imageView.setImageDrawable(getResources().getDrawable(active ? R.mipmap.icon_arrow_up : R.mipmap.icon_arrow_down));
    }

    private OnFilterSelectListener selectListener;

    /**
     * Receives all output of the bar. Every call site skips it when it is null, so it must be set
     * with setOnSelectListener for any selection to reach the caller.
     */
    public interface OnFilterSelectListener {
        void onActivitySelected(int activityId);

        void onAreaSelected(String areaLabel);

        void onTabChanged(int type);
    }

    public void setOnSelectListener(OnFilterSelectListener listener) {
        this.selectListener = listener;
    }
}
