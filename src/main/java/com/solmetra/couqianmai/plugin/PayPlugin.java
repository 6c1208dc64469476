/*
 * Starts a WeChat payment from a JSON parameter string and reports the outcome to the page
 * separately. execute reads seven string fields and sends a PayReq when all are present, otherwise
 * it shows a toast; either way it returns null. The outcome is delivered as a WX_PAY_COMPLETE
 * message on the static mHandler, carrying an int under WX_PAY_CODE. The handler then loads the
 * command that WxUtil.createPayResultCommand builds from that int.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solmetra.couqianmai.wx.WxUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 付款（微信）
 */
public class PayPlugin extends BasePlugin {
    private IWXAPI api;
    /** 微信支付完成调用 */
    public static final int WX_PAY_COMPLETE = 4;
    public static Handler mHandler;
    public static final String WX_PAY_CODE = "wx_pay_code";

    public PayPlugin(Activity mActivity, WebView webView) {
        super(mActivity, webView);
    }

    @Override
    void init(Activity mActivity, WebView webView) {
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // Static, so each instance's init replaces it, and pay results load into the newest
        // instance's WebView on the main thread.
        mHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == WX_PAY_COMPLETE) {
                    int resultCode = msg.getData().getInt(WX_PAY_CODE);
                    webView.loadUrl(WxUtil.createPayResultCommand(resultCode));
                }
            }
        };
    }

    @Override
    String execute(String params) {
        String appid = null;
        String partnerid = null;
        String prepayId = null;
        String nonceStr = null;
        String timeStamp = null;
        String packageValue = null;
        String sign = null;

        try {
            // Malformed JSON or a missing key throws at the first failure, so that field and every
            // later one stay null; for example params without sign end in the toast.
            JSONObject paramsObj = new JSONObject(params);
            appid = paramsObj.getString("appid");
            partnerid = paramsObj.getString("partnerid");
            prepayId = paramsObj.getString("prepayid");
            nonceStr = paramsObj.getString("noncestr");
            timeStamp = paramsObj.getString("timestamp");
            packageValue = paramsObj.getString("package");
            sign = paramsObj.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(appid != null && partnerid != null && prepayId != null && nonceStr != null && timeStamp != null && packageValue != null && sign != null) {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;

            // The request is only sent here; execute returns null without waiting for the payment.
            api.sendReq(req);
        } else {
            Toast.makeText(mActivity, "微信支付出错", Toast.LENGTH_LONG).show();
        }

        return null;
    }

    @Override
    String onActivityResult(int requestCode, int resultCode, Intent intent) {
        return null;
    }
}
