/*
 * Registers a new account by phone number. Asking for an SMS code sends the number through
 * ApiClient.sendCaptcha, and on success a 60-second countdown keeps the send button disabled.
 * Submitting sends phone, code and password through ApiClient.register. Every validation and
 * server error goes through showError, which shows or hides a single error row, and each action
 * first clears that row with an empty message. A successful registration reveals a success panel
 * whose 3-second countdown finishes the activity unless the user taps its button first. onCreate
 * must bind every view field before any listener or showError can run, since they use the fields
 * directly.
 */
package com.allelix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.framework.log.CountDown;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launches the screen with an explicit intent that carries no extras, so every entry starts
     * from the empty state that onCreate sets up.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    private TextView mSendCodeTxt;
    private EditText mPhoneEt, mSmsEt;
    private EditText mPasswordEt;
    private ImageView mDeleteImg;
    private LinearLayout mErrorLayout;
    private TextView mErrorTxt;
    private Button mRegisterBtn;

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_user_register;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSendCodeTxt = findView(R.id.sendTxt);
        mSendCodeTxt.setOnClickListener(this);
        mPhoneEt = findView(R.id.phoneEt);
        mSmsEt = findView(R.id.smsEt);
        findView(R.id.closeImg).setOnClickListener(this);
        findView(R.id.privacyTxt).setOnClickListener(this);
        findView(R.id.conditionTxt).setOnClickListener(this);

        mPasswordEt = findView(R.id.passwordEt);
        mDeleteImg = findView(R.id.deleteImg);
        mDeleteImg.setOnClickListener(this);

        mErrorLayout = findView(R.id.errorLl);
        mErrorTxt = findView(R.id.errorTxt);

        mRegisterBtn = findView(R.id.registerBtn);
        mRegisterBtn.setOnClickListener(this);

        // The clear button is visible only while the phone field holds text: typing one digit
        // shows it, and deleting the last digit hides it again.
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDeleteImg.setVisibility(StringUtils.isNotEmpty(s.toString()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Pushes an empty value through the phone watcher so the clear button starts hidden, and
        // the empty message hides the error row, whatever the layout's defaults are.
        mPhoneEt.setText("");
        showError("");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the handlers registered in onCreate; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.closeImg:
                finish();
                break;

            case R.id.privacyTxt:
                H5WebActivity.start(context, getResources().getString(R.string.privacy), "https://v5.api.tickets.example/protocol/privacy.html");
                break;

            case R.id.conditionTxt:
                H5WebActivity.start(context, getResources().getString(R.string.protocol), "https://v5.api.tickets.example/protocol/user-private.html");
                break;

            case R.id.deleteImg:
                // Emptying the field also hides this clear button, through the phone watcher.
                mPhoneEt.setText("");
                break;

            case R.id.sendTxt:
                sendSmsCode();
                break;

            case R.id.registerBtn:
                submitRegistration();
                break;

            default:
                break;
        }
    }

    // 短信验证码
    private void sendSmsCode() {
        showError("");
        // Only emptiness is checked here, so any non-empty text such as "12" is sent, and a server
        // rejection arrives in onFailed and shows in the error row.
        final String phone = mPhoneEt.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            showError("手机号格式不正确");
            return;
        }

        showLoading();
        // Disabled before the request so a second tap cannot send another code while this one is
        // pending; the countdown's onFinish or onFailed turns it back on.
        mSendCodeTxt.setEnabled(false);
        ApiClient.getInstance().sendCaptcha(context, phone, 1, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                showToast("已向" + phone + "发送验证码，请注意查收");

                // 60000 ms in 1000 ms ticks, so the label counts down in whole seconds.
                CountDown count = new CountDown(60 * 1000, 1000);
                count.setListener(new CountDown.TickListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the remainder, e.g. 59500 ms left shows 59 in
                        // front of the retry text.
                        mSendCodeTxt.setText(millisUntilFinished / 1000 + "秒后重新获取");
                        mSendCodeTxt.setTextColor(Color.parseColor("#B8B8B8"));
                        mSendCodeTxt.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        // Restores the normal colour and a resend label so the user can request a
                        // fresh code.
                        mSendCodeTxt.setTextColor(getResources().getColor(R.color.text_normal));
                        mSendCodeTxt.setText("重新发送");
                        mSendCodeTxt.setEnabled(true);
                    }
                });
                count.start();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                hideLoading();
                showError(errorMsg);
                // Only the failure path re-enables here. On success the countdown's onFinish does
                // it.
                mSendCodeTxt.setEnabled(true);
            }
        });
    }

    private void submitRegistration() {
        // Clears the previous error, then checks phone, code and password in that order and stops
        // at the first failure, so only one message shows at a time.
        showError("");
        if (StringUtils.isEmpty(mPhoneEt.getText().toString())) {
            showError("手机号格式不正确");
            return;
        }
        if (StringUtils.isEmpty(mSmsEt.getText().toString())) {
            showError("验证码不正确");
            return;
        }
        // Passwords need at least 6 characters; a 5-character password such as "abc12" is rejected
        // here before any request is made.
        if (StringUtils.isEmpty(mPasswordEt.getText().toString()) || mPasswordEt.getText().toString().length() < 6) {
            showError("密码格式不正确");
            return;
        }

        showLoading();
        // Disabled for the duration of the request to block duplicate submissions; both callbacks
        // re-enable it.
        mRegisterBtn.setEnabled(false);
        ApiClient.getInstance().register(context, mPhoneEt.getText().toString(), mSmsEt.getText().toString(),
                mPasswordEt.getText().toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoading();
                        mRegisterBtn.setEnabled(true);
                        showLoginSuccess();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        hideLoading();
                        showError(errorMsg);
                        mRegisterBtn.setEnabled(true);
                    }
                });
    }

    // 注册成功: 3秒后自动关闭
    private void showLoginSuccess() {
        // tickTxt and the success panel are looked up only here, once registration has succeeded.
        final TextView tickTxt = findView(R.id.tickTxt);
        // 3000 ms in 1000 ms steps; each tick shows the whole seconds left with an S suffix, e.g.
        // 2000 ms shows 2S, and onFinish closes the screen.
        final CountDown countDown = new CountDown(3 * 1000, 1000);
        countDown.setListener(new CountDown.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                tickTxt.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                closeRegister();
            }
        });
        countDown.start();

        findView(R.id.loginSuccessLayout).setVisibility(View.VISIBLE);
        findView(R.id.openBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel first so onFinish can't call closeRegister a second time after the user
                // has already closed.
                countDown.cancel();
                closeRegister();
            }
        });
    }

    // 注册成功
    private void closeRegister() {
        finish();
    }

    // 错误提示
    private void showError(String errorMsg) {
        // A non-empty message shows the error row with that text; an empty one hides the row and
        // clears its text, which is how each action resets it before validating.
        if (StringUtils.isNotEmpty(errorMsg)) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorTxt.setText(errorMsg);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mErrorTxt.setText("");
        }
    }
}
