// Stand-in for the Sina Weibo SDK's WeiboAuthListener (the SDK can't be had): the answers of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();
}
