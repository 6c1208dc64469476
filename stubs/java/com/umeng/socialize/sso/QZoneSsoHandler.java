/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the QZone sign-in handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super("QZONE", appId);
	}
}
