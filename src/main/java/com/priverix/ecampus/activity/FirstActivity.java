/*
 * Welcome screen without a layout: on creation it writes three server address entries into the
 * "user" preferences, closes itself and opens Big_Gallery. Its handler can instead store addresses
 * taken from a JSON reply under tag 1 and then make the same hand-off.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priverix.ecampus.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 * @ClassName: FirstActivity 
 *
 */
public class FirstActivity extends BaseActivity {
	
	SharedPreferences userPrefs;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// 保存服务器地址
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							SharedPreferences.Editor editor = userPrefs.edit();
							editor.putString("app_ip", jsonObject.getString("app_ip"));
							editor.putString("res_ip", jsonObject.getString("res_ip"));
							editor.putString("ups_ip", jsonObject.getString("ups_ip"));
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				// This runs after the inner switch, so the gallery opens even when the reply was
				// not 200 or failed to parse and no addresses were saved.
				finish();
				startActivity(new Intent(FirstActivity.this, Big_Gallery.class));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// commit writes synchronously, so the three addresses are stored before the next screen is
		// started.
		userPrefs = getSharedPreferences("user", MODE_PRIVATE);
	       SharedPreferences.Editor editor = userPrefs.edit();
	       editor.putString("app_ip", "http://api.example/app");
	       editor.putString("res_ip", "http://api.example/app");
	       editor.putString("ups_ip", "http://api.example/app");
	       editor.commit();
	       
		// Finishing before starting the gallery removes this screen from the back stack, so Back
		// from the gallery does not return here.
		finish();
	    startActivity(new Intent(FirstActivity.this, Big_Gallery.class));
	} 

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
