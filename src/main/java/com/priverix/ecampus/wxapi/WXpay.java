/*
 * Starts WeChat login and WeChat payment for an activity. login sends a SendAuth request directly.
 * pay and recharge convert yuan to fen and call prepay, which shows the loading dialog and posts
 * the order to the server. The reply arrives on handler, which dismisses the dialog and either
 * opens WXPayEntryActivity for a result or shows the server's info text or a network error.
 */
package com.priverix.ecampus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;
import com.priverix.ecampus.util.QHttpClient;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录与微信支付。
 * 登录：发出授权请求，微信把 code 交给 WXEntryActivity，再转给 LoginActivity。
 * 支付：先向服务器取预支付单（weixin_prepay），再由 WXPayEntryActivity 调起微信支付，
 * 结果以 requestCode 1 回到发起的界面（RESULT_OK 为支付成功）。
 */
public class WXpay {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_WX_MCH_ID";
	// 预支付单接口，相对于 app_ip；发送 order_id 与 total_fee（分），
	// 返回 status、prepay_id、nonce_str、timestamp、sign（失败时 info）
	public static final String PREPAY_URL = "weixin_prepay";
	public static final int PAY_REQUEST = 1;

	private Activity activity;
	private FlippingLoadingDialog mLoadingDialog;
	private String order_id;

	public WXpay(Activity activity, FlippingLoadingDialog mLoadingDialog) {
		this.activity = activity;
		this.mLoadingDialog = mLoadingDialog;
	}

	public void login() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ecampus_login";
		api.sendReq(req);
	}

	/**
	 * 订单支付，金额单位元
	 */
	public void pay(float money, String order_id) {
		// Rounding absorbs float error: 19.99 times 100 is just under 1999 as a float, rounds to
		// 1999, and would truncate to 1998.
		prepay(Math.round(money * 100), order_id);
	}

	/**
	 * 加值支付，金额单位元
	 */
	public void recharge(String price, String order_id) {
		// The price text is parsed first, so non-numeric text throws NumberFormatException before
		// the dialog shows; "9.9" becomes 990.
		prepay(Math.round(Float.parseFloat(price) * 100), order_id);
	}

	private void prepay(int total_fee, String order_id) {
		// Kept for the reply handler, which forwards it to the payment screen; a later call
		// replaces it.
		this.order_id = order_id;
		mLoadingDialog.setText("请稍候...");
		mLoadingDialog.show();
		QHttpClient.get(activity).PostConnection(PREPAY_URL, "order_id=" + order_id + "&total_fee=" + total_fee, null, 0, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Only arg2 200 is read as a reply; any other value shows the network error toast.
			switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							// Status 1 carries the prepay fields, which become the PayReq built in
							// WXPayEntryActivity; any other status shows the server's info text.
							if (jsonObject.getInt("status") == 1) {
								Intent intent = new Intent(activity, WXPayEntryActivity.class);
								intent.putExtra("prepay_id", jsonObject.getString("prepay_id"));
								intent.putExtra("nonce_str", jsonObject.getString("nonce_str"));
								intent.putExtra("timestamp", jsonObject.getString("timestamp"));
								intent.putExtra("sign", jsonObject.getString("sign"));
								intent.putExtra("order_id", order_id);
								activity.startActivityForResult(intent, PAY_REQUEST);
							} else {
								Toast.makeText(activity, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					Toast.makeText(activity, "网络连接异常，请稍候再试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
