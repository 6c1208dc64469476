/*
 * Stand-in for the WeChat SDK (WeChat, a sign-in and pay service, is not here): the answer to a pay request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
}
