// Stand-in for the old WeChat SDK's WXAPIFactory and the WeChat app (neither can be had). Every request given to
// sendReq is kept in sent so a test can check it; a share whose thumbData is over 32 KB is refused, as WeChat
// does. WeChat's answer is played back the way WeChat gives it: on the main thread the app's
// <package>.wxapi.WXEntryActivity (sign-in) or .wxapi.WXPayEntryActivity (pay) is started (single top) with the
// answer, which handleIntent reads. Sign-in answers cancelled unless a test set testAuthCode; pay answers
// unpaid (cancelled) unless a test set testPaid. Shares get no answer. testReset() clears all three.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> sent = new ArrayList<BaseReq>();
	public static String testAuthCode;
	public static boolean testPaid;

	public static void testReset() {
		sent.clear();
		testAuthCode = null;
		testPaid = false;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendMessageToWX.Req) {
					byte[] thumb = ((SendMessageToWX.Req) req).message.thumbData;
					if (thumb != null && thumb.length > 32768) {
						return false;
					}
				}
				sent.add(req);
				if (req instanceof SendAuth.Req) {
					answer(testAuthCode != null ? 0 : BaseResp.ErrCode.ERR_USER_CANCEL, 1, testAuthCode, ".wxapi.WXEntryActivity");
				} else if (req instanceof PayReq) {
					answer(testPaid ? 0 : BaseResp.ErrCode.ERR_USER_CANCEL, 5, null, ".wxapi.WXPayEntryActivity");
				}
				return true;
			}

			private void answer(int errCode, int type, String code, String screen) {
				final Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + screen);
				intent.putExtra("_wxapi_command_type", type);
				intent.putExtra("_wxapi_baseresp_errcode", errCode);
				intent.putExtra("_wxapi_sendauth_resp_token", code);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(intent);
					}
				});
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp;
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					resp = auth;
				} else if (type == 5) {
					resp = new PayResp();
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
