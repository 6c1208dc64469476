/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): postShare logs, under the tag "UMSocialService",
 * the platform and the content set, then tells the listener that the share started and ended.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		shareContent = content;
	}

	public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i("UMSocialService", "postShare " + media + " " + shareContent);
		listener.onComplete(media, 200, new SocializeEntity());
	}
}
