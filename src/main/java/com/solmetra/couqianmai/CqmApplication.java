/*
 * Configures the push agent at process start so notifications are not merged. Tapping a
 * notification opens MainActivity with the message URL in the "loadUrl" extra, which
 * MainActivity.loadUrl reads. When Tools.getMsg returns null for "intime", the current time in
 * milliseconds is stored under that key.
 */
package com.solmetra.couqianmai;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.solmetra.couqianmai.util.Tools;

public class CqmApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		PushAgent.getInstance(getApplicationContext()).setMergeNotificaiton(false);
		if(Tools.getMsg(getApplicationContext(),"intime") == null)
			Tools.setMsg(getApplicationContext(), "intime", String.valueOf(System.currentTimeMillis()));
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		@Override
		public void openUrl(Context context, UMessage msg) {
			Intent intent = new Intent(getApplicationContext(), com.solmetra.couqianmai.MainActivity.class);
			// Needed because the activity is started from the application context rather than from
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("loadUrl",msg.url);
			startActivity(intent);
		}
		};
		PushAgent.getInstance(getApplicationContext()).setNotificationClickHandler(notificationClickHandler);
	}
}
