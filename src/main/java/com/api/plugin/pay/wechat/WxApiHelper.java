package com.api.plugin.pay.wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the one WeChat API the app registers before paying; WeChat answers through
 * WXPayEntryActivity, which hands its intent back here.
 */
public class WxApiHelper {

    private static IWXAPI api;

    public static void initApi(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public static void sendReq(WeChatResult result) {
        PayReq req = new PayReq();
        req.appId = result.getAppId();
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.timeStamp = result.getTimeStamp();
        req.packageValue = result.getPackageValue();
        req.sign = result.getSign();
        api.sendReq(req);
    }

    /**
     * Before initApi (e.g. in a new process) there is no API to read the intent with, so it is
     * dropped.
     */
    public static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api != null) {
            api.handleIntent(intent, handler);
        }
    }
}
