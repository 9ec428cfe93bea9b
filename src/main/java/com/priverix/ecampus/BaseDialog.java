/*
 * Two-button dialog built on a fixed layout with no window title. getDialog fills the title, the
 * message and both buttons. Each button forwards its click to a DialogInterface listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing here dismisses the dialog, so that is left to the
 * listener.
 */
package com.priverix.ecampus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通用对话框：标题、内容和两个按钮，按钮的监听器自己负责关闭对话框。
 */
public class BaseDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;
	private Button mButton1;
	private Button mButton2;

	public BaseDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, which is why it runs straight
		// after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog_generic);
		mTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener listener1, String button2Text, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.mTitle.setText(title);
		dialog.setMessage(message);
		dialog.setButton1(button1Text, listener1);
		dialog.setButton2(button2Text, listener2);
		return dialog;
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setButton1(String text, DialogInterface.OnClickListener listener) {
		setButton(mButton1, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setButton2(String text, DialogInterface.OnClickListener listener) {
		setButton(mButton2, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * A null text hides the button with GONE, so passing null for button2Text gives a one-button
	 * dialog. A null listener leaves the button visible, but clicking it does nothing.
	 */
	private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The dialog and the which constant are passed, so one listener can tell the
					// two buttons apart.
					listener.onClick(BaseDialog.this, which);
				}
			}
		});
	}
}
