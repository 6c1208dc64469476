/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the UMQQ sign-in handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super("QQ", appId);
	}
}
