/*
 * Forwards every pay response's error code, success or not, to PayPlugin's handler as
 * WX_PAY_COMPLETE. When no handler is set, the response is dropped.
 */
package com.solmetra.couqianmai.wxapi;

import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.solmetra.couqianmai.plugin.PayPlugin;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends WXEntryActivity {
	@Override
	public void onResp(BaseResp resp) {
		if (PayPlugin.mHandler != null) {
			Message msg = PayPlugin.mHandler.obtainMessage(PayPlugin.WX_PAY_COMPLETE);
			msg.getData().putInt(PayPlugin.WX_PAY_CODE, resp.errCode);
			msg.sendToTarget();
		}
	}
}
