/*
 * Receives WeChat's callback intent, lets the SDK parse it and dispatch to onReq or onResp, then
 * finishes without showing anything. A successful authorization is turned into the shop's login
 * URL and handed to LoginPlugin's handler. WXPayEntryActivity reuses onCreate and overrides only
 * onResp.
 */
package com.solmetra.couqianmai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solmetra.couqianmai.common.Config;
import com.solmetra.couqianmai.plugin.LoginPlugin;
import com.solmetra.couqianmai.wx.WxUtil;

/**
 * 微信登录结果（也是支付结果页的基类：交给微信API解析后关闭）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() follows at once, so this activity never stays on screen.
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only successful authorization responses go further. A cancel, a denial, another response
		// type, or no LoginPlugin handler drops the response silently.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp && LoginPlugin.mHandler != null) {
			Message msg = LoginPlugin.mHandler.obtainMessage(LoginPlugin.WX_LOGIN);
			msg.getData().putString(LoginPlugin.WX_LOGIN_URL,
					Config.HOST_ADDRESS + WxUtil.LOGIN_PATH + ((SendAuth.Resp) resp).code);
			msg.sendToTarget();
		}
	}
}
