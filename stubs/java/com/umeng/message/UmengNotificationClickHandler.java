/*
 * Stand-in for the Umeng push SDK's notification click handler: the app overrides openUrl,
 * which a tapped notification that carries a url reaches.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {
	public abstract void openUrl(Context context, UMessage msg);
}
