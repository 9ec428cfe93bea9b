/*
 * Starts the push SDK once when the application process is created, after the platform's own
 * setup.
 */
package com.priverix.ecampus.jpush;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

/**
 * 启动推送服务的 Application。
 */
public class JpushApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
	}
}
