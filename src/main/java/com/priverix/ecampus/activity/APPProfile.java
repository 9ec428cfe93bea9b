/*
 * Shows one app's name, description and logo taken from the launching intent, and lets the user
 * add or remove that app. The button posts an addapp or delapp request with the app id, tagged 0
 * or 1. The handler reads the tag from arg1 and the HTTP status from arg2. On status 200 it
 * returns result code 1 to the caller and closes; on any other status it shows a failure toast and
 * restores the button.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

public class APPProfile extends BaseActivity implements View.OnClickListener {
	TextView content,btn_add,title;
	ImageView btn_back,app_logo;
	String name,description,imgurl;
	int id,state;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				switch (msg.arg2) {
				case 200:
					// 同意添加
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
					break;
				default:
					showCustomToast("添加失败");
					break;
				}
				break;
			case 1:
				switch (msg.arg2) {
				case 200:
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
					break;
				default:
					showCustomToast("取消失败");
					break;
				}
				break;
			}
			// Runs after every response, success included, and rebuilds the label from state,
			// which this class never changes after onCreate.
			if (state ==1) {
				btn_add.setText("取消应用");
			}else {
				btn_add.setText("添加应用");
			}
			btn_add.setClickable(true);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_profile);
		title = (TextView)findViewById(R.id.title);
		content = (TextView)findViewById(R.id.content);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		app_logo = (ImageView)findViewById(R.id.app_logo);
		btn_add = (TextView)findViewById(R.id.btn_add);
		// A missing "state" extra gives 0, which is treated as "not added", so the button later
		// sends addapp.
		id = getIntent().getIntExtra("id", 0);
		state = getIntent().getIntExtra("state", 0);
		name =  getIntent().getStringExtra("name");
		imgurl =  getIntent().getStringExtra("url");
		description =  getIntent().getStringExtra("description");
		title.setText(name);
		content.setText(description);
		ImageLoader.getInstance().DisplayImage(imgurl, app_logo, false, 400);
		// Only the "added" label is set here; otherwise the button keeps the text from its layout.
		if (state ==1) {
			btn_add.setText("取消应用");
		}
		btn_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			// Disabling the button keeps a second tap from sending a duplicate request; the
			// handler enables it again once a response arrives.
			btn_add.setClickable(false);
			btn_add.setText("操作中");
			if (state ==1) {
				QHttpClient qHttpClient = new QHttpClient(this);
				// Tag 1 sends the response to the handler's cancel branch, and tag 0 below sends
				// it to the add branch.
				qHttpClient.PostConnection(QUrl.module_url, "type=delapp&&app_id="+id, null, 1, handler);
			}else {
				QHttpClient qHttpClient = new QHttpClient(this);
				qHttpClient.PostConnection(QUrl.module_url, "type=addapp&&app_id="+id, null, 0, handler);
			}
			break;
		}
	}
	/**
	 * Left empty because onCreate binds the views and listeners itself.
	 */
	@Override
	protected void initViews() {
		
	}
	@Override
	protected void initEvents() {
		
	}

}
