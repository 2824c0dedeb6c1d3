/*
 * Lets the user rate and review a film described by a FilmOrder received as the Serializable PARAM
 * extra. The stars start at 5, and the score shown is the rating doubled; a counter tracks the
 * text length against 200. submitComment validates the text, then sends the film id, the text, the
 * doubled rating and the order id to FilmService. The submitting flag keeps one request in flight
 * at a time, and the screen closes after a successful post.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.api.service.FilmService;
import com.framework.http.ApiCallback;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.widget.ratingStar.RatingStarView;

/**
 * 影片评论编辑activity
 */
public class FilmCommentEditActivity extends BaseActivity {
    private EditText editTxt;
    private TextView countTxt;
    private RatingStarView ratingStarView;
    private TextView scoreTxt;

    private FilmOrder commentParam;

    /**
     * Set before the request and cleared in both callbacks, so a pending post blocks repeats while
     * a failed post can be retried.
     */
    private boolean submitting;

    public static void start(Context context, FilmOrder filmOrder) {
        Intent intent = new Intent();
        intent.setClass(context, FilmCommentEditActivity.class);
        intent.putExtra("PARAM", filmOrder);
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
        // The title is later filled from this object, so the extra must be present.
        commentParam = (FilmOrder) getIntent().getSerializableExtra("PARAM");
        ratingStarView = findView(R.id.ratingStarView);
        ratingStarView.setRating(5.0F);
        ratingStarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                // The rating is read 20 ms after the click instead of inside the handler, then
                // doubled: 3.5 stars shows 7.0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scoreTxt.setText(ratingStarView.getRating() * 2.0F + "");
                    }
                }, 20L);
            }
        });

        scoreTxt = findView(R.id.scoreTxt);
        // Matches the starting rating of 5, doubled.
        scoreTxt.setText("10分");

        editTxt = findView(R.id.editTxt);
        countTxt = findView(R.id.countTxt);
        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the characters before trimming; the watcher only updates this text.
                countTxt.setText(editable.toString().length() + "/200");
            }
        });

        findView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        TextView titleTxt = findView(R.id.titleTxt);
        titleTxt.setText(commentParam.getFilmName());
    }

    private void submitComment() {
        if (submitting) return;

        // The trimmed length must reach 6, so "  abc  " is rejected as 3 characters; the text that
        // is sent is the untrimmed one.
        if (StringUtils.isEmpty(editTxt.getText().toString()) || editTxt.getText().toString().trim().length() < 6) {
            showToast("请输入至少6个字～");
            return;
        }

        submitting = true;
        // The score goes out doubled, the same value that the star click shows in scoreTxt.
        FilmService.create().addComment(context, commentParam.getFilmId(), editTxt.getText().toString(), ratingStarView.getRating() * 2.0F,
                commentParam.getOrderId(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        submitting = false;
                        showToast("发布影评成功");
                        finish();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        showToast(message);
                        submitting = false;
                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_film_comment_edit;
    }
}
