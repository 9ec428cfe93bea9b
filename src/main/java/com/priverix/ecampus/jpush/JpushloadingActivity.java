/*
 * A base activity that applies the app theme, and offers setAlias, which only logs the push SDK's
 * result code.
 */
package com.priverix.ecampus.jpush;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.priverix.ecampus.Theme;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 主界面的基类：套用主题，并把推送别名设为当前用户。
 */
public class JpushloadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme.init runs before super.onCreate so the theme is in place before the window is
		// created.
		Theme.init(this);
		super.onCreate(savedInstanceState);
	}

	public void setAlias(String alias) {
		JPushInterface.setAlias(getApplicationContext(), alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("jpush", "setAlias " + alias + " : " + code);
			}
		});
	}
}
