/*
 * Shows the logged-in user's balance and links to the top-up and bill screens. The balance is read
 * from UserSession in onResume rather than onCreate, so it is redrawn each time the screen returns
 * to the front, including after TopupActivity or BillsActivity closes.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.api.service.UserSession;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class AmountActivity extends BaseActivity {

    private TextView balanceText;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AmountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        balanceText = findView(R.id.balanceTxt);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.topupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopupActivity.start(context);
            }
        });

        findView(R.id.billBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillsActivity.start(context);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no user in the session, the text keeps whatever the layout or an earlier resume
        // set.
        if (UserSession.getUser() != null) {
            // balance * 100.0 / 100 / 100 reduces to balance / 100 as a double, so 12345 becomes
            // 123.45 before formatMoney formats it.
            balanceText.setText(StringUtils.formatMoney(UserSession.getUser().getBalance() * 100.0 / 100 / 100, false));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_amount;
    }
}
