// Stand-in for the Sina Weibo SDK's WbShareHandler (the SDK and the Weibo app can't be had). Nothing is posted:
// each message handed to shareMessage is kept in shared so a test can check it; no answer comes back.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {

	public static final List<WeiboMultiMessage> shared = new ArrayList<WeiboMultiMessage>();

	public WbShareHandler(Activity activity) {
	}

	public void shareMessage(WeiboMultiMessage message) {
		shared.add(message);
	}
}
