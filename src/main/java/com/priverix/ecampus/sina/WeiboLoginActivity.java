/*
 * An abstract base activity built around WbLogin: a cancel or an invalid token turns into a toast,
 * and only a valid token reaches onWbComplete.
 */
package com.priverix.ecampus.sina;

import android.os.Bundle;

import com.priverix.ecampus.BaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 带微博授权登录的界面基类：WbLogin() 发起授权，授权成功后回调 onWbComplete。
 */
public abstract class WeiboLoginActivity extends BaseActivity {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "all";

	/**
	 * 微博授权登录
	 */
	protected void WbLogin() {
		// Each call makes a new SsoHandler with the app key, the redirect URL and the all scope.
		new SsoHandler(this, APP_KEY, REDIRECT_URL, SCOPE).authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// The returned bundle is parsed into a token, which is passed on only if its
				// session is valid.
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (token.isSessionValid()) {
					onWbComplete(token);
				} else {
					showCustomToast("微博授权失败");
				}
			}

			@Override
			public void onCancel() {
				showCustomToast("取消微博授权");
			}
		});
	}

	/**
	 * 微博授权成功
	 */
	public abstract void onWbComplete(Oauth2AccessToken oauth2AccessToken);
}
