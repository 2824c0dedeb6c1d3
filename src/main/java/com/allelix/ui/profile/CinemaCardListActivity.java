/*
 * Lists the user's bound cinema cards. On create it first shows any cached cards, then
 * auto-refreshes from FilmService; each successful load replaces the list and switches to the list
 * status. The activity subscribes to the event bus from onCreate until onDestroy, so the bind
 * event posted by CinemaCardAddActivity triggers a reload. Unbinding from a row triggers another
 * refresh. The activity is its own ItemRenderer, feeding the cards list to the RefreshListView.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.api.net.bean.resp.film.CinemaCardInfo;
import com.api.service.FilmService;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.widget.RefreshListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CinemaCardListActivity extends BaseActivity implements RefreshListView.ItemRenderer {

    private FilmService cardApi = new FilmService();

    /**
     * The list the renderer reads; showCards is the only method that writes to it.
     */
    private List<CinemaCardInfo> cards = new ArrayList<>();

    private RefreshListView listView;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CinemaCardListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.addTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CinemaCardAddActivity.start(context);
            }
        });
        listView = findView(R.id.refreshListView);
        // The empty status is set first. The cached cards below only fill the data, so the status
        // changes to LIST only after a network load succeeds.
        listView.setStatus(RefreshListView.Status.NO);
        listView.setOnRenderer(this);
        listView.bindAdapter();
        // Refresh calls loadCards. Load-more is switched off just below, so loadMore is not
        // reached through the list.
        listView.setOnRefreshLoadMore(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadCards();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        listView.setEnableLoadMore(false);
        listView.setEnableRefresh(true);

        // Cached cards fill the list at once without waiting for the network; the auto-refresh
        // that follows replaces them.
        if(cardApi.getCachedCinemaCards() != null) {
            showCards(cardApi.getCachedCinemaCards(), false);
        }
        listView.autoRefresh();
        // The subscription lasts until onDestroy unregisters it, so bind events are received for
        // as long as this activity exists.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void loadCards() {
        // On failure only a toast is shown and the refresh stops; the previous cards and status
        // remain.
        cardApi.queryCinemaCards(context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCards((List<CinemaCardInfo>)result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                showToast(msg);
                listView.finishRefresh();
            }
        });
    }

    /**
     * A null result keeps the current cards. Any non-null list, even an empty one, replaces them
     * and sets the LIST status. The refresh is stopped in both cases.
     */
    public void handleCards(List<CinemaCardInfo> result) {
        if(result != null) {
            showCards(result, false);
            listView.setStatus(RefreshListView.Status.LIST);
        }
        listView.finishRefresh();
    }

    private void loadMore() {

    }

    /**
     * With more set to false the list is replaced; with true it is appended to. Only false is
     * passed here. list must not be null, because addAll throws NullPointerException on null.
     */
    public synchronized void showCards(List<CinemaCardInfo> list, boolean more) {
        if(cards == null) {
            cards = new ArrayList<>();
        }
        if (!more) {
            cards.clear();
        }
        cards.addAll(list);
        listView.refreshData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_cinema_card;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_card;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    // reload after a card was bound
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedItem event) {
        // Runs on the main thread, as the annotation requests. Other TaggedItem types are ignored;
        // the matched code is the one CinemaCardAddActivity posts after a bind.
        if(event.getType() == 20481) {
            loadCards();
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    public CardHolder createHolder(View convertView) {
        return new CardHolder(convertView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // info is final, so the unbind listener captures the card bound to this row at bind time.
        final CinemaCardInfo info = cards.get(position);
        CardHolder cardHolder = (CardHolder) holder;
        cardHolder.cinemaNameText.setText(info.getCinemaName());
        // balance * 100.0 / 100 / 100 equals balance / 100 as a double, so 5000 is shown as
        // "50.0".
        cardHolder.priceText.setText(""+(info.getBalance() * 100.0 / 100 / 100));
        cardHolder.cardNumberText.setText(StringUtils.formatGroupedDigits(info.getCardNo()));
        cardHolder.phoneText.setText(info.getMobile());
        // An empty expiry date shows the permanent-validity text instead of a date.
        cardHolder.validText.setText(StringUtils.isEmpty(info.getExpireDate()) ? "永久有效" : info.getExpireDate());
        cardHolder.unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind(info);
            }
        });
    }

    public static class CardHolder extends RecyclerView.ViewHolder {
        private TextView cinemaNameText;
        private TextView unbindText;
        private TextView priceText;
        private TextView cardNumberText;
        private TextView phoneText;
        private TextView validText;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            cinemaNameText = itemView.findViewById(R.id.cinemaNameTxt);
            unbindText = itemView.findViewById(R.id.unbindTxt);
            cardNumberText = itemView.findViewById(R.id.cardNumberTxt);
            priceText = itemView.findViewById(R.id.priceTxt);
            phoneText = itemView.findViewById(R.id.phoneTxt);
            validText = itemView.findViewById(R.id.avalidTxt);
        }
    }

    private void unbind(CinemaCardInfo info) {
        // A failed unbind only shows a toast and leaves the list unchanged.
        cardApi.unbindCinemaCard(context, info.getId(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUnbindSuccess((Boolean) result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * The result is not inspected. The list is rebuilt by an auto-refresh from the server rather
     * than by removing the row locally.
     */
    public void handleUnbindSuccess(Boolean success) {
        showToast("解绑成功");
        listView.autoRefresh();
    }
}
