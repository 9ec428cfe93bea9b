/*
 * Keeps process-wide user state in static fields: search history, username, alias, avatar path and
 * token. It also holds a static reference to the running application object, which onCreate sets.
 */
package com.priverix.ecampus;

import android.database.sqlite.SQLiteDatabase;

import com.priverix.ecampus.jpush.JpushApplication;

import java.util.ArrayList;

public class BaseApplication extends JpushApplication {

	public static ArrayList<String> SearchHistory = new ArrayList<String>();
	// 用户名
	public static String USERNAME = "";
	// 别名
	public static String USERALIAS = "";

	//头像路径
	public static String HEADIMG = "";

	// token
	public static String TOKEN = "";
	// 单例
	private static BaseApplication mInstance = null;

	// 登录状态
	public boolean loginState = false;

	SQLiteDatabase dbManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		TOKEN = "";
		mInstance = this;
	}

	/**
	 * Returns null until onCreate has run. After that it returns the one application object.
	 */
	public static BaseApplication getInstance() {
		return mInstance;
	}

	public void SetUSERNAME(String name) {
		USERNAME = name;
	}

	public void SetTOKEN(String token) {
		TOKEN = token;
	}

	public void SetUSERALIAS(String useralias) {
		USERALIAS = useralias;
	}
}
