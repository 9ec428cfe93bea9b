// Stand-in for the JPush SDK's JPushInterface (the push SDK can't be had). There is no push server: each call is
// only recorded in calls ("init", "setAlias:<alias>", "setTags:<tags>") so a test can check it; no callback fires.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JPushInterface {

	public static final List<String> calls = new ArrayList<String>();

	public static void init(Context context) {
		calls.add("init");
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		calls.add("setAlias:" + alias);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		calls.add("setTags:" + tags);
	}
}
