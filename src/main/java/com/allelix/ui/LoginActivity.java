/*
 * Signs a user in by phone number, either with a password or with a code requested through
 * sendCaptcha, which is typed into the same field. Two tab labels switch between the modes. Clicks
 * on every control go through onClick. doLogin and sendCode both validate the phone first, then
 * call the shared ApiClient with callbacks that update the loading state, the error row and the
 * buttons. The requesting flag blocks a second login while one is pending. On success the user is
 * saved to UserSession, its token is handed to ApiClient, an event is posted and the screen
 * closes.
 */
package com.allelix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.UserInfo;
import com.api.service.UserSession;
import com.framework.eventbus.TaggedItem;
import com.framework.http.ApiCallback;
import com.framework.log.CountDown;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the screen with no extras; it always starts in password mode because that is
     * loginType's initial value.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Mode values compared against loginType. The mode decides which argument of the login call
     * carries the typed secret.
     */
    private static int LOGIN_TYPE_CAPTCHA = 1;

    private static int LOGIN_TYPE_PASSWORD = 0;
    /**
     * Only onClick changes this. updateLoginTypeUi is not called in onCreate, so the first look of
     * both tabs comes from the layout.
     */
    private int loginType = LOGIN_TYPE_PASSWORD;
    private TextView passwordLoginTxt;
    private TextView captchaLoginTxt;
    private LinearLayout errorLayout;
    private TextView errorText;
    private TextView sendCodeTxt;
    private ImageView eyeImg;
    private ImageView deleteImg;
    private Button loginButton;
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close icon just finishes the activity, dropping any typed input.
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        this.passwordLoginTxt = findView(R.id.loginTypeTxt1);
        this.passwordLoginTxt.setOnClickListener(this);
        this.captchaLoginTxt = findView(R.id.loginTypeTxt2);
        this.captchaLoginTxt.setOnClickListener(this);
        this.errorLayout = findView(R.id.errorLl);
        this.errorText = findView(R.id.errorTxt);

        this.sendCodeTxt = findView(R.id.sendTxt);
        this.sendCodeTxt.setOnClickListener(this);
        this.eyeImg = findView(R.id.eyeImg);
        this.eyeImg.setOnClickListener(this);
        this.deleteImg = findView(R.id.deleteImg);
        this.deleteImg.setOnClickListener(this);
        this.loginButton = findView(R.id.loginBtn);
        this.loginButton.setOnClickListener(this);
        this.phoneEdit = findView(R.id.phoneEt);
        // Keeps the delete icon visible only while the phone field has text.
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                deleteImg.setVisibility(StringUtils.isNotEmpty(s.toString()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Setting empty text after the watcher is attached fires onTextChanged, so the delete icon
        // starts hidden; showError("") likewise hides the error row at start.
        this.phoneEdit.setText("");
        showError("");
        // In captcha mode this field holds the code instead of the password; updateLoginTypeUi
        // swaps its input type and hint.
        this.passwordEdit = findView(R.id.passwordEt);
        this.findView(R.id.registerNowTxt).setOnClickListener(this);
        this.findView(R.id.forgotTxt).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotTxt:
                ForgotActivity.start(this.context);
                break;
            case R.id.registerNowTxt:
                RegisterActivity.start(this.context);
                break;
            case R.id.sendTxt:
                 sendCode();
                 break;
            // Both mode tabs re-run updateLoginTypeUi even when the mode is unchanged, which also
            // clears the fields and the error.
            case R.id.loginTypeTxt1:
                loginType = LOGIN_TYPE_PASSWORD;
                updateLoginTypeUi();
                break;
            case R.id.loginTypeTxt2:
                loginType = LOGIN_TYPE_CAPTCHA;
                updateLoginTypeUi();
                break;
            case R.id.loginBtn:
                doLogin();
                break;
            // The delete icon clears both fields, not just the phone; clearing the phone hides the
            // icon again through the watcher.
            case R.id.deleteImg:
                this.phoneEdit.setText("");
                this.passwordEdit.setText("");
                break;
        }
    }

    /**
     * Restyles both tabs from loginType. The chosen tab gets text_normal, size 16 and fake bold;
     * the other gets text_hint, size 14 and normal weight. The eye icon shows only in password
     * mode and the send-code text only in captcha mode.
     */
    private void updateLoginTypeUi() {
        this.passwordLoginTxt.setTextColor(loginType == LOGIN_TYPE_PASSWORD ?
                getResources().getColor(R.color.text_normal) :
                getResources().getColor(R.color.text_hint));
        this.passwordLoginTxt.setTextSize(loginType == LOGIN_TYPE_PASSWORD ? 16 : 14);
        this.passwordLoginTxt.getPaint().setFakeBoldText(loginType == LOGIN_TYPE_PASSWORD);
        this.captchaLoginTxt.setTextColor(loginType == LOGIN_TYPE_CAPTCHA ?
                getResources().getColor(R.color.text_normal) :
                getResources().getColor(R.color.text_hint));
        this.captchaLoginTxt.setTextSize(loginType == LOGIN_TYPE_CAPTCHA ? 16 : 14);
        this.captchaLoginTxt.getPaint().setFakeBoldText(loginType == LOGIN_TYPE_CAPTCHA);
        this.eyeImg.setVisibility(loginType == LOGIN_TYPE_PASSWORD ? View.VISIBLE : View.GONE);
        this.sendCodeTxt.setVisibility(loginType == LOGIN_TYPE_PASSWORD ? View.GONE : View.VISIBLE);
        // Password mode masks text input; captcha mode switches to a numeric keypad, unmasked.
        this.passwordEdit.setInputType(loginType == LOGIN_TYPE_PASSWORD ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        this.passwordEdit.setHint(loginType == LOGIN_TYPE_PASSWORD ? "密码" : "验证码");
        // Both fields and the error are cleared on every switch, so input typed under one mode is
        // never sent under the other.
        this.phoneEdit.setText("");
        this.passwordEdit.setText("");
        showError("");
    }

    /**
     * A non-empty message shows the row with that text; an empty one hides the row and blanks it,
     * which is how callers clear errors.
     */
    private void showError(String error) {
        if (StringUtils.isNotEmpty(error)) {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.errorText.setText(error);
        } else {
            this.errorLayout.setVisibility(View.GONE);
            this.errorText.setText("");
        }
    }

    /**
     * True from the start of a login request until either callback runs; doLogin returns early
     * while it is set.
     */
    private boolean requesting;
    private void doLogin() {
        String phone = phoneEdit.getText().toString();
        // The phone is checked before the requesting guard, so a bad number shows its error even
        // while a request is pending.
        if (StringUtils.isEmpty(phone) || !StringUtils.isValidPhone(phone)) {
            showError("手机号格式不正确");
            return;
        }
        if (this.requesting) {
            return;
        }
        requesting = true;
        showLoading();
        // The two branches differ only in argument placement. Password mode sends the typed text
        // as the third argument, "" as the fourth and type "password"; captcha mode swaps the two
        // and sends "captcha".
        if (loginType == LOGIN_TYPE_PASSWORD) {
            // The button is disabled and the old error cleared before the call; each callback
            // re-enables the button and resets requesting.
            loginButton.setEnabled(false);
            showError("");
            ApiClient.getInstance().login(this.context, phone, passwordEdit.getText().toString(),
                    "", "password", new ApiCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            onLoginSuccess((UserInfo)object);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            hideLoading();
                            loginButton.setEnabled(true);
                            showError(errorMsg);
                            requesting = false;
                        }

                        // Order matters here. The user is saved before loadSession runs, and the
                        // token is read from the reloaded session before it goes to ApiClient.
                        // Event 4097 is posted before finish.
                        public void onLoginSuccess(UserInfo data) {
                            hideLoading();
                            UserSession.saveUser(data);
                            UserSession.loadSession();
                            ApiClient.getInstance().setToken(UserSession.getToken());
                            loginButton.setEnabled(true);
                            postEvent(new TaggedItem(4097));
                            finish();
                            requesting = false;
                        }
                    });
        } else
        if (loginType == LOGIN_TYPE_CAPTCHA) {
            loginButton.setEnabled(false);
            showError("");
            // Same flow as the password branch, with the code in the fourth argument and the third
            // left empty.
            ApiClient.getInstance().login(this.context, phone, "",
                    passwordEdit.getText().toString(), "captcha", new ApiCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            onLoginSuccess((UserInfo) object);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            hideLoading();
                            loginButton.setEnabled(true);
                            showError(errorMsg);
                            requesting = false;
                        }

                        public void onLoginSuccess(UserInfo data) {
                            hideLoading();
                            UserSession.saveUser(data);
                            UserSession.loadSession();
                            ApiClient.getInstance().setToken(UserSession.getToken());
                            loginButton.setEnabled(true);
                            postEvent(new TaggedItem(4097));
                            finish();
                            requesting = false;
                        }
                    });
        }
    }

    /**
     * Requests a code for the validated phone. The send text stays disabled during the request and
     * through the countdown, so taps on it do nothing then.
     */
    private void sendCode() {
        String phone = phoneEdit.getText().toString();
        if (StringUtils.isEmpty(phone) || !StringUtils.isValidPhone(phone)) {
            showError("手机号格式不正确");
            return;
        }
        showLoading();
        this.sendCodeTxt.setEnabled(false);
        ApiClient.getInstance().sendCaptcha(context, phone, 3, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                showToast("已向" + phone + "发送验证码，请注意查收");
                // Counts down 60 000 ms in 1 000 ms steps.
                CountDown countDown = new CountDown(60 * 1000L, 1000L);
                countDown.setListener(new CountDown.TickListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division floors the remaining time, e.g. 59 990 ms shows 59 and
                        // 1 500 ms shows 1. Each tick also keeps the text grey and disabled.
                        sendCodeTxt.setText((millisUntilFinished / 1000) + "秒后重新获取");
                        sendCodeTxt.setTextColor(Color.parseColor("#B8B8B8"));
                        sendCodeTxt.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        sendCodeTxt.setText("重新发送");
                        sendCodeTxt.setTextColor(getResources().getColor(R.color.text_normal));
                        sendCodeTxt.setEnabled(true);
                        hideLoading();
                    }
                });
                countDown.start();
                // Loading is hidden here at once, and again in onFinish.
                hideLoading();
            }

            // On failure no countdown starts: the error is shown and the send text is enabled at
            // once for a retry.
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                showError(errorMsg);
                sendCodeTxt.setEnabled(true);
                hideLoading();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_user_login;
    }
}
