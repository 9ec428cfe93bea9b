// Stand-in for the Sina Weibo SDK's SsoHandler (the SDK and the Weibo app can't be had). authorize() answers on
// the main thread: cancelled, unless a test has handed a result first with testLogin(uid, accessToken)
// (values "uid", "access_token", "expires_in"). testReset() clears it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public static Bundle testValues;

	public static void testLogin(String uid, String accessToken) {
		testValues = new Bundle();
		testValues.putString("uid", uid);
		testValues.putString("access_token", accessToken);
		testValues.putString("expires_in", "157679999");
	}

	public static void testReset() {
		testValues = null;
	}

	public SsoHandler(Activity activity, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = testValues;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values != null) {
					listener.onComplete(new Bundle(values));
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
