// Stand-in for the Alipay SDK's PayTask (the SDK and the Alipay app can't be had). pay() keeps each order string
// in orders so a test can check it and answers at once, in Alipay's "resultStatus={..};memo={..};result={..}"
// form: unpaid (6001, cancelled) unless a test set testPaid, then 9000 with the order echoed and success="true".
// No signature is checked and nothing is sent. testReset() clears both.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

	public static final List<String> orders = new ArrayList<String>();
	public static boolean testPaid;

	public static void testReset() {
		orders.clear();
		testPaid = false;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		synchronized (orders) {
			orders.add(orderInfo);
		}
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
