/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the WeChat handler, for friends or the circle.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
		super("WEIXIN", appId);
	}

	public void setToCircle(boolean toCircle) {
		name = toCircle ? "WEIXIN_CIRCLE" : "WEIXIN";
	}
}
