/*
 * Shows one film's detail screen. It reads a film code and an optional isShow flag from the
 * launching URI, requests the film detail, and fills the header, poster pager, cast row, video and
 * still rows, top comments and a hot-film list. onCreate wires views, adapters and click handlers
 * first and then calls loadDetail. Only a successful detail response sets the shared filmDetail
 * field, runs bindDetail and bindExtras, and reveals the content layout. bindExtras starts the
 * follow-up requests for top comments and hot films; the hot films are shown first from local
 * storage and then replaced by the network result.
 */
package com.allelix.ui.film;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.api.net.ApiClient;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.WorkerInfo;
import com.api.net.bean.resp.film.FilmCommentInfo;
import com.api.net.bean.resp.film.FilmDetail;
import com.api.net.bean.resp.film.FilmInfo;
import com.api.net.bean.resp.film.FilmList;
import com.api.net.bean.resp.film.MediaInfo;
import com.api.service.FilmService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.framework.log.DateUtils;
import com.framework.log.ScreenUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.LinkType;
import com.allelix.ui.MVideoPlayerActivity;
import com.allelix.widget.CommentView;
import com.allelix.widget.film.HorizontalGroupView;
import com.allelix.widget.home.HomeHotFilmView;
import com.allelix.widget.ratingStar.RatingStarView;

import java.util.ArrayList;
import java.util.List;

public class FilmDetailActivity extends BaseActivity {

    private ScrollView scrollView;
    /**
     * Null until the detail request succeeds. onDetailLoaded sets it, and the comment, buy and
     * like handlers and toggleLike read it afterwards.
     */
    private FilmDetail filmDetail;

    private TextView timeText;
    private RelativeLayout buyLayout;
    private LinearLayout contentLayout;
    private ImageView coverImage;
    private TextView titleText;
    private TextView descText;
    private TextView typeText;
    private TextView scoreText;
    private TextView countryText;
    private RatingStarView ratingStar;
    private ImageButton likeButton;

    private RelativeLayout thumbLayout;
    private ViewPager thumbPager;

    private TextView introText;
    private HorizontalGroupView actorsGroup;
    private HorizontalGroupView videosGroup;
    private HorizontalGroupView stillsGroup;

    private LinearLayout commentContainer;
    private TextView commentText;
    private TextView noCommentText;

    private HomeHotFilmView hotFilmView;

    /**
     * Created in onCreate before loadDetail runs, so bindExtras always has adapters to push its
     * lists into.
     */
    ThumbAdapter thumbAdapter;
    MediaAdapter videoAdapter;
    MediaAdapter stillAdapter;
    WorkerAdapter workerAdapter;

    /**
     * Hands any URL to the system as a VIEW intent, so which screen opens depends on what is
     * registered for that URI.
     */
    public static void launchUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void launchFilmDetail(Context context, FilmInfo filmInfo) {
        // Fills the film code into the link template LinkType returns for 2. onCreate later reads
        // the code back from the filmCode query parameter.
        String jumpUrl = String.format(LinkType.getDescByNum(2), filmInfo.getCode());
        Uri uri = Uri.parse(jumpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void launchFilmDetailWithShow(Context context, String code, boolean isShowTimeline) {
        String jumpUrl = String.format(LinkType.getDescByNum(2), code);
        // The flag is appended with '&', so the template is expected to carry a query string
        // already. With true, the opened screen hides the buy bar.
        Uri uri = Uri.parse(jumpUrl + "&isShow=" + isShowTimeline);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String filmCode = uri.getQueryParameter("filmCode");
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing isShow
        // parameter gives false and the buy bar stays visible.
        boolean showTimeLine = Boolean.valueOf(uri.getQueryParameter("isShow"));

        // 返回键
        findView(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmDetailActivity.this.finish();
            }
        });

        scrollView = findView(R.id.scrollLayout);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.setSmoothScrollingEnabled(true);

        buyLayout = findView(R.id.buyLayout);
        buyLayout.setVisibility(showTimeLine ? View.GONE : View.VISIBLE);

        contentLayout = findView(R.id.contentLayout);
        // Content stays hidden until onDetailLoaded reveals it, and a failed request leaves it
        // hidden.
        contentLayout.setVisibility(View.GONE);

        // 标题
        titleText = findView(R.id.titleTxt);
        descText = findView(R.id.descTxt);
        scoreText = findView(R.id.scoreTxt);
        typeText = findView(R.id.typeTxt);
        countryText = findView(R.id.countryTxt);
        introText = findView(R.id.introTxt);
        timeText = findView(R.id.timeTxt);
        ratingStar = findView(R.id.ratingStarView);
        likeButton = findView(R.id.imageBtn);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });

        // 影片剧照
        thumbLayout = findView(R.id.thumbRl);
        thumbPager = findView(R.id.thumbViewPager);
        thumbPager.setFocusable(true);
        thumbPager.setFocusableInTouchMode(true);
        thumbPager.requestFocus();

        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Keeps a 375:230 aspect ratio across the screen width. On a 1080 px screen the pager is
        // 1080 by 662, since 248400 / 375 truncates to 662.
        int thumbHeight = screenWidth * 230 / 375;
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(screenWidth, thumbHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, thumbHeight);
        // thumbLayout sits in a LinearLayout, so it gets LinearLayout params, while the pager
        // items get the RelativeLayout params built from the same size.
        thumbLayout.setLayoutParams(layoutParams);
        thumbAdapter = new ThumbAdapter(itemParams);
        thumbPager.setAdapter(thumbAdapter);

        actorsGroup = findView(R.id.actorsGroup);
        workerAdapter = new WorkerAdapter();
        actorsGroup.setAdapter(workerAdapter);
        // Each group starts with its tips shown, and bindExtras turns them off once items arrive.
        actorsGroup.showTips(true);

        videosGroup = findView(R.id.videoGroup);
        int videoWidth = (int) ScreenUtils.dpToPx(context, 240);
        // The constructor height of half the converted width is then replaced by 120 dp converted
        // on its own.
        itemParams = new RelativeLayout.LayoutParams(videoWidth, videoWidth / 2);
        itemParams.height = (int) ScreenUtils.dpToPx(context, 120);
        videoAdapter = new MediaAdapter(itemParams);
        videosGroup.setAdapter(videoAdapter);
        videosGroup.showTips(true);

        stillsGroup = findView(R.id.thumbGroup);
        int stillWidth = (int) ScreenUtils.dpToPx(context, 200);
        itemParams = new RelativeLayout.LayoutParams(stillWidth, stillWidth / 2);
        itemParams.height = (int) ScreenUtils.dpToPx(context, 108);
        stillAdapter = new MediaAdapter(itemParams);
        stillsGroup.setAdapter(stillAdapter);
        stillsGroup.showTips(true);

        commentContainer = findView(R.id.commentLayout);
        // The comment list stays hidden and the no-comment text shows until onCommentsLoaded runs
        // with a non-null page.
        commentContainer.setVisibility(View.GONE);
        commentText = findView(R.id.commentTxt);
        noCommentText = findView(R.id.noCommentTxt);
        noCommentText.setVisibility(View.VISIBLE);

        findView(R.id.commentCountTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getY is the frame's top within its parent. It is used as the scroll target so
                // the comment section comes to the top of the ScrollView.
                int realY = (int)findView(R.id.commentFrameLayout).getY();
                scrollView.smoothScrollTo(0, realY);
            }
        });

        findView(R.id.editCommentTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmCommentActivity.start(context, filmDetail.getCode(), filmDetail.getName());
            }
        });

        findView(R.id.moreCommentTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到更多评论列表页
                FilmCommentActivity.start(context, filmDetail.getCode(), filmDetail.getName());
            }
        });

        // 影片封面
        coverImage = findView(R.id.coverImg);

        // 影片基础信息
        loadDetail(filmCode);

        findView(R.id.buyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到购票页
                // The bar shows before the detail arrives and stays when it fails; the tap waits
                // for the detail.
                if (filmDetail == null) return;
                FilmTimelineActivity.start(context, filmDetail.getCode(), filmDetail.getName());
            }
        });

        hotFilmView = findView(R.id.hotView);
        hotFilmView.setOnItemClickListener(new HomeHotFilmView.HotFilmClickListener() {
            @Override
            public void onFilmClicked(FilmInfo filmInfo) {
                // 跳转到电影详情页
                launchFilmDetail(context, filmInfo);
            }

            @Override
            public void onBuyClicked(FilmInfo filmInfo) {
                // Buying from the hot list opens the showtimes for that film directly, without its
                // detail page.
                FilmTimelineActivity.start(context, filmInfo.getCode(), filmInfo.getName());
            }

            @Override
            public void onAllClicked() {
                FilmMoreActivity.start(context, 1, "2");
            }
        });
    }

    private void bindDetail(FilmDetail detail) {
        // 电影封面
        ImageLoader.getInstance().loadImage(context, detail.getCover(), coverImage, R.mipmap.icon_default_film_cover, new CenterCrop());
        titleText.setText(detail.getName());
        scoreText.setText(detail.getScore() + "");
        typeText.setText(detail.getType());
        // Appends the suffix for "people commented", so a count of 35 becomes "35人评论".
        commentText.setText(detail.getCommentCount() + "人评论");
        // Joins country and running time with a slash, so a duration of 120 ends the text with " /
        // 120分钟".
        countryText.setText(detail.getCountry() + " / " + detail.getDuration() + "分钟");
        // Halves the score onto the star scale by multiplying by 10, dividing by 2 and then by 10,
        // so 7.6 becomes 38 and then 3.8 stars.
        ratingStar.setRating((float)(((double)detail.getScore() * 10.0 / 2.0) / 10));

        // Shows the release date with the day-only format from DateUtils.
        timeText.setText(DateUtils.formatDate(detail.getReleaseDate(), DateUtils.DateFormatType.ONLY_DAY));
        descText.setText(detail.getEnName());
        // Uses the focus drawable when the user has already marked the film and the normal one
        // otherwise. toggleLike repeats this choice after each change.
        likeButton.setImageDrawable(getResources().getDrawable(detail.isLikeByMyself() ? R.mipmap.icon_want_see_focus : R.mipmap.icon_want_see_normal));
    }

    private void loadDetail(String filmCode) {
        // Both callbacks call hideLoading to match this showLoading.
        showLoading();
        ApiClient.getInstance().getFilmDetail(context, filmCode, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onDetailLoaded((FilmDetail) object);
            }

            private void onDetailLoaded(final FilmDetail filmDetail) {
                // Stored before binding, so the click handlers and toggleLike see the detail as
                // soon as the content is shown.
                FilmDetailActivity.this.filmDetail = filmDetail;
                bindDetail(filmDetail);
                bindExtras(filmDetail);

                // Revealed only after both bind steps, so half-filled content is never shown.
                contentLayout.setVisibility(View.VISIBLE);
                hideLoading();
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
                // On failure the content layout stays hidden and no retry is made.
                showToast(errorString);
                hideLoading();
            }
        });
    }

    private void bindExtras(FilmDetail detail) {
        // 简介
        introText.setText(detail.getIntro());

        // 图片
        thumbAdapter.setMediaList(detail.getPosterMedias());

        // 演员、导演
        if (detail.getWorkerList() != null && detail.getWorkerList().size() > 0) {
            workerAdapter.setWorkerList(detail.getWorkerList());
            actorsGroup.showTips(false);
        }
        else {
            actorsGroup.showTips(true);
        }

        // 视频
        videoAdapter.setMediaList(detail.getVideoMedias());
        // Tips show exactly when the adapter ended up empty, which covers both a null list and an
        // empty one.
        videosGroup.showTips(videoAdapter.getItemCount() <= 0);

        // 剧照
        stillAdapter.setMediaList(detail.getStillMedias());
        stillsGroup.showTips(stillAdapter.getItemCount() <= 0);

        // 精选评论
        int commentCount = detail.getCommentCount();
        // With zero comments no request is made, so the no-comment text set in onCreate stays
        // visible.
        if (commentCount != 0) {
            loadComments(detail.getCode(), commentCount);
        }

        // 正在热映
        FilmService service = FilmService.create();
        // This cache key must match the one saveToStorage uses in loadHotFilms. If they differ, the
        // list saved after one visit is never shown on the next.
        FilmList filmList = service.loadFromStorage(327681, FilmList.class);
        // A cached list appears at once, and the network call below then replaces it.
        if (filmList != null) {
            hotFilmView.bindFilms(filmList, true);
        }
        loadHotFilms("2");

        // Brings the scroll back to the top after the sections above have grown with new content.
        scrollToTop();
    }

    private void loadComments(String filmCode, int totalCount) {
        // The first page holds at most 2. A film with 5 comments asks for 2, and a film with 1
        // asks for 1.
        FilmService.create().getTopComments(context, filmCode, 1, totalCount > 2 ? 2 : totalCount, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onCommentsLoaded((PageResult<FilmCommentInfo>) object);
            }

            private void onCommentsLoaded(PageResult<FilmCommentInfo> result) {
                // A null page leaves the no-comment text in place.
                if (result == null) {
                    return;
                }

                int size = result.getList().size();
                // All comment views share one params object with 16 dp side margins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = (int) ScreenUtils.dpToPx(context, 16);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;

                for (int i = 0; i < size; ++i) {
                    final FilmCommentInfo model = result.getList().get(i);
                    // model and commentView are final so that the like listener and its callback
                    // can reach them.
                    final CommentView commentView = new CommentView(context);
                    commentView.setAvatarImg(model.getAvatar());
                    commentView.setUserName(model.getNick());
                    commentView.setScore(model.getScore());
                    commentView.setLikeCount(model.getLike() + "");
                    commentView.setDescription(model.getContent());
                    commentView.setTimeTxt(DateUtils.getTimeAgo(model.getCommentTime()));
                    commentView.setLikeBySelf(model.isLikeByMyself());
                    commentView.setLikeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilmService.create().praiseComment(context, model.getId(), new ApiCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    // Computes the new figure from the count loaded with the
                                    // comment plus one, so a comment loaded with 12 likes shows
                                    // 13.
                                    long newLikeCount = model.getLike() + 1;
                                    commentView.setLikeCount(newLikeCount + "");
                                }

                                @Override
                                public void onFailed(int errorCode, String errorString) {
                                    showToast(errorString);
                                }
                            });
                        }
                    });

                    // Inserting at i keeps the server's order and puts these views ahead of any
                    // children the container already has.
                    commentContainer.addView(commentView, i, layoutParams);
                }

                // Runs even when the page's list is empty, so the no-comment text is hidden
                // whenever a page arrived.
                noCommentText.setVisibility(View.GONE);
                commentContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
                showToast(errorString);
            }
        });
    }

    public void loadHotFilms(String status) {
        // Asks for films with the given status. bindExtras passes "2", the same status the hot
        // list's all button hands to FilmMoreActivity.
        FilmService.create().queryFilms(context, "", status, true, -1L, -1, -1, 1, 20, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onHotFilmsLoaded((FilmList) object);
            }

            private void onHotFilmsLoaded(FilmList films) {
                if (films == null) {
                    return;
                }

                // setFilms shows the fresh list, and saving it lets the next visit show the list
                // before its own request returns.
                hotFilmView.setFilms(films);
                FilmService.create().saveToStorage(327681, films);
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
                Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
                // Re-scrolls to the top on failure as well as after binding.
                scrollToTop();
            }
        });
    }

    private void scrollToTop() {
        // new Handler() binds to the calling thread's looper, here the main thread. The 50 ms
        // delay lets newly bound views lay out first, so fullScroll reaches the real top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 50);
    }

    private void toggleLike() {
        showLoading();
        // liked holds the current state. The request sends its negation, and the local flag and
        // icon change only after success, so a failure leaves both as they were.
        final boolean liked = filmDetail.isLikeByMyself();

        FilmService.create().setLikeStatus(context, filmDetail.getCode(), !liked, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                hideLoading();

                // Updates the shared detail so the next toggle sends the opposite value again.
                filmDetail.setLikeByMyself(!liked);
                likeButton.setImageDrawable(getResources().getDrawable(filmDetail.isLikeByMyself() ? R.mipmap.icon_want_see_focus : R.mipmap.icon_want_see_normal));
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
                hideLoading();
                showToast(errorString);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_film_detail;
    }

    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    /**
     * Feeds the header pager with poster media. Each page is inflated when the pager asks for it
     * and removed when the pager drops it.
     */
    private class ThumbAdapter extends PagerAdapter {
        List<MediaInfo> mediaList = new ArrayList<>();
        ViewGroup.LayoutParams layoutParams;

        public ThumbAdapter(ViewGroup.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0: mediaList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches them.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int i) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_film_thumb, container, false);
            final ImageView thumbImg = view.findViewById(R.id.thumbImg);
            ImageView playImg = view.findViewById(R.id.playImg);
            // The page is attached to the container here, because the pager expects
            // instantiateItem to add it.
            container.addView(view);

            MediaInfo item = getMedia(i);
            ImageLoader.getInstance().loadImage(context, item.getThumb(), thumbImg, R.mipmap.icon_film_detail_background, new CenterCrop());
            // type 1 is a video
            playImg.setVisibility(getMedia(i).getType() == 1 ? View.VISIBLE : View.GONE);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            // Only View keys are removed, which matches what instantiateItem returns.
            View view = object instanceof View ? (View)object : null;
            if (view != null) {
                container.removeView(view);
            }
        }

        /**
         * Copies the items into the adapter's own list, and a null argument empties it.
         */
        public synchronized void setMediaList(List<MediaInfo> mediaList) {
            this.mediaList.clear();
            if (mediaList != null) {
                this.mediaList.addAll(mediaList);
            }
            notifyDataSetChanged();
        }

        public MediaInfo getMedia(int position) {
            return mediaList.get(position);
        }
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private ImageView thumbImage;
        private ImageView playImage;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            thumbImage = itemView.findViewById(R.id.thumbImg);
            playImage = itemView.findViewById(R.id.playImg);
        }
    }

    /**
     * Serves both the video row and the still row. Each instance gets its own item size from
     * onCreate.
     */
    private class MediaAdapter extends RecyclerView.Adapter {
        private List<MediaInfo> mediaList = new ArrayList<>();
        private RelativeLayout.LayoutParams itemParams;

        public MediaAdapter(RelativeLayout.LayoutParams itemParams) {
            this.itemParams = itemParams;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindMedia((MediaViewHolder)holder, position);
        }

        @NonNull
        public MediaViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            return new MediaViewHolder(view);
        }

        public void bindMedia(@NonNull MediaViewHolder holder, int position) {
            final MediaInfo mediaInfo = getMedia(position);

            ImageLoader.getInstance().loadImage(context, mediaInfo.getThumb(), holder.thumbImage, R.mipmap.icon_film_detail_background, new CenterCrop());
            // Every holder of one adapter gets this same params object.
            holder.parentLayout.setLayoutParams(itemParams);
            // The play icon shows for every type except 0, while only type 1 gets a click handler
            // below.
            holder.playImage.setVisibility(mediaInfo.getType() == 0 ? View.GONE : View.VISIBLE);

            // only videos (type 1) open the player
            if (mediaInfo.getType() == 1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MVideoPlayerActivity.start(context, mediaInfo.getDesc(), mediaInfo.getThumb(), mediaInfo.getUrl());
                    }
                });
            } else {
                // Holders are recycled, so a non-video item must drop any listener left over from
                // a video it showed before.
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mediaList == null ? 0: mediaList.size();
        }

        public MediaInfo getMedia(int position) {
            return mediaList.get(position);
        }

        /**
         * Copies the items into the adapter's own list, and a null argument empties the row.
         */
        public synchronized void setMediaList(List<MediaInfo> mediaList) {
            this.mediaList.clear();
            if (mediaList != null) {
                this.mediaList.addAll(mediaList);
            }
            notifyDataSetChanged();
        }
    }

    private class WorkerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private TextView roleText;
        public WorkerViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.workerImg);
            nameText = itemView.findViewById(R.id.nameTxt);
            roleText = itemView.findViewById(R.id.tipsTxt);
        }
    }

    /**
     * Backs the cast row, showing the name, role and avatar of each worker.
     */
    private class WorkerAdapter extends RecyclerView.Adapter {
        private List<WorkerInfo> workerList = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindWorker((WorkerViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return workerList == null ? 0: workerList.size();
        }

        @NonNull
        public WorkerViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_film_detail_worker, parent, false);
            return new WorkerViewHolder(view);
        }

        public void bindWorker(@NonNull WorkerViewHolder holder, int position) {
            WorkerInfo worker = getWorker(position);
            // The avatar comes from the worker's media thumbnail, with the default avatar as
            // placeholder.
            ImageLoader.getInstance().loadImage(context, worker.getAvatarMedia().getThumb(), holder.avatarImage, R.mipmap.icon_default_avatar, new CenterCrop());
            holder.nameText.setText(worker.getName());
            holder.roleText.setText(worker.getRole());
        }

        public WorkerInfo getWorker(int position) {
            return workerList.get(position);
        }

        /**
         * Copies the list, and setting null clears the row.
         */
        public synchronized void setWorkerList(List<WorkerInfo> workerList) {
            this.workerList.clear();
            if (workerList != null) {
                this.workerList.addAll(workerList);
            }
            notifyDataSetChanged();
        }
    }
}
