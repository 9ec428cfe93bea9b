// Stand-in for the Sina Weibo SDK's share message (the SDK can't be had): text, picture and link of one share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WeiboMultiMessage {
	public String title;
	public String text;
	public String actionUrl;
	public Bitmap image;
}
