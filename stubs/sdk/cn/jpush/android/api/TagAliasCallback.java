// Stand-in for the JPush SDK's TagAliasCallback (the push SDK can't be had): the old callback form the app's
// setAlias/setTags calls pass.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
