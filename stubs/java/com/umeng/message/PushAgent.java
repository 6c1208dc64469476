/*
 * Stand-in for the Umeng push SDK's PushAgent (the push service itself is not here).
 * It logs its calls and keeps the notification click handler it is given, so that a tapped
 * notification, the device's part, reaches that handler.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setMergeNotificaiton(boolean merge) {
		Log.i("PushAgent", "setMergeNotificaiton " + merge);
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}

	public void enable() {
		Log.i("PushAgent", "enable");
	}

	public void onAppStart() {
		Log.i("PushAgent", "onAppStart");
	}
}
