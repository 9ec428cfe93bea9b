/*
 * A title-less loading dialog whose icon spins only while the dialog is shown; its text can be
 * changed after construction through setText.
 */
package com.priverix.ecampus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.view.HandyTextView;

/**
 * 加载对话框：转动的图标和一行文字。
 */
public class FlippingLoadingDialog extends Dialog {

	private ImageView mIcon;
	private HandyTextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_flipping_loading_diloag);
		mIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
		mText = (HandyTextView) findViewById(R.id.loadingdialog_htv_text);
		setText(text);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	@Override
	public void show() {
		super.show();
		// Rotates the icon a full turn around its own centre every second and repeats until
		// dismissal; each show starts a new animation.
		RotateAnimation flip = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		flip.setDuration(1000);
		flip.setRepeatCount(Animation.INFINITE);
		mIcon.startAnimation(flip);
	}

	@Override
	public void dismiss() {
		// The animation is cleared before dismissing, so a hidden dialog does not keep running it.
		mIcon.clearAnimation();
		super.dismiss();
	}
}
