/*
 * Shows a film's comments as a paged list with pull-to-refresh and load-more, and opens the
 * comment editor. pageIndex records the last page shown: a refresh requests page 1 and replaces
 * the list, while load-more requests pageIndex + 1 and appends to it. Load-more starts disabled
 * and is switched on after each successful load, but only while the server reports more pages.
 * autoRefresh in onCreate triggers the first load, and the inner CommentAdapter holds the rows
 * that both paths update.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.api.net.ApiClient;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.film.FilmCommentInfo;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.widget.CommentView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 影片评论activity
 */
public class FilmCommentActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView commentList;

    private CommentAdapter commentAdapter;

    private String filmCode;
    private String filmName;

    /**
     * One-based; holds the number of the last page placed in the list, not the next page to fetch.
     */
    private int pageIndex = 1;
    /**
     * Sent with every request, for both refresh and load-more.
     */
    private int pageSize = 20;

    public static void start(Context context, String filmCode, String filmName) {
        Intent intent = new Intent();
        intent.setClass(context, FilmCommentActivity.class);
        intent.putExtra("FILM_CODE", filmCode);
        intent.putExtra("FILM_NAME", filmName);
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

        filmCode = getIntent().getStringExtra("FILM_CODE");
        filmName = getIntent().getStringExtra("FILM_NAME");

        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Passes the current page; loadMoreComments adds one itself.
                loadMoreComments(filmCode, pageIndex);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Paging goes back to the first page only once it arrives, so a failed refresh
                // keeps the pages shown and the next load-more after them.
                loadComments(filmCode, 1);
            }
        });
        // Off until a first page has loaded, so load-more cannot run ahead of the initial refresh.
        refreshLayout.setEnableLoadMore(false);

        commentList = findView(R.id.commentList);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        DefaultItemDecoration divider = new DefaultItemDecoration(getResources().getColor(R.color.split_gray));
        commentList.addItemDecoration(divider);
        commentAdapter = new CommentAdapter();
        commentList.setAdapter(commentAdapter);

        // Fires onRefresh through the layout, which loads page 1 while the refresh header
        // animates.
        refreshLayout.autoRefresh();

        findView(R.id.editTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the film code and name are set, so the editor receives a FilmOrder without
                // an order id.
                FilmOrder filmOrder = new FilmOrder();
                filmOrder.setFilmId(filmCode);
                filmOrder.setFilmName(filmName);
                FilmCommentEditActivity.start(context, filmOrder);
            }
        });
    }

    /**
     * The final parameter shadows the field, so the callback writes the field through
     * FilmCommentActivity.this.
     */
    private void loadComments(String filmCode, final int pageIndex) {
        ApiClient.getInstance().queryComments(context, filmCode, pageIndex, pageSize,
                new ApiCallback<PageResult<FilmCommentInfo>>() {
                    @Override
                    public void onSuccess(PageResult<FilmCommentInfo> data) {
                        showComments(data);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        showToast(message);
                        refreshLayout.finishRefresh();
                    }

                    private void showComments(PageResult<FilmCommentInfo> data) {
                        if (commentAdapter != null) {
                            // Passing false clears the adapter before adding, so a refresh
                            // replaces every row, and a null page list leaves the list empty.
                            commentAdapter.updateData(data.getList(), false);
                        }
                        FilmCommentActivity.this.pageIndex = pageIndex;
                        // isEnd decides whether load-more stays available: a last page turns it
                        // off until a later load reports more.
                        refreshLayout.setEnableLoadMore(!data.isEnd());
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void loadMoreComments(String filmCode, final int pageIndex) {
        // Asks for the page after the last one shown; for example, with pageIndex 2 the request is
        // for page 3.
        ApiClient.getInstance().queryComments(context, filmCode, pageIndex + 1, pageSize,
                new ApiCallback<PageResult<FilmCommentInfo>>() {
                    @Override
                    public void onSuccess(PageResult<FilmCommentInfo> data) {
                        appendComments(data);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        showToast(message);
                        //更多加载不能让pageIndex增长，否则会丢失一页
                        FilmCommentActivity.this.pageIndex = pageIndex;
                        refreshLayout.finishLoadMore();
                    }

                    private void appendComments(PageResult<FilmCommentInfo> data) {
                        if (commentAdapter != null) {
                            commentAdapter.updateData(data.getList(), true);
                        }
                        // Takes the page number reported by the server rather than the requested
                        // one, so the next load-more asks for that number plus one.
                        FilmCommentActivity.this.pageIndex = data.getPage();
                        refreshLayout.setEnableLoadMore(!data.isEnd());
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_film_comment;
    }

    /**
     * Keeps its rows in its own list; updateData is the only method that changes that list.
     */
    private class CommentAdapter extends RecyclerView.Adapter {
        private List<FilmCommentInfo> comments = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The view type is ignored and every row is a CommentView built in code, which is why
            // onBindViewHolder can cast the holder.
            return createCommentHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindCommentHolder((CommentViewHolder) viewHolder, i);
        }

        @NonNull
        public CommentViewHolder createCommentHolder(@NonNull ViewGroup viewGroup, int i) {
            CommentView commentView = new CommentView(viewGroup.getContext());
            return new CommentViewHolder(commentView);
        }

        public void bindCommentHolder(@NonNull CommentViewHolder holder, int position) {
            FilmCommentInfo commentInfo = getItem(position);
            holder.commentView.setUserName(commentInfo.getNick());
            holder.commentView.setAvatarImg(commentInfo.getAvatar());
            holder.commentView.setScore(commentInfo.getScore());
            // The comment time is formatted to the day only.
            holder.commentView.setTimeTxt(DateUtils.formatDate(commentInfo.getCommentTime(), DateUtils.DateFormatType.ONLY_DAY));
            // The like count is turned into text by string concatenation.
            holder.commentView.setLikeCount(commentInfo.getLike() + "");
            holder.commentView.setDescription(commentInfo.getContent());
        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }

        public FilmCommentInfo getItem(int position) {
            return comments.get(position);
        }

        public synchronized void updateData(@Nullable List<FilmCommentInfo> comments, boolean append) {
            // Refresh passes false and load-more passes true. A null list adds nothing, so a
            // refresh that brings a null list leaves no rows.
            if (!append) {
                this.comments.clear();
            }

            if (comments != null) {
                this.comments.addAll(comments);
            }
            // A full data-set change rebinds every row, even when only one page was appended.
            notifyDataSetChanged();
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentView commentView;

        public CommentViewHolder(@NonNull CommentView itemView) {
            super(itemView);
            commentView = itemView;
        }
    }
}
