/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): the content of a share to QQ.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
