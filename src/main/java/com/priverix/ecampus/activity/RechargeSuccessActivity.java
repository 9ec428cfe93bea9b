/*
 * Fills its labels straight from the intent extras title, info, sum, totalnum and time. The last
 * three get the prefixes 金额, 总计 and 时间. The back button finishes the screen.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;

/**
 * Shows a redeemed gift code: the server's title, message, amount, total and time, as passed by
 * Child_Activity.
 */
public class RechargeSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// getStringExtra returns null for a missing extra. A prefixed label then shows its prefix
		// followed by "null", while a null title or info shows as empty text.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.info)).setText(intent.getStringExtra("info"));
		((TextView) findViewById(R.id.sum)).setText("金额：" + intent.getStringExtra("sum"));
		((TextView) findViewById(R.id.totalnum)).setText("总计：" + intent.getStringExtra("totalnum"));
		((TextView) findViewById(R.id.time)).setText("时间：" + intent.getStringExtra("time"));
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
