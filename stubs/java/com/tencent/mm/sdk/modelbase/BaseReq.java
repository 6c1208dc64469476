/*
 * Stand-in for the WeChat SDK (WeChat, a sign-in and pay service, is not here): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
