/*
 * Single-method callback that receives a request's parsed JSON reply, or null when the request
 * fails.
 */
package com.solmetra.couqianmai.common;

import org.json.JSONObject;

/**
 * 网络请求回调，失败时为null
 */
public interface HttpCallback {
	void result(JSONObject json);
}
