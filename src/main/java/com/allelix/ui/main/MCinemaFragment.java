/*
 * Hosts two child fragments, films and cinemas, in one container and switches between them through
 * two tab labels by hiding one child and showing the other, so neither is replaced. The children
 * are kept in a map keyed by tab index, filled in onCreateView before the film child is added. The
 * city label shows CityManager's current city and follows onCityChanged; tapping it opens the city
 * picker, and location updates are passed on to that picker. An event bus message of one type
 * moves the view to the cinema tab.
 */
package com.allelix.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.api.net.bean.resp.city.CityItem;
import com.api.plugin.location.CityManager;
import com.framework.eventbus.TaggedItem;
import com.allelix.R;
import com.allelix.base.BaseFragment;
import com.allelix.ui.film.FilmSearchActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电影和影院标签页
 */
public class MCinemaFragment extends BaseCityFragment implements CityManager.CityListener {

    private TextView cityText; // 城市文本
    private TextView filmTab; // 电影文本
    private TextView cinemaTab; // 影院文本


    /**
     * These two indices are the map keys for the children and the only values currentTab takes.
     */
    private final int filmIndex = 0;// 电影索引位置
    private final int cinemaIndex = 1;// 影院索引位置
    /**
     * Index of the child now shown; switchTab compares against it to ignore a repeat tap and hides
     * that child before showing the new one.
     */
    private int currentTab;// 当前选择索引



    /**
     * Filled by initFragments each time the view is created; addInitialFragment and switchTab read
     * their children from it.
     */
    private HashMap<Integer, BaseFragment> fragments; // 子Fragment列表
    /**
     * The child container in fragment_main_cinema that every add in this class targets.
     */
    private int containerId;

   private CityItem city; // 当前城市

    public MCinemaFragment() {
        this.containerId = R.id.container;
        this.fragments = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_cinema, container, false);
        // Has to run before addInitialFragment, because updateTabStyle uses filmTab and cinemaTab.
        bindViews(rootView);
        initFragments();
        addInitialFragment();
        // A null city shows the locating text until onCityChanged supplies one.
        showCity(CityManager.getInstance().getCurrentCity());
        return rootView;
    }

    /** bind views and listeners */
    private void bindViews(View rootView) {
        cityText = rootView.findViewById(R.id.cityTxt);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens on the host activity; a city chosen there comes back
                // through onCityChanged.
                CityPickerManager.getInstance().showPicker(getActivity());
            }
        });

        filmTab = rootView.findViewById(R.id.filmTxt);
        filmTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(filmIndex);
            }
        });

        cinemaTab = rootView.findViewById(R.id.cinemaTxt);
        cinemaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(cinemaIndex);
            }
        });

        rootView.findViewById(R.id.searchImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmSearchActivity.start(context);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The city listener and event bus are registered while attached and removed again in
        // onDetach.
        CityManager.getInstance().addListener(this);
        registerEventBus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CityManager.getInstance().removeListener(this);
        unregisterEventBus();
    }

    /** 接收外部事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem taggedItem) {
        // Only this event type is acted on; any other TaggedItem is ignored.
        if (taggedItem.getType() == 36866) {
            // The switch runs 100 ms later, posted to the main thread's Handler instead of running
            // inside the event delivery, unless the fragment was detached in between.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        switchTab(cinemaIndex);
                    }
                }
            }, 100);

        }
    }


    /** 电影和影院两个子Fragment*/
    private void initFragments() {
        fragments.put(filmIndex, new FilmFragment());
        fragments.put(cinemaIndex, new CinemaFragment());
        // Children the manager still holds, restored or kept from an earlier view, take the place
        // of the new ones.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Only film and cinema children replace map entries; other children the manager holds
            // are left out.
            if (child instanceof FilmFragment || child instanceof CinemaFragment) {
                fragments.put(child instanceof FilmFragment ? filmIndex : cinemaIndex, (BaseFragment) child);
            }
        }
    }

    /**
     * 首次加入电影Fragment
     * A film child already held stays, and the child left shown is the current tab.
     */
    private void addInitialFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The film child is added only when the manager does not already hold it, so a kept child
        // is not added a second time.
        if (!fragments.get(filmIndex).isAdded()) {
            transaction.add(containerId, fragments.get(filmIndex));
        }
        // A hidden film child means the cinema tab was the one left shown, so it stays current and
        // its label is drawn as selected.
        currentTab = fragments.get(filmIndex).isHidden() ? cinemaIndex : filmIndex;
        updateTabStyle(currentTab);
        transaction.commit();
    }

    /**
     * 切换到选择索引Fragment
     */
    private synchronized void switchTab(int tabIndex) {
        // Tapping the tab already shown does nothing, which also avoids hiding and showing the
        // same child.
        if (currentTab == tabIndex) return;
        Fragment toFragment = fragments.get(tabIndex);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The cinema child is added to the container only the first time its tab is chosen.
        if (!toFragment.isAdded()) {
            transaction.add(containerId, toFragment);
        }
        // Hiding and showing, rather than replacing, keeps each child's view and state while the
        // other is shown.
        transaction.hide(fragments.get(currentTab));
        transaction.show(fragments.get(tabIndex));
        currentTab = tabIndex;
        updateTabStyle(currentTab);
        // commitAllowingStateLoss lets the switch go through even after the host has saved its
        // state; a detached fragment does not commit at all.
        if (!isDetached()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 更新标签样式
     */
    private void updateTabStyle(int tabIndex) {
        // The selected tab is drawn at 32 and bold, the other at 16 and normal.
        filmTab.setTextSize(tabIndex == filmIndex ? 32 : 16);
        // getColor is called on the fragment's resources, so updateTabStyle needs the fragment to
        // be attached.
        filmTab.setTextColor(getResources().getColor(tabIndex == filmIndex ? R.color.text_normal : R.color.text_normal_a40));
        filmTab.setTypeface(Typeface.defaultFromStyle(tabIndex == filmIndex ? Typeface.BOLD : Typeface.NORMAL));

        cinemaTab.setTextSize(tabIndex == cinemaIndex  ? 32 : 16);
        cinemaTab.setTextColor(getResources().getColor(tabIndex == cinemaIndex ? R.color.text_normal : R.color.text_normal_a40));
        cinemaTab.setTypeface(Typeface.defaultFromStyle(tabIndex == cinemaIndex ? Typeface.BOLD : Typeface.NORMAL));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 当前选择的城市
     */
    private void showCity(CityItem city) {
        // A null city shows a locating message instead of a name.
        if (city != null) {
            cityText.setText(city.getName());
        } else {
            cityText.setText("正在获取定位");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CityManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CityManager.getInstance().removeListener(this);
    }

    @Override
    public void onCityChanged(CityItem currentCity) {
        // Keeps the latest city and updates the label straight away.
        this.city = currentCity;

        showCity(currentCity);

    }

    /**
     * A located city is handed to the picker, not to the label; the label changes only through
     * onCityChanged.
     */
    @Override
    public void onLocationChanged(CityItem city) {
        // 初始化城市信息
        CityPickerManager.getInstance().setLocatedCity(getActivity(), city);
    }
}
