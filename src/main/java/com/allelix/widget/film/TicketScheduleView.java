/*
 * Film-picker header for the schedule list: a paged carousel of films with detail texts and a tab
 * strip below. ScheduleFilmAdapter drives the pager, and on each page change the picked film and
 * its index are stored, the select listener gets that film with the held day, and the tab strip
 * scrolls to the same index. A click on a card only moves the pager, so the page-change path does
 * the rest. The detail setters return this so callers can chain them after a pick.
 */
package com.allelix.widget.film;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.bean.resp.film.FilmSchedules;
import com.framework.widgets.EnhanceTabLayout;
import com.allelix.R;
import com.allelix.widget.gallery.CardTransformer;

public class TicketScheduleView extends LinearLayout {
    /**
     * The day whose screenings are listed: today, as no date is picked here.
     */
    private long timestamp = System.currentTimeMillis();
    private ViewPager viewPager;
    private ScheduleFilmAdapter filmAdapter;
    private TextView filmTitleText, filmScoreText, typeText, timeText, countryText;
    private EnhanceTabLayout tabLayout;
    private int currentIndex;
    private ScheduleSelectListener selectListener;
    private FilmSchedules currentFilm;

    public TicketScheduleView(Context context) {
        super(context);
        initView(context);
    }

    public TicketScheduleView(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TicketScheduleView(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_cinema_schedule, this, true);
        viewPager = rootView.findViewById(R.id.viewPager);
        filmTitleText = rootView.findViewById(R.id.filmTitleTxt);
        filmScoreText = rootView.findViewById(R.id.filmScoreTxt);
        typeText = rootView.findViewById(R.id.typeTxt);
        timeText = rootView.findViewById(R.id.timeTxt);
        countryText = rootView.findViewById(R.id.countryTxt);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        // Up to five pages on each side stay built and children are not clipped, so neighbor cards
        // can draw past the page bounds as the transformer scales them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(0);
        viewPager.setClipChildren(false);
        CardTransformer cardTransformer = new CardTransformer();
        cardTransformer.setSideScale(1.2087913f);
        viewPager.setPageTransformer(true, cardTransformer);
        filmAdapter = new ScheduleFilmAdapter(context, viewPager);
        viewPager.setCurrentItem(0);
        filmAdapter.setOnScheduleListener(new ScheduleFilmAdapter.OnScheduleListener() {

            @Override
            public void onItemClick(int position, FilmSchedules film) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageChange(int position, FilmSchedules currentFilm) {
                // Store the film before notifying, because the listener's reload reads it back
                // through getCurrentFilm.
                TicketScheduleView.this.currentFilm = currentFilm;
                currentIndex = position;
                if (selectListener != null) {
                    selectListener.onScheduleSelected(currentFilm, timestamp);
                }
                // Keeps the tab strip on the same index as the pager after every page change.
                tabLayout.setScrollPosition(currentIndex, 0f, true);
            }
        });
        // Touches anywhere on the surrounding layout are forwarded to the pager, so a swipe beside
        // the centre card still changes pages.
        rootView.findViewById(R.id.layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setAdapter(filmAdapter);
    }

    /**
     * Each setter returns this; TicketScheduleList calls them in one chain after each pick.
     */
    public TicketScheduleView setFilmTitle(String title) {
        this.filmTitleText.setText(title);
        return this;
    }

    public TicketScheduleView setFilmScore(String filmScore) {
        this.filmScoreText.setText(filmScore);
        return this;
    }


    public TicketScheduleView setType(String type) {
        this.typeText.setText(type);
        return this;
    }

    public TicketScheduleView setTime(String time) {
        this.timeText.setText(time);
        return this;
    }

    public TicketScheduleView setCountry(String country) {
        this.countryText.setText(country);
        return this;
    }

    public void setOnScheduleSelectListener(ScheduleSelectListener listener) {
        this.selectListener = listener;
    }

    public interface ScheduleSelectListener {
        void onScheduleSelected(FilmSchedules currentSchedule, long timestamp);
    }

    /**
     * Null until the adapter reports its first page change.
     */
    public FilmSchedules getCurrentFilm() {
        return currentFilm;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
