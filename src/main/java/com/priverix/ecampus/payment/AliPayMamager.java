/*
 * One object is built per payment. The constructor holds the order fields and the target handler,
 * and PayMamager formats those fields and runs the payment.
 */
package com.priverix.ecampus.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼好订单信息，在后台线程调起支付宝，结果字符串以 what=1 发给 handler。
 * 订单签名须在商户服务器用私钥完成，本工程没有签名接口，这里不带签名。
 */
public class AliPayMamager {
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity activity;
	private String out_trade_no, subject, body, total_fee, notify_url;
	private Handler handler;

	public AliPayMamager(Activity activity, String out_trade_no, String subject, String body, String total_fee, String notify_url, Handler handler) {
		this.activity = activity;
		this.out_trade_no = out_trade_no;
		this.subject = subject;
		this.body = body;
		this.total_fee = total_fee;
		this.notify_url = notify_url;
		this.handler = handler;
	}

	public void PayMamager() {
		// Each value is wrapped in double quotes in key="value" pairs joined by &. The fixed tail
		// sets the service, payment_type, the utf-8 charset and it_b_pay.
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + out_trade_no
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + total_fee + "\"&notify_url=\"" + notify_url
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen returns, so it must stay off the
				// main thread; the handler delivers the result on its own looper.
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = handler.obtainMessage(1, result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
