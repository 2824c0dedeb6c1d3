/*
 * Binds a cinema membership card. The user picks a cinema in CinemaCardSearchActivity and enters
 * the card number and password, and submit sends all three to FilmService. On success it posts the
 * card-bound event that CinemaCardListActivity listens for and closes the screen. A submitting
 * flag keeps a second request from starting while one is in flight.
 */
package com.allelix.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.api.net.bean.resp.film.CinemaInfo;
import com.api.service.FilmService;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class CinemaCardAddActivity extends BaseActivity implements View.OnClickListener {

    private FilmService cardApi = new FilmService();

    private TextView cinemaNameText;
    private EditText numberEdit;
    private EditText passwordEdit;
    /**
     * The cinema chosen through the picker. It is null until a result arrives, and submit does
     * nothing while it is null.
     */
    private CinemaInfo cinemaInfo;
    /**
     * Set just before the bind call and cleared in both callbacks; while true, further confirm
     * taps are ignored.
     */
    private boolean submitting;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CinemaCardAddActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.closeImg).setOnClickListener(this);
        findView(R.id.cinemaNameLayout).setOnClickListener(this);
        numberEdit = findView(R.id.numberEt);
        passwordEdit = findView(R.id.passwordEt);
        cinemaNameText = findView(R.id.cinemaNameTxt);
        findView(R.id.confirmBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImg:
                finish();
                break;
            case R.id.cinemaNameLayout:
                // request code 16 picks a cinema
                CinemaCardSearchActivity.start(this, 16);
                break;
            case R.id.confirmBtn:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the earlier choice in place.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if(requestCode == 16) {
            // The picker returns the CinemaInfo under "ITEM". A missing extra sets cinemaInfo to
            // null, which clears any earlier choice, while the label keeps the old name.
            cinemaInfo = (CinemaInfo) data.getSerializableExtra("ITEM");
            if(cinemaInfo != null) {
                cinemaNameText.setText(cinemaInfo.getName());
            }
        }
    }

    private void submit() {
        if(submitting) {
            return;
        }

        // Missing input of any kind returns with no message. The flag is still false, so the user
        // can correct it and tap again.
        String cardno = numberEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if(cinemaInfo == null) {
            return;
        }
        if(StringUtils.isEmpty(cardno)) {
            return;
        }
        if(StringUtils.isEmpty(password)) {
            return;
        }
        submitting = true;

        cardApi.bindCinemaCard(context, cinemaInfo.getId(), cardno, password, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleBindSuccess((Boolean) result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                showToast(msg);
                submitting = false;
            }
        });
    }

    /**
     * The Boolean result is not inspected, so any successful response counts as bound. The event
     * is posted before finish, so the list screen reloads.
     */
    public void handleBindSuccess(Boolean success) {
        showToast("绑定成功");
        submitting = false;
        // event code for a newly bound cinema card
        postEvent(new TaggedItem(20481));
        finish();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_cinema_card_add;
    }
}
