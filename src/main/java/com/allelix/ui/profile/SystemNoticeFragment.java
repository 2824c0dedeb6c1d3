/*
 * Lists messages of one type, given by the `TYPE` argument, with pull-to-refresh and page-by-page
 * loading of 50. `refresh` resets to page 1 and replaces the message list. `loadNextPage` asks for
 * `currentPage + 1`, appends the result, then adopts the page number the server reports. Load-more
 * starts disabled and is turned on only while the latest result's `isEnd` is false. The fragment
 * renders its own rows: types 2 and 3 fill a row differently, and tapping a row asks the server to
 * mark that message read.
 */
package com.allelix.ui.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.MessageInfo;
import com.api.net.bean.resp.PageResult;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.allelix.R;
import com.allelix.base.BaseFragment;
import com.allelix.widget.RefreshListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class SystemNoticeFragment extends BaseFragment implements RefreshListView.ItemRenderer {
    public static class MessageHolder extends RecyclerView.ViewHolder {
        private ImageView noticeImg;
        private ImageView redImg;
        private TextView titleView;
        private TextView contentView;
        private TextView typeView;
        private TextView timeView;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            noticeImg = itemView.findViewById(R.id.noticeImg);
            redImg = itemView.findViewById(R.id.redImg);
            titleView = itemView.findViewById(R.id.titleTxt);
            timeView = itemView.findViewById(R.id.timeTxt);
            contentView = itemView.findViewById(R.id.contentTxt);
            typeView = itemView.findViewById(R.id.typeTxt);
        }
    }

    private RefreshListView listView;
    /**
     * Null until the first successful refresh; `getItemCount` treats null as empty.
     */
    private List<MessageInfo> messages;
    private int type;
    /**
     * The page most recently loaded, used to compute the next page to request.
     */
    private int currentPage;
    private int pageSize = 50;

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key makes `getInt` return 0, and type 0 matches neither branch in `bindItem`.
        type = getArguments().getInt("TYPE");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_notice, container, false);
        listView = view.findViewById(R.id.refreshLayout);
        listView.setOnRenderer(this);
        listView.setEnableRefresh(true);
        // Disabled until a refresh result says more pages exist.
        listView.setEnableLoadMore(false);
        // onLoadMore forwards to loadNextPage and onRefresh forwards to refresh.
        listView.setOnRefreshLoadMore(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        listView.bindAdapter();
        // LIST is set up front; only the load-more path switches to NO.
        listView.setStatus(RefreshListView.Status.LIST);
        listView.autoRefresh();
        return view;
    }

    public void refresh() {
        // Reset before the request, so a refresh always starts from the first page.
        currentPage = 1;
        ApiClient.getInstance().getMessages(context, type, currentPage, pageSize, new ApiCallback() {
            @Override
            public void onFailed(int code, String errorMsg) {
                listView.finishRefresh();
            }

            @Override
            public void onSuccess(Object result) {
                handleRefreshResult((PageResult<MessageInfo>) result);
            }

            public void handleRefreshResult(PageResult<MessageInfo> result) {
                if (result != null) {
                    // The list reference is replaced by the result's list, and later pages are
                    // appended into that list.
                    messages = result.getList();
                    // More pages can be loaded only while the server says this is not the last
                    // page.
                    listView.setEnableLoadMore(!result.isEnd());
                    listView.refreshData();
                }
                // Runs for both null and non-null results, so the refresh indicator always stops
                // on success.
                listView.finishRefresh();
            }
        });
    }

    public void loadNextPage() {
        // `currentPage` is advanced only on success, so after a failed load the next attempt asks
        // for the same page again.
        ApiClient.getInstance().getMessages(context, type, currentPage + 1, pageSize, new ApiCallback() {
            @Override
            public void onFailed(int code, String errorMsg) {
                listView.finishLoadMore();
            }

            @Override
            public void onSuccess(Object result) {
                handleLoadMoreResult((PageResult<MessageInfo>) result);
            }

            public void handleLoadMoreResult(PageResult<MessageInfo> result) {
                if (result != null) {
                    // The new page is appended to the shown messages.
                    messages.addAll(result.getList());
                    listView.setEnableLoadMore(!result.isEnd());
                    listView.refreshData();
                    // An empty list switches to the NO status.
                    if (messages != null && messages.size() == 0) {
                        listView.setStatus(RefreshListView.Status.NO);
                    }
                    // Adopts the page number the server returned; for example, after page 1 a
                    // request for page 2 that returns page 2 sets `currentPage` to 2.
                    currentPage = result.getPage();
                }
                listView.finishLoadMore();
            }
        });
    }

    public void markAsRead(final MessageInfo message) {
        // On success the message's status becomes 2 and the list redraws, so its unread dot
        // disappears. Failures are ignored and the dot stays.
        ApiClient.getInstance().markMessageRead(context, message.getId(), new ApiCallback<Object>() {
            @Override
            public void onFailed(int code, String errorMsg) {
            }

            @Override
            public void onSuccess(Object result) {
                message.setStatus(2);
                listView.refreshData();
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message;
    }

    public MessageHolder createHolder(View itemView) {
        return new MessageHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        MessageHolder messageHolder = (MessageHolder) holder;
        final MessageInfo message = messages.get(position);
        // Type 2 shows the message title, content and the notice icon. Type 3 uses the sender's
        // nickname as the title and appends the film name in brackets to the content; for example,
        // content "abc" and film "F" give "abc [F]".
        if (type == 2) {
            messageHolder.contentView.setText(message.getContent());
            messageHolder.noticeImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_notice));
            messageHolder.typeView.setVisibility(View.GONE);
            messageHolder.titleView.setText(message.getTitle());
        } else if (type == 3) {
            messageHolder.noticeImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_message_like));
            messageHolder.titleView.setText(message.getSender().getNick());
            messageHolder.contentView.setText(message.getContent() + " [" + message.getFilm().getName() + "]");
            messageHolder.typeView.setVisibility(View.GONE);
        }
        // status 1 marks an unread message
        messageHolder.redImg.setVisibility(message.getStatus() == 1 ? View.VISIBLE : View.GONE);
        // Shows the creation time relative to now.
        messageHolder.timeView.setText(DateUtils.getTimeAgo(message.getCreatedTimestamp()));
        messageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a mark-read request, even for a message that is already read.
                markAsRead(message);
            }
        });
    }
}
