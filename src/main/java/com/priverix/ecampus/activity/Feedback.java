/*
 * Collects a contact and a feedback text, posts them to the feedback service and shows the
 * server's answer in a dialog. The submit click hides the keyboard, checks that both fields are
 * filled and sends them form-encoded. handler reads status and info from a 200 reply and passes
 * them to getDialog, whose button closes the screen only when status is 1.
 */
package com.priverix.ecampus.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class Feedback extends BaseActivity {
	private ImageView btn_back;
	private TextView btn_feedback;
	private EditText ed_WriteFeedContact, ed_WriteFeedBack;
	/**
	 * One client, reused for every submit.
	 */
	private QHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		httpClient = new QHttpClient(this);
		((TextView) findViewById(R.id.title)).setText("意见反馈");

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_feedback = (TextView) findViewById(R.id.btn_feedback);
		ed_WriteFeedContact = (EditText) findViewById(R.id.ed_WriteFeedContact);
		ed_WriteFeedBack = (EditText) findViewById(R.id.ed_WriteFeedBack);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
		// 提交意见反馈
		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Wrapped in try because getCurrentFocus can return null when no view has
					// focus; the submit goes on either way.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}
				// 如果联系方式为空
				if (ed_WriteFeedContact.getText().toString().equals("")) {
					showCustomToast("联系方式不能为空");
				} else if (ed_WriteFeedBack.getText().toString().equals("")) {
					showCustomToast("反馈意见不能为空");
				} else {
					// Both fields are URL-encoded, so characters such as & or = in the user's text
					// cannot split the form body.
					httpClient.PostConnection(QUrl.feedback_url,
							"feedback_address="
									+ URLEncoder.encode(ed_WriteFeedContact.getText().toString())
									+ "&feedback_content="
									+ URLEncoder.encode(ed_WriteFeedBack.getText().toString()),
							null, 0, handler);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Only the status in arg2 is checked, not the request tag; a 200 reply with no
				// body shows nothing.
				switch (msg.arg2) {
				case 200: {
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						int status = jsonObject.getInt("status");
						String info = jsonObject.getString("info");
						getDialog(status, info);
					}
					break;
				}
				default: {
					showCustomToast("网络连接异常，请稍候再试");
				}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void initEvents() {
	}

	private void getDialog(int status, String info) {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.charge_success_dialog);
		// Closing the dialog by touching outside only dismisses it and never finishes the
		// activity, even after a success.
		dialog.setCanceledOnTouchOutside(true);
		TextView txt_concent = (TextView) dialog.findViewById(R.id.txt_concent);
		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		txt_title.setText("意见反馈");
		txt_concent.setText(info);
		dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}
				dialog.dismiss();
				// Any status other than 1 leaves the form open with its text, so the user can edit
				// and send again.
				if (status == 1) {
					Feedback.this.finish();
				}
			}
		});
		dialog.show();
	}
}
