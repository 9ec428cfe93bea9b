// Stand-in for Baidu Mobile Statistics' StatService (the SDK can't be had). Nothing is sent anywhere: each call
// is recorded in calls ("setAppChannel:<channel>:<b>", "setOn:<n>", "setDebugOn:<b>", "onResume:<class>",
// "onPause:<class>") so a test can check it.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

	public static final List<String> calls = new ArrayList<String>();

	public static void setAppChannel(Context context, String channel, boolean save) {
		calls.add("setAppChannel:" + channel + ":" + save);
	}

	public static void setOn(Context context, int flags) {
		calls.add("setOn:" + flags);
	}

	public static void setDebugOn(boolean on) {
		calls.add("setDebugOn:" + on);
	}

	public static void onResume(Context context) {
		calls.add("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause:" + context.getClass().getSimpleName());
	}
}
