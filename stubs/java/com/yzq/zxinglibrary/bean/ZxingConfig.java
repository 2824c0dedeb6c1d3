package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the zxing library's scanner settings, passed to CaptureActivity in an intent. The
 * stand-in scanner has no camera, so no setting changes anything.
 */
public class ZxingConfig implements Serializable {

    public void setPlayBeep(boolean playBeep) {
    }

    public void setShake(boolean shake) {
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
    }

    public void setReactColor(int reactColor) {
    }

    public void setFrameLineColor(int frameLineColor) {
    }

    public void setScanLineColor(int scanLineColor) {
    }

    public void setFullScreenScan(boolean fullScreenScan) {
    }
}
