/*
 * Starts WeChat authorization and later opens a login URL in the WebView. init creates and
 * registers the IWXAPI that execute hands to WxUtil.sendAuth before returning null. Other code
 * posts a WX_LOGIN message carrying the URL under WX_LOGIN_URL to the static mHandler, which loads
 * that URL.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solmetra.couqianmai.wx.WxUtil;

public class LoginPlugin extends BasePlugin {
    private IWXAPI api;
    public static Handler mHandler;
    public static final String WX_LOGIN_URL = "WX_LOGIN_URL";
    /** 微信登录 */
    public static final int WX_LOGIN = 2;

    public LoginPlugin(Activity mActivity, WebView webView) {
        super(mActivity, webView);
        // Static and built on the main looper, so each new instance replaces it and later login
        // URLs load into that instance's WebView on the UI thread.
        mHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == WX_LOGIN) {
                    String wx_login_url = msg.getData().getString(WX_LOGIN_URL);
                    webView.loadUrl(wx_login_url);
                }
            }
        };
    }

    @Override
    void init(Activity mActivity, WebView webView) {
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    String execute(String params) {
        WxUtil.sendAuth(api);
        return null;
    }

    @Override
    String onActivityResult(int requestCode, int resultCode, Intent intent) {
        return null;
    }
}
