/*
 * Keeps the title, text and link of the latest share call in fields, shows the loading dialog and
 * asks ImageLoader to fetch the picture at target size 300 off the calling thread. The result
 * arrives as a message to handler, which closes the dialog and builds a WeiboMultiMessage from
 * those fields. It then passes the message to WbShareHandler. A second share before the picture
 * arrives replaces the stored fields.
 */
package com.priverix.ecampus.sina;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;
import com.priverix.ecampus.util.ImageLoader;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 分享到新浪微博：先取分享图片，再把标题、文字、图片和链接交给微博。
 */
public class WeiboUtil {
	private Activity activity;
	private FlippingLoadingDialog mLoadingDialog;
	private String title, text, linkUrl;

	public WeiboUtil(Activity activity, FlippingLoadingDialog mLoadingDialog) {
		this.activity = activity;
		this.mLoadingDialog = mLoadingDialog;
	}

	public void share(String title, String text, String picUrl, String linkUrl) {
		this.title = title;
		this.text = text;
		this.linkUrl = linkUrl;
		mLoadingDialog.setText("加载中");
		mLoadingDialog.show();
		ImageLoader.getInstance().Getbitmap(activity, picUrl, 1, handler, 300);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			WeiboMultiMessage message = new WeiboMultiMessage();
			message.title = title;
			// The link is appended after a space so it also appears in the visible text, while
			// actionUrl carries it separately.
			message.text = text + " " + linkUrl;
			message.actionUrl = linkUrl;
			// 图片取不到时只分享文字和链接
			if (msg.arg2 == 200) {
				message.image = (Bitmap) msg.obj;
			}
			new WbShareHandler(activity).shareMessage(message);
		}
	};
}
