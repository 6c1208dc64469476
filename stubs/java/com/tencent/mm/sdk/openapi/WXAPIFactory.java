/*
 * Stand-in for the WeChat SDK (WeChat, a sign-in and pay service, is not here): makes the app's handle on WeChat.
 * sendReq answers as WeChat does, by starting the app's entry activity with the answer in the
 * intent: a sign-in is answered OK with a code made for that request (at
 * &lt;package&gt;.wxapi.WXEntryActivity), a payment unpaid, errCode -2 (at
 * &lt;package&gt;.wxapi.WXPayEntryActivity). handleIntent turns that intent back into the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
	private static final String TAG = "IWXAPI";
	private static final String TYPE = "_wxapi_type", ERR_CODE = "_wxapi_errcode", TRANSACTION = "_wxapi_transaction",
			CODE = "_wxapi_code", STATE = "_wxapi_state", PREPAY_ID = "_wxapi_prepayid";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				Log.i(TAG, "registerApp " + appId);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent answer = new Intent();
				answer.putExtra(TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					SendAuth.Req auth = (SendAuth.Req) req;
					Log.i(TAG, "auth scope=" + auth.scope + " state=" + auth.state);
					answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
					answer.putExtra(TYPE, "auth").putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
							.putExtra(CODE, UUID.randomUUID().toString().replace("-", "")).putExtra(STATE, auth.state);
				} else if (req instanceof PayReq) {
					PayReq pay = (PayReq) req;
					Log.i(TAG, "pay appId=" + pay.appId + " partnerId=" + pay.partnerId + " prepayId=" + pay.prepayId
							+ " nonceStr=" + pay.nonceStr + " timeStamp=" + pay.timeStamp + " package="
							+ pay.packageValue + " sign=" + pay.sign);
					answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
					answer.putExtra(TYPE, "pay").putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
							.putExtra(PREPAY_ID, pay.prepayId);
				} else {
					return false;
				}
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String type = intent.getStringExtra(TYPE);
				BaseResp resp;
				if ("auth".equals(type)) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					auth.state = intent.getStringExtra(STATE);
					resp = auth;
				} else if ("pay".equals(type)) {
					PayResp pay = new PayResp();
					pay.prepayId = intent.getStringExtra(PREPAY_ID);
					resp = pay;
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
