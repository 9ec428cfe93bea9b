/*
 * Shows the app name and "v" plus the installed version name, with a back button that finishes the
 * screen.
 */
package com.priverix.ecampus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("关于我们");
		((TextView) findViewById(R.id.textView1)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.textView2)).setText("v" + getAppVersionName(mContext));
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
