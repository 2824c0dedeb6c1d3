/*
 * Reads the event id from the "ID" extra (0 when absent) and requests that event's detail once on
 * create; the response goes to handleDetail, which changes nothing on screen, and a failure is
 * ignored.
 */
package com.allelix.ui.event;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.api.net.bean.resp.event.EventInfo;
import com.api.service.DiscoveryEventRepository;
import com.framework.http.ApiCallback;
import com.allelix.base.BaseActivity;

public class EventCinemaDetail extends BaseActivity {

    private long eventId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventId = getIntent().getLongExtra("ID", 0);

        loadEventDetail(eventId);
    }

    /**
     * Public, so it can be called again with another id; each call sends a new request with the
     * same callbacks.
     */
    public void loadEventDetail(long eventId) {
        DiscoveryEventRepository.getInstance().fetchLabelEventDetail(context, eventId, new ApiCallback<EventInfo>() {
            @Override
            public void onSuccess(EventInfo info) {
                handleDetail(info);
            }

            public void handleDetail(EventInfo eventInfo) {
            }

            @Override
            public void onFailed(int errCode, String errMsg) {

            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
