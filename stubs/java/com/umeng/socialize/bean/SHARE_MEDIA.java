/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the platforms a share goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
