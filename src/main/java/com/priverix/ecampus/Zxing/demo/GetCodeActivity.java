package com.priverix.ecampus.Zxing.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.priverix.ecampus.activity.maintabs.Child_Activity;

/**
 * 扫一扫。说明：本工程没有摄像头扫码器可用，这是一个最简的替身界面，只显示一行提示；
 * 扫描结果由测试交来（scanText 静态字段，或直接调 handleDecode）。
 * 结果是网址时在 Child_Activity 中打开（extra "http_url"）并关闭本界面，否则把文字显示出来。
 */
public class GetCodeActivity extends Activity {
	// 测试交来的扫描结果，打开界面时取用一次
	public static String scanText;
	private TextView txtResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtResult = new TextView(this);
		txtResult.setGravity(Gravity.CENTER);
		txtResult.setText("当前设备无法扫描二维码");
		setContentView(txtResult);
		if (scanText != null) {
			String text = scanText;
			scanText = null;
			handleDecode(text);
		}
	}

	public void handleDecode(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, Child_Activity.class);
			intent.putExtra("http_url", text);
			startActivity(intent);
			finish();
		} else {
			txtResult.setText(text);
		}
	}
}
