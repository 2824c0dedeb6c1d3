/*
 * Reads a cinema id from the "CINEMA_ID" extra (0 when absent) and requests that cinema's events
 * once on create, inside the cinema event list layout; the answer goes to handleEvents, which
 * leaves the screen unchanged, and failures are ignored.
 */
package com.allelix.ui.event;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.api.net.bean.resp.event.EventListInfo;
import com.api.service.DiscoveryEventRepository;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;

import java.util.List;

public class EventCinemaListActivity extends BaseActivity {

    private long cinemaId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cinemaId = getIntent().getLongExtra("CINEMA_ID", 0);

        loadEvents(cinemaId);
    }

    /**
     * One request per call with no paging arguments; the whole event list for the cinema arrives
     * in a single answer.
     */
    private void loadEvents(long cinemaId) {
        DiscoveryEventRepository.getInstance().fetchCinemaEvents(context, cinemaId, new ApiCallback<List<EventListInfo>>() {
            @Override
            public void onSuccess(List<EventListInfo> list) {
                handleEvents(list);
            }

            public void handleEvents(List<EventListInfo> eventList) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {

            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_cinema_event_list;
    }
}
