package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the zxing library's scanner screen: there is no camera here, so it closes at once,
 * cancelled, with no scanned text.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
