/*
 * Holds one QQ SDK session for the whole process: getInstance builds it from the application
 * context on the first call only, so later calls ignore their context argument. Login, with scope
 * "all", and logout both go through the shared mTencent.
 */
package com.priverix.ecampus.tencent;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ 登录：全应用共用一个 Tencent 会话，登录后 mTencent 里存有 openid 和 access_token。
 */
public class TencentUtil {
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private static TencentUtil instance;
	private Context context;
	public Tencent mTencent;

	private TencentUtil(Context context) {
		this.context = context.getApplicationContext();
		mTencent = Tencent.createInstance(APP_ID, this.context);
	}

	public static TencentUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TencentUtil(context);
		}
		return instance;
	}

	public void onClickLogin(Activity activity, IUiListener listener) {
		mTencent.login(activity, "all", listener);
	}

	public void logout() {
		mTencent.logout(context);
	}
}
