/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): a platform's sign-in handler; addToSocialSDK
 * logs that the platform is added.
 */
package com.umeng.socialize.sso;

import android.util.Log;

public abstract class UMSsoHandler {
	protected String name;
	private final String appId;

	protected UMSsoHandler(String name, String appId) {
		this.name = name;
		this.appId = appId;
	}

	public void addToSocialSDK() {
		Log.i("UMSsoHandler", "add " + name + " " + appId);
	}
}
