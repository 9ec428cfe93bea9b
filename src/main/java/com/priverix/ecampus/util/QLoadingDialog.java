/*
 * Wraps one FlippingLoadingDialog created with a default loading text; the text overload calls
 * setText before showing, and hideloadingDialog dismisses that same instance.
 */
package com.priverix.ecampus.util;

import android.content.Context;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;

public class QLoadingDialog {
	FlippingLoadingDialog mLoadingDialog;
	Context context;

	public QLoadingDialog(Context context) {
		this.context = context;
		mLoadingDialog = new FlippingLoadingDialog(context, "正在加载中……");
	}

	public void showLoadingDialog() {
		mLoadingDialog.show();
	}

	public void showLoadingDialog(String text) {
		mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	public void hideloadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

}
