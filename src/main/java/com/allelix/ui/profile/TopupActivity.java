/*
 * Lets the user redeem a card by typing its number and password. Confirm sends both to
 * ApiClient.chargeCard and shows a toast, with a success string or the server's error text.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.api.net.ApiClient;
import com.framework.http.ApiCallback;
import com.framework.log.InputTransformation;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class TopupActivity extends BaseActivity {

    private EditText cardNoEdit, cardPwdEdit;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TopupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_topup;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cardNoEdit = findView(R.id.cardNoEt);
        // The number field gets InputTransformation for how it is displayed and a URI text input
        // type; the password field keeps its layout settings.
        cardNoEdit.setTransformationMethod(new InputTransformation());
        cardNoEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        cardPwdEdit = findView(R.id.cardPwdEt);

        findView(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTopup();
            }
        });
    }

    private void submitTopup() {
        // Both fields are sent exactly as typed, with no trimming or empty check here, so the
        // server's answer decides the result.
        String cardNo = cardNoEdit.getText().toString();
        String cardPwd = cardPwdEdit.getText().toString();
        ApiClient.getInstance().chargeCard(context, cardNo, cardPwd, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // On success only a toast is shown, and the fields and the screen stay as they
                // are.
                showToast(getResources().getString(R.string.topup_success));
            }

            @Override
            public void onFailed(int code, String error) {
                showToast(error);
            }
        });
    }
}
