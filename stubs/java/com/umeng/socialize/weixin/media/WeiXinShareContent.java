/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the content of a share to WeiXin.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
