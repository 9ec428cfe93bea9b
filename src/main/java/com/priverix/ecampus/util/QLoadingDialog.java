package com.priverix.ecampus.util;

import android.content.Context;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;

public class QLoadingDialog {
	FlippingLoadingDialog myProgressDialog;
	Context context;

	public QLoadingDialog(Context context) {
		this.context = context;
		myProgressDialog = new FlippingLoadingDialog(context, "正在加载中……");
	}

	public void showLoadingDialog() {
		myProgressDialog.show();
	}

	public void showLoadingDialog(String text) {
		myProgressDialog.setText(text);
		myProgressDialog.show();
	}

	public void hideloadingDialog() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

}
