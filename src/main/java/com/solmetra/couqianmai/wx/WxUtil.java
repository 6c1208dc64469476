/*
 * Shared WeChat helpers for the login and pay flows. sendAuth asks the WeChat app for a user-info
 * authorization. createPayResultCommand wraps a result code in a javascript: call to the page's
 * wxPayResult, so -2 gives wxPayResult(-2).
 */
package com.solmetra.couqianmai.wx;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信登录、支付的公共方法
 */
public class WxUtil {
	/** 微信登录回调页面 */
	public static final String LOGIN_PATH = "/?/mobile/user/wxlogin/?code=";

	/**
	 * 发起微信授权登录
	 */
	public static void sendAuth(IWXAPI api) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "couqianmai_wx_login";
		api.sendReq(req);
	}

	/**
	 * 通知商城页面支付结果的js调用
	 */
	public static String createPayResultCommand(int code) {
		return "javascript:wxPayResult(" + code + ");";
	}
}
