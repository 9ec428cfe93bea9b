/*
 * Walks a user through a three-step password reset on one screen: send the account number (step
 * 1), enter the SMS code (step 2), then set a new password (step 3). Each step posts to
 * QUrl.findpassword with a step number, and the handler advances the visible panel only when the
 * JSON reply has status 1. The account entered in step one is kept in User and reused by the later
 * requests. A resend button repeats step one and locks itself for 60 seconds through
 * startCountdown.
 */
package com.priverix.ecampus.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 找回密码页面
 * @ClassName: FindPassWordActivity 
 *
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener{
	
	EditText NumberEdit,SubmitEdit,PassEdit,PassEditAgain;
	Button NumberBtn,SubmitBtn,RegBtn,timebtn;
	LinearLayout firststep,secondstep,thirdstep;
	
	private TextView title1, title2, title3, time;
	/**
	 * 返回img
	 */
	private ImageView btn_back;
	
	/**
	 * Shared by steps one and two and by the resend button; the tag passed to PostConnection (1 to
	 * 4) is what handler later switches on in msg.arg1.
	 */
	QHttpClient client;
	/**
	 * 用户名
	 */
	String User;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		
	       client = new QHttpClient(mContext);
	       initViews();
	       initEvents();
	}

	@Override
	protected void initViews() {
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);
		NumberEdit = (EditText) findViewById(R.id.NumberEdit);
		SubmitEdit = (EditText) findViewById(R.id.SubmitEdit);
		PassEdit = (EditText) findViewById(R.id.PassEdit);
		PassEditAgain = (EditText) findViewById(R.id.PassEditAgain);
		NumberBtn = (Button) findViewById(R.id.NumberBtn);
		SubmitBtn = (Button) findViewById(R.id.SubmitBtn);
		RegBtn = (Button) findViewById(R.id.RegBtn);
		firststep = (LinearLayout) findViewById(R.id.firststep);
		secondstep = (LinearLayout) findViewById(R.id.secondstep);
		thirdstep = (LinearLayout) findViewById(R.id.thirdstep);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		time = (TextView) findViewById(R.id.time);
		timebtn = (Button) findViewById(R.id.timebtn);
	}

	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(this);
		NumberBtn.setOnClickListener(this);
		SubmitBtn.setOnClickListener(this);
		RegBtn.setOnClickListener(this);
		timebtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.NumberBtn:
			// 找回密码第一步
			User = NumberEdit.getText().toString().trim();
			// User is only replaced here or by the resend button, so steps two and three send
			// whichever account was last submitted, even if the field was edited afterwards.
			if(User.equals("")){
				showShortToast("请输入账号");
			}else{
				showLoadingDialog("请稍候...");
				// Tag 1: a reply with status 1 makes handler show the code-entry panel, which also
				// starts the resend countdown.
				client.PostConnection(QUrl.findpassword, "phone_num="+URLEncoder.encode(User)+"&step=1", null, 1, handler);
			}
			break;
		case R.id.SubmitBtn:
			// 找回密码第二步
			
			String code = SubmitEdit.getText().toString().trim();
			
			if(code.equals("")){
				showShortToast("请输入验证码");
			}else{
				// The account is recorded in the application object before the code has been
				// checked by the server.
				mApplication.SetUSERNAME(User);
				showLoadingDialog("请稍候...");
				client.PostConnection(QUrl.findpassword, "phone_num="+URLEncoder.encode(User)+"&step=2&code="+code, null, 2, handler);
			}
			break;
		// Resend repeats the step-one request under tag 4, so handler only shows the server's
		// message and stays on the current panel; the countdown starts at once, without waiting
		// for the reply.
		case R.id.timebtn:
			User = NumberEdit.getText().toString().trim();
			if(User.equals("")){
				showShortToast("请输入账号");
			}else{
				client.PostConnection(QUrl.findpassword, "phone_num="+URLEncoder.encode(User)+"&step=1", null, 4, handler);
				startCountdown(timebtn, time);
			}
			break;
		case R.id.RegBtn:
			resetPassword();
			break;
		default:
			break;
		}
	}
	
	// 输入验证码
	private void setSecondStep() {
		// Because the countdown starts as the panel appears, the resend button is locked for the
		// first 60 seconds of step two.
		startCountdown(timebtn, time);
		firststep.setVisibility(View.GONE);
		secondstep.setVisibility(View.VISIBLE);
		thirdstep.setVisibility(View.GONE);
		title1.setBackgroundResource(R.drawable.huiquan);
		title2.setBackgroundResource(R.drawable.hongquan);
		title3.setBackgroundResource(R.drawable.huiquan);
	}
	
	private void setThirdStep() {
		firststep.setVisibility(View.GONE);
		secondstep.setVisibility(View.GONE);
		thirdstep.setVisibility(View.VISIBLE);
		title1.setBackgroundResource(R.drawable.huiquan);
		title2.setBackgroundResource(R.drawable.huiquan);
		title3.setBackgroundResource(R.drawable.hongquan);
	}
	
	private void resetPassword() {
		String Pass = PassEdit.getText().toString().trim();
		String PassAgain = PassEditAgain.getText().toString().trim();
		// On failure validate has already shown its toast, so no request is sent.
		if (validate(Pass,PassAgain)) {
			QHttpClient client = new QHttpClient(mContext);
			mApplication.SetUSERNAME(User);
			showLoadingDialog("请稍候...");
			// Only the password is hashed with MD5 before sending; the account name is
			// URL-encoded.
			String paramStr = "phone_num="+URLEncoder.encode(User)+"&password="+MD5Util.getMD5(Pass)+"&step=3";
			client.PostConnection(QUrl.findpassword, paramStr, null, 3, handler); 
		}
	}
	
	/**
	 * The empty check runs first, so two empty fields report a missing password rather than a
	 * mismatch; both inputs arrive trimmed, so "abc " and "abc" count as equal.
	 */
	private boolean validate(String Pass,String PassAgain) {
		boolean flag = false;
		if (Pass.equals("")) {
			showShortToast("请输入密码");
		} else if (!PassAgain.equals(Pass)) {
			showShortToast("两次密码不相同");
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void startCountdown(final Button button, final TextView textView) {    
	       // Runs for 60000 ms with a tick every 1000 ms; each tick keeps the button grey and
	       // unclickable and shows the whole seconds left, for example 42500 ms gives "42秒后重获验证码",
	       // and onFinish restores the colour and clickability and clears the label.
	       new CountDownTimer(60000, 1000)    
	       {    
	           @Override    
	           public void onTick(long millisUntilFinished)    
	           {      
	                button.setBackgroundColor(Color.parseColor("#9b9b9b"));   
	                button.setClickable(false);  
	                textView.setText(millisUntilFinished/1000+"秒后重获验证码");                                                
	           }   
	           @Override    
	           public void onFinish()    
	           {    
	                button.setBackgroundColor(Color.parseColor("#ff7f66"));   
	                button.setClickable(true);  
	                textView.setText("");    
	           }    
	  
	       }.start();    
	   } 
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Called for every reply, including tag 4, which never opened a dialog.
			dismissLoadingDialog();
			switch (msg.arg1) {
			case 1:
				// 發送手机号
				switch (msg.arg2) {
				// Any arg2 other than 200 is reported as a network error; on 200 a missing "info"
				// or "status" key throws JSONException, which is only logged, so the page stays on
				// its step.
				case 200:
					// success
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							String info = jsonObject.getString("info");
							int status = jsonObject.getInt("status");
							showCustomToast(info);
							if(status == 1){
								setSecondStep();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					// error
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;
			case 2:
				// 發送验证码
				switch (msg.arg2) {
				case 200:
					// success
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							String info = jsonObject.getString("info");
							int status = jsonObject.getInt("status");
							showCustomToast(info);
							if(status == 1){
								setThirdStep();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					// error
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;
			case 3:
				// 重置密碼
				switch (msg.arg2) {
				case 200:
					// success
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							String info = jsonObject.getString("info");
							int status = jsonObject.getInt("status");
							showCustomToast(info);
							if(status == 1){
								// On success the account is saved under the key "usename" in the
								// "user" preferences and result code 1 is returned to the caller
								// before the screen closes.
								SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
								SharedPreferences.Editor editor = userPrefs.edit();
								editor.putString("usename", User);
								editor.commit();
								setResult(1);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					// error
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;
			case 4:
				// 發送手机号
				switch (msg.arg2) {
				case 200:
					// success
					if (msg.obj != null) {
						JSONObject obj = (JSONObject) msg.obj;
						try {
							String info = obj.getString("info");
							showCustomToast(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					// error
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
