/*
 * Lets the user pick one event for a schedule, or the "not joining" option, then either sends the
 * choice back over the event bus or moves on to a card-check screen. start packs a schedule id, a
 * previous choice and a count into the intent. onCreate reads them, seeds the selection list and
 * requests the schedule's events, which fill BankAdapter. The activity's events list holds the
 * current choice at index 0, and the rows, the not-joining checkbox and okBtn all read or replace
 * it. The screen also finishes when a tagged item of type 28674 arrives on the bus.
 */
package com.allelix.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.api.net.bean.resp.event.EventListInfo;
import com.api.service.DiscoveryEventRepository;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动列表
 */
public class EventListActivity extends BaseActivity {

    /**
     * Schedule whose events are fetched, reused when onActivityResult triggers a reload.
     */
    private long                 scheduleId;
    /**
     * Previous choice from the caller; null or an id of 0 or less is treated as not joining.
     */
    private EventListInfo        event;
    /**
     * Not used here except to pass on unchanged to EventBankCheckActivity.
     */
    private int                  count;
    private SwipeRecyclerView    listView;
    /**
     * Current selection. onCreate, selectNoJoin and row clicks each clear it and add one entry, so
     * okBtn can read index 0.
     */
    private List<EventListInfo>  events = new ArrayList<>(); // 选中了的
    /**
     * Created with the field so initList can attach it before any data arrives; it holds no rows
     * until setData.
     */
    private BankAdapter          adapter = new BankAdapter();
    private CheckBox             checkBox;
    private Button               okBtn;
    /**
     * Marker entry with id -1 that stands for not joining; rows compare their id against the
     * selection in bindHolder.
     */
    private EventListInfo        noJoinInfo;

    /**
     * The extra keys here must match the ones onCreate reads back.
     */
    public static void start(Context context, long scheduleId, EventListInfo event, int count){
        Intent intent = new Intent();
        intent.setClass(context, EventListActivity.class);
        intent.putExtra("SCHEDULE_ID", scheduleId);
        intent.putExtra("EVENT", event);
        intent.putExtra("COUNT", count);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras fall back to 0, and a missing event comes back null.
        scheduleId = getIntent().getLongExtra("SCHEDULE_ID", 0);
        event      = (EventListInfo)getIntent().getSerializableExtra("EVENT");
        count      = getIntent().getIntExtra("COUNT", 0);

        // The list and adapter must be attached before loadEvents delivers rows.
        initList();

        findView(R.id.closeImg).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        findView(R.id.unJoinLayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNoJoin();
            }
        } );

        okBtn = findView(R.id.okBtn);
        okBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the choice at index 0. A verifyCard of 1 opens the card check with its
                // name, id and flag plus count; otherwise a tagged item of type 28673 carries the
                // choice (noJoinInfo when not joining) and the screen closes.
                if (events.get(0).getVerifyCard() == 1){
                    EventBankCheckActivity.start(EventListActivity.this, events.get(0).getName(), events.get(0).getId(), events.get(0).getVerifyCard(), count);
                } else {
                    TaggedItem item = new TaggedItem(28673);
                    item.setName("");
                    item.setData(events.get(0));
                    postEvent(item);
                    finish();
                }
            }
        } );

        // This checkbox marks the not-joining option and is set in step with the selection list.
        checkBox = findView(R.id.checkbox);

        // Built before the branch below, which may put it into the selection.
        noJoinInfo = new EventListInfo();
        noJoinInfo.setId(-1);

        // A null event and an event with id 0 or less take the same path. For example, an id of 0
        // selects noJoinInfo, checks the box, and leaves okBtn with its layout text.
        if (event == null){
            events.clear();
            events.add(noJoinInfo);
            checkBox.setChecked( true );
        } else if (event.getId() <= 0){
            events.clear();
            events.add(noJoinInfo);
            checkBox.setChecked( true );
        } else {
            // A real previous choice starts selected, so the not-joining box is cleared.
            checkBox.setChecked( false );

            events.clear();
            events.add(event);

            // The button label follows verifyCard: 1 shows the verify text, anything else the
            // plain ok string.
            if (event.getVerifyCard() == 1){
                okBtn.setText("去验证");
            } else {
                okBtn.setText(getResources().getString(R.string.ok));
            }
        }

        Logger.debug("活动列表 ==> 上次活动 " + JsonUtils.toJson(event));

        // Fetch runs after the selection is seeded, so bindHolder can mark the previous choice
        // when rows arrive.
        loadEvents( scheduleId );

        // Paired with unregisterEventBus in onDestroy. onEvent relies on it.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches registerEventBus in onCreate.
        unregisterEventBus();
    }

    /**
     * Delivered on the main thread; every type other than 28674 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem event) {
        if (event.getType() == 28674) {
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_event_list;
    }

    /**
     * Vertical list with gray dividers; the adapter is attached once and later fed through
     * setData.
     */
    private void initList() {
        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        listView.setAdapter(adapter);
    }

    /**
     * Returns early when not joining is already selected. Otherwise it resets the selection to the
     * marker and rebinds the rows, so the row that was checked clears because its id no longer
     * matches.
     */
    private synchronized void selectNoJoin(){
        if (checkBox.isChecked()) return;

        checkBox.setChecked( true );

        events.clear();
        events.add(noJoinInfo);

        adapter.notifyDataSetChanged();

        okBtn.setText(getResources().getString(R.string.ok));
    }

    /**
     * Fetches the schedule's events. Success replaces the adapter rows and failure shows the error
     * text. It is also called after a matching activity result.
     */
    public void loadEvents(long scheduleId) {
        DiscoveryEventRepository.getInstance().fetchLabelEvents(context, scheduleId, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                showEvents((List<EventListInfo>)data);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                showToast(error);
            }

            public void showEvents(List<EventListInfo> events){
                // A null list keeps whatever rows are already shown.
                if (adapter == null) return;
                if (events == null ) return;

                adapter.setData( events );
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with result code 2 triggers a reload.
        if (requestCode == 1 && resultCode == 2){
            loadEvents(scheduleId);
        }
    }

    /**
     * Holds the fetched rows apart from the selection. Its own events field hides the outer one,
     * so the outer list is reached through EventListActivity.this.
     */
    public class BankAdapter extends RecyclerView.Adapter {

        /**
         * Stays null until the first setData; getItemCount counts null as zero rows.
         */
        private List<EventListInfo> events;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder returns only BankHolder.
            bindHolder((BankHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return events == null ? 0 : events.size();
        }

        @NonNull
        public BankHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.item_event_bank, viewGroup, false);
            return new BankHolder(view);
        }

        public void bindHolder(@NonNull final BankHolder holder, int position) {
            final EventListInfo info = events.get( position );
            holder.titleTxt.setText( info.getName());
            holder.descTxt.setText( info.getIntroduce() );

            // A row is checked when its id equals the selection's id. For example, with selection
            // id 7, only the row with id 7 shows checked.
            boolean checked = EventListActivity.this.events != null && EventListActivity.this.events.size() > 0 && EventListActivity.this.events.get(0).getId() == info.getId();
            holder.checkBox.setChecked( checked );

            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    // Tapping a row that is already checked changes nothing.
                    if (holder.checkBox.isChecked()) return;

                    if (info.getVerifyCard() == 1){
                        okBtn.setText("去验证");
                    } else {
                        okBtn.setText(getResources().getString(R.string.ok));
                    }

                    // Replaces the selection with this row, clears the not-joining box, and
                    // rebinds every row so the old choice unchecks.
                    EventListActivity.this.events.clear();
                    EventListActivity.this.events.add(info);

                    holder.checkBox.setChecked( true );
                    checkBox.setChecked( false );

                    notifyDataSetChanged();
                }
            } );
        }

        /**
         * Copies the given items into the adapter's own list; null empties the list.
         */
        public synchronized void setData(List<EventListInfo> events) {
            if (this.events == null) {
                this.events = new ArrayList<>();
            }

            this.events.clear();

            if (events != null) {
                this.events.addAll( events );
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each row's title, description and checkbox once, when the row view is inflated.
     */
    public static class BankHolder extends RecyclerView.ViewHolder {

        private TextView          titleTxt;
        private TextView          descTxt;
        private CheckBox          checkBox;


        public BankHolder(@NonNull View itemView) {
            super( itemView );
            titleTxt = itemView.findViewById(R.id.titleTxt);
            descTxt = itemView.findViewById(R.id.descTxt);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
