/*
 * Acts as both the launcher and the receiver of a WeChat payment. Opened with the prepay extras,
 * it builds a PayReq and sends it. When WeChat's reply reaches it, onResp turns the error code
 * into the activity result and finishes.
 */
package com.priverix.ecampus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调界面（微信要求的类名）。由 WXpay 以 requestCode 1 打开并调起支付；
 * 微信把结果送回这里后，以 RESULT_OK（成功）或 RESULT_CANCELED 结束，结果回到发起支付的界面。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXpay.APP_ID);
		// The intent from WXpay is not a WeChat callback, so the SDK declines it and the payment
		// request is sent instead.
		if (!api.handleIntent(getIntent(), this)) {
			api.registerApp(WXpay.APP_ID);
			PayReq req = new PayReq();
			req.appId = WXpay.APP_ID;
			req.partnerId = WXpay.MCH_ID;
			req.prepayId = getIntent().getStringExtra("prepay_id");
			req.nonceStr = getIntent().getStringExtra("nonce_str");
			req.timeStamp = getIntent().getStringExtra("timestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = getIntent().getStringExtra("sign");
			// The order id travels with the request in extData.
			req.extData = getIntent().getStringExtra("order_id");
			api.sendReq(req);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Anything other than ERR_OK, including a user cancel, reports RESULT_CANCELED.
		setResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
