/*
 * Screen for editing the user's alias. initEvents fills the box with the stored alias. Save trims
 * the text and, if it is not empty, posts it URL-encoded to the edit-user-info URL through
 * QHttpClient with request tag 1. The handler reads the reply: status 1 stores the alias in
 * BaseApplication.USERALIAS and closes the screen, and any other status shows a failure toast.
 */
package com.priverix.ecampus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class EditAliasActivity extends BaseActivity {

	ImageView btn_back;

	EditText edit_alias;

	Button btn_save;
	String alias;
	QHttpClient client;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on every reply, so the loading dialog never outlives the request.
			dismissLoadingDialog();
			// arg1 matches the tag 1 passed to PostConnection. An arg2 of 200 parses obj, and any
			// other arg2 shows the network-error toast.
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject obj = (JSONObject) msg.obj;

						try {
							int code = obj.getInt("status");
							if (code == 1) {
								showCustomToast("修改成功");
								// alias still holds the text that was sent, so the global is only
								// changed after the server confirms it.
								BaseApplication.USERALIAS = alias;
								finish();
							} else {
								showCustomToast("修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:// 其他
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editalias);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		edit_alias = (EditText) findViewById(R.id.edit_alias);
	}

	@Override
	protected void initEvents() {
		client = new QHttpClient(mContext);
		alias = BaseApplication.USERALIAS;
		edit_alias.setText(alias);
		// Places the cursor after the last character of the prefilled alias.
		edit_alias.setSelection(alias.length());
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alias = edit_alias.getText().toString().trim();
				if (alias.equals("")) {
					showCustomToast("昵称不能为空");
				} else {
					showLoadingDialog("正在提交，请稍候...");
					client.PostConnection(QUrl.edituserinfo_url, "type="
							+ "alias" + "&&" + "value=" + URLEncoder.encode(alias), null,
							1, handler);
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
