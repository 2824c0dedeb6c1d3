/*
 * Binds a coupon to the signed-in user, from either a typed code or a scanned code. The confirm
 * button trims the input and ignores an empty code; submitCoupon upper-cases the code and calls
 * bindCoupon with the session user's id. On success it shows a toast and closes; on failure it
 * shows the server message under the field, and any later edit clears that message. The scan area
 * checks the camera and storage permissions and, when they are held, opens the scanner with
 * request code 0x101. onActivityResult puts the decoded text in the field and submits it straight
 * away.
 */
package com.allelix.ui.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.service.UserSession;
import com.framework.http.ApiCallback;
import com.framework.log.InputTransformation;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

public class CouponAddActivity extends BaseActivity {
    private EditText couponEt;
    private TextView errorTxt;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CouponAddActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_coupon_add;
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

        couponEt = findView(R.id.couponNumberEt);
        couponEt.setTransformationMethod(new InputTransformation());
        couponEt.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        couponEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous server error so it does not stay next to a changed
                // code.
                showError("");
            }
        });

        findView(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponCode = couponEt.getText().toString().trim();
                // Input that is empty or only whitespace is ignored silently, with no error shown.
                if (StringUtils.isEmpty(couponCode)) {
                    return;
                }
                submitCoupon(couponCode);
            }
        });

        // errorTxt must be assigned before showError runs. The watcher above only fires on later
        // edits, so the first call is this one.
        errorTxt = findView(R.id.errorTxt);
        showError("");

        findView(R.id.scanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs every entry of permissions; if any is missing, a request is made
                // instead of opening the scanner.
                if (hasCameraPermission()) {
                    openScanner();
                } else {
                    requestCameraPermission();
                }
            }
        });
    }

    private void submitCoupon(String couponCode) {
        // The loading indicator stays up until one of the two callbacks hides it.
        showLoading();
        // Requires a signed-in session user. The code is sent upper-cased, so "ab12" is bound as
        // "AB12".
        ApiClient.getInstance().bindCoupon(context, UserSession.getUser().getId(), couponCode.toUpperCase(), new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                showToast("优惠券绑定成功");
                hideLoading();
                finish();
            }

            @Override
            public void onFailed(int status, String msg) {
                hideLoading();
                showError(msg);
            }
        });
    }

    private void openScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The scanner settings travel in the Intent under "zxingConfig". Bar codes are decoded as
        // well as QR codes, and the frame, scan line and other highlights use R.color.blue.
        ZxingConfig zxingConfig = new ZxingConfig();
        zxingConfig.setPlayBeep(true);
        zxingConfig.setShake(true);
        zxingConfig.setDecodeBarCode(true);
        zxingConfig.setReactColor(R.color.blue);
        zxingConfig.setFrameLineColor(R.color.blue);
        zxingConfig.setScanLineColor(R.color.blue);
        zxingConfig.setFullScreenScan(false);
        intent.putExtra("zxingConfig", zxingConfig);
        // This request code must match the check in onActivityResult, or the scan result is
        // dropped.
        startActivityForResult(intent, 0x101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and cancelled scans, are ignored.
        if (0x101 == requestCode && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The decoded text is read from "codedContent", shown in the field and submitted at
            // once, without another tap on confirm.
            String result = data.getStringExtra("codedContent");
            couponEt.setText(result);
            submitCoupon(result);
        }
    }

    private void showError(String errorMsg) {
        errorTxt.setText(errorMsg);
    }

    /**
     * Camera plus read and write storage. Both the check and the request use this same array, so
     * all three must be granted.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private void requestCameraPermission() {
        // A denial only logs each refused permission. A grant logs each one and then calls
        // onScanPermissionGranted.
        AndPermission.with(CouponAddActivity.this)
                .runtime()
                .permission(permissions)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        for (String s : data) {
                            Logger.debug("Permission onDenied => " + s);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        for (String item : permissions) {
                            Logger.debug("Permission onGranted => " + item);
                        }
                        onScanPermissionGranted();
                    }
                })
                .start();
    }

    /**
     * 检查是否有相机及存储权限
     */
    private boolean hasCameraPermission() {
        // True only when every permission in the array is already granted.
        return AndPermission.hasPermissions(context, permissions);
    }

    private void onScanPermissionGranted() {
        // 授权成功后不做额外处理
    }
}
