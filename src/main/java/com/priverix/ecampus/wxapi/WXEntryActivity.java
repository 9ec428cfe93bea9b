/*
 * Receives WeChat's reply to a login request. A successful SendAuth response becomes an intent to
 * LoginActivity carrying the auth code; a cancel or a failure becomes a toast. onCreate and
 * onNewIntent both hand their intent to the SDK, which calls onResp, and the screen closes after
 * every reply.
 */
package com.priverix.ecampus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.priverix.ecampus.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调界面（微信要求的类名）。授权成功时把 code 交给登录界面（extra "code"），
 * 登录界面已在栈中则沿用原来那个。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXpay.APP_ID);
		// An intent the SDK cannot handle carries nothing to report, so the screen closes at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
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
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("code", ((SendAuth.Resp) resp).code);
				// CLEAR_TOP with SINGLE_TOP delivers the code to an existing LoginActivity through
				// onNewIntent, instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "已取消微信授权", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Other response types are ignored but still close the screen.
		finish();
	}
}
