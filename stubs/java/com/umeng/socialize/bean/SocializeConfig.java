/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the share service's
 * settings; removePlatform logs the platforms taken off.
 */
package com.umeng.socialize.bean;

import android.util.Log;

import java.util.Arrays;

public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... media) {
		Log.i("SocializeConfig", "removePlatform " + Arrays.toString(media));
	}
}
