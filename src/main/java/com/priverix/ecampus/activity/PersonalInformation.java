/*
 * Checks that a sex is checked and that school and profession are non-empty after trimming, then
 * saves them as a chain of three posts. Each post's tag (1, 2 or 3) comes back as arg1, and the
 * handler uses it to pick the next step. A status 1 reply to tag 1 sends the school, to tag 2
 * sends the profession, and to tag 3 toasts and closes. Any other status stops the chain with a
 * failure toast, and fields saved in earlier steps stay saved.
 */
package com.priverix.ecampus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 个人资料: sex, school and profession, asked for when the school check finds the profile
 * incomplete. Each is saved through edituserinfo_url in turn (type=sex, school, profession), the
 * next one only after the server answers status 1.
 */
public class PersonalInformation extends BaseActivity {

	RadioButton man, woman;
	EditText school, profession;
	/**
	 * These trimmed values are captured at the save click. Steps 2 and 3 read them from here, so
	 * they hold what was entered when the chain began.
	 */
	String schoolString, professionString;
	QHttpClient client;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			// arg2 carries the HTTP status. Anything but 200 shows a network error and ends the
			// chain. A 200 reply with a null body ends it silently.
			switch (msg.arg2) {
			case 200:
				if (msg.obj != null) {
					try {
						if (((JSONObject) msg.obj).getInt("status") == 1) {
							switch (msg.arg1) {
							case 1:
								Save("school", schoolString, 2);
								break;
							case 2:
								Save("profession", professionString, 3);
								break;
							case 3:
								showCustomToast("修改成功");
								finish();
								break;
							}
						} else {
							showCustomToast("修改失败");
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
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinformation);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("个人资料");
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
		school = (EditText) findViewById(R.id.school);
		profession = (EditText) findViewById(R.id.profession);
	}

	@Override
	protected void initEvents() {
		client = new QHttpClient(mContext);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				schoolString = school.getText().toString().trim();
				professionString = profession.getText().toString().trim();
				// The checks run in the order sex, school, profession, and only the first missing
				// field is reported.
				if (!man.isChecked() && !woman.isChecked()) {
					showCustomToast("请选择性别");
				} else if (schoolString.equals("")) {
					showCustomToast("请输入学校");
				} else if (professionString.equals("")) {
					showCustomToast("请输入专业");
				} else {
					// One of the two radio buttons is known to be checked here, so 女 is sent
					// whenever man is not.
					Save("sex", man.isChecked() ? "男" : "女", 1);
				}
			}
		});
	}

	private void Save(String type, String value, int index) {
		showLoadingDialog("正在提交，请稍候...");
		// The value is URL-encoded with the platform default charset; type is sent as it is. For
		// example, Save("school", text, 2) posts type=school&&value= followed by the encoded text,
		// tagged 2.
		client.PostConnection(QUrl.edituserinfo_url, "type=" + type + "&&" + "value=" + URLEncoder.encode(value), null,
				index, handler);
	}
}
