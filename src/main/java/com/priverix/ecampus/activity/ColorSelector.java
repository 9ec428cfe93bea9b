/*
 * Offers seven theme buttons and reports the chosen one to the calling activity as a result code.
 * Theme n returns 100 plus n, from 101 to 107, and closes. The back button closes without setting
 * a result, so the caller gets RESULT_CANCELED.
 */
package com.priverix.ecampus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;

public class ColorSelector extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_selector);

		((TextView) findViewById(R.id.title)).setText("主题选择");

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

		// The activity itself handles every click and tells the buttons apart by view id in
		// onClick.
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_theme_1).setOnClickListener(this);
		findViewById(R.id.btn_theme_2).setOnClickListener(this);
		findViewById(R.id.btn_theme_3).setOnClickListener(this);
		findViewById(R.id.btn_theme_4).setOnClickListener(this);
		findViewById(R.id.btn_theme_5).setOnClickListener(this);
		findViewById(R.id.btn_theme_6).setOnClickListener(this);
		findViewById(R.id.btn_theme_7).setOnClickListener(this);

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_theme_1:
			setResult(101);
			finish();
			break;

		case R.id.btn_theme_2:
			setResult(102);
			finish();
			break;

		case R.id.btn_theme_3:
			setResult(103);
			finish();
			break;
		case R.id.btn_theme_4:
			setResult(104);
			finish();
			break;

		case R.id.btn_theme_5:
			setResult(105);
			finish();
			break;
		case R.id.btn_theme_6:
			setResult(106);
			finish();
			break;
		case R.id.btn_theme_7:
			setResult(107);
			finish();
			break;
		default:
			break;
		}
	}

}
