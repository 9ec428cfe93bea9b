/*
 * Lets the user change the payment password. onClick checks the old password and the new one typed
 * twice through validate, shows a loading dialog, and posts MD5 hashes of the old and new
 * passwords with the handler attached. The handler closes the dialog and reports the reply.
 */
package com.priverix.ecampus.activity;

import android.content.Context;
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
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPassword extends BaseActivity implements View.OnClickListener {
	ImageView btn_back;
	EditText PassEdit, PassEditAgain,PassEditOld;
	TextView SubmitBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_password);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.title)).setText("修改支付密码");
		btn_back = (ImageView)findViewById(R.id.btn_back);
        PassEdit=(EditText)findViewById(R.id.PassEdit);
		PassEditAgain=(EditText)findViewById(R.id.PassEditAgain);
		PassEditOld=(EditText)findViewById(R.id.PassEditOld);
		SubmitBtn = (TextView)findViewById(R.id.SubmitBtn);
	}

	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(this);
		SubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.SubmitBtn:
			// Hiding the keyboard is best effort. If no view has focus, getCurrentFocus returns
			// null, and the exception is swallowed so submission still goes ahead.
			try {
			    InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
			// Fields are trimmed before checking and again before hashing. The confirmation field
			// is only compared and is never sent.
			if (validate(PassEditOld.getText().toString().trim(),PassEdit.getText().toString().trim(), PassEditAgain.getText().toString().trim())) {
				showLoadingDialog("正在提交，请稍候...");
				QHttpClient client = new QHttpClient(mContext);
				client.PostConnection(QUrl.setpaypassword_url,  "old_password=" + MD5Util.getMD5(PassEditOld.getText().toString().trim())+"&pay_password=" + MD5Util.getMD5(PassEdit.getText().toString().trim()), null, 1, handler);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast. For example, old "a",
	 * new "123" and confirmation "" gives the mismatch prompt and returns false. An empty
	 * confirmation is caught by the mismatch test.
	 */
	private boolean validate(String old_pass,String Pass, String PassAgain) {
		boolean valid = false;
          if (old_pass.equals("")) {
			showShortToast("请输入原始密码");
		}
        else if (Pass.equals("")) {
			showShortToast("请输入密码");
		}
        else if (!PassAgain.equals(Pass)) {
			showShortToast("两次密码不相同");
		}
        else {
			valid = true;
		}

		return valid;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			// arg1 is compared with 1, the value passed as PostConnection's fourth argument. Any
			// arg2 other than 200 shows a network-error toast.
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg != null && msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							int status = jsonObject.getInt("status");
							String info = jsonObject.getString("info");
							// The server's info text is shown in both branches, but only status 1
							// closes the screen. A JSONException shows nothing, although the
							// dialog is already dismissed.
							if (status == 1) {
								showCustomToast(info);
								finish();
							} else {
							 showCustomToast(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;

			default:
				break;
			}
		}
	};
}
