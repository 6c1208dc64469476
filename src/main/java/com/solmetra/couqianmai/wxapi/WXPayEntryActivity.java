package com.solmetra.couqianmai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solmetra.couqianmai.plugin.PayPlugin;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (PayPlugin.mHandler != null) {
			Message msg = PayPlugin.mHandler.obtainMessage(PayPlugin.WX_PAY_COMPLETE);
			msg.getData().putInt(PayPlugin.WX_PAY_CODE, resp.errCode);
			msg.sendToTarget();
		}
	}
}
