// Stand-in for the QQ open SDK's Tencent (the SDK and the QQ app can't be had). login() answers on the main
// thread: cancelled, unless a test has handed a result first with testLogin(openId, accessToken) (then the
// session holds them and onComplete gets {"openid","access_token","expires_in"}) or set testError.
// testReset() clears both.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static JSONObject testResponse;
	public static UiError testError;

	public static void testLogin(String openId, String accessToken) {
		try {
			testResponse = new JSONObject().put("openid", openId).put("access_token", accessToken).put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void testReset() {
		testResponse = null;
		testError = null;
	}

	private String openId;
	private String accessToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = testResponse;
		final UiError error = testError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					openId = response.optString("openid");
					accessToken = response.optString("access_token");
					listener.onComplete(response);
				} else if (error != null) {
					listener.onError(error);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}
}
