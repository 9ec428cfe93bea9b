/*
 * Signs a user in by password or through QQ, Weibo or WeChat authorization, then writes the
 * returned account fields into static BaseApplication fields and the "user" preferences and
 * finishes with result code 2 and a "State" extra of true. Every network reply goes to one
 * Handler. The request id passed to QHttpClient comes back in arg1 and picks the branch: 0 for
 * password login, 1 for third-party authorization and 2 for the WeChat code-for-token exchange.
 * The User and rember fields and the two check boxes are shared by all these paths, and the boxes'
 * states are saved on each successful login.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Session;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.sina.WeiboLoginActivity;
import com.priverix.ecampus.tencent.TencentUtil;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.wxapi.WXpay;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends WeiboLoginActivity implements View.OnClickListener {
	private TextView tvVeris;
	private CheckBox checkBox, autoBox;
	private EditText UserEdit, PassEdit;
	/**
	 * Username of the current attempt; loaded from preferences at start, replaced by the trimmed
	 * field text on password login, and saved under "usename" on success.
	 */
	String User;
	/**
	 * True while the form shows a remembered login; makes submit reuse the stored token instead of
	 * posting a password.
	 */
	boolean rember;
	private ImageView Find_PassWord;
	private View btnSubmit;
	/**
	 * Request code for both the registration and find-password screens; it shares the value 1 with
	 * OK, but the two are matched in separate switches.
	 */
	final int Registration = 1;
	/**
	 * Request code for the account-binding page opened by Binding.
	 */
	final int web = 2;
	final int OK = 1;
	private ImageView btnQQ, btnWX, btnWB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
		processExtraData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData(intent);
	}

	private void processExtraData(Intent intent) {
		if (intent != null && intent.getStringExtra("code") != null) {
			showLoadingDialog("正在同步信息,请稍候...");
			QHttpClient.get(mContext)
					.GetConnection(QUrl.weixin_access_token + "?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + intent.getStringExtra("code") + "&grant_type=authorization_code", null, 2, handler);
		}
	}

	/**
	 * Branches on arg1, the request id, then on arg2; only 200 with a non-null JSONObject is
	 * processed, and any other arg2 shows the network error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
				case 0:// 登陆
					switch (msg.arg2) {
						case 200:
							if (msg.obj != null) {
								JSONObject jsonObject = (JSONObject) msg.obj;
								try {
									// Status "1" is success; any other status shows the server's
									// "info" text and leaves the form as it was.
									if (jsonObject.getString("status").equals("1")) {
										mApplication.SetUSERNAME(User);
										mApplication.loginState = true;
										// The alias result is ignored, because tagAliasCallback
										// has an empty body.
										JPushInterface.setAlias(getApplicationContext(), BaseApplication.USERNAME, tagAliasCallback);

										BaseApplication.TOKEN = jsonObject.getString("token");
										BaseApplication.USERALIAS = jsonObject.getString("alias");
										BaseApplication.HEADIMG = jsonObject.getString("avatar");
										SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
										SharedPreferences.Editor editor = userPrefs.edit();
										editor.putString("usename", User);
										editor.putString("alias", BaseApplication.USERALIAS);
										editor.putString("avatar", BaseApplication.HEADIMG);
										editor.putString("token", BaseApplication.TOKEN);
										// Saving both box states here lets initEvents restore them
										// the next time the screen opens.
										if (checkBox.isChecked()) {
											editor.putBoolean("rember", true);
										} else {
											editor.putBoolean("rember", false);
										}
										if (autoBox.isChecked()) {
											editor.putBoolean("auto", true);
										} else {
											editor.putBoolean("auto", false);
										}
										// commit writes synchronously, so the saved values are on
										// disk before finish closes the screen.
										editor.commit();
										Intent intent = new Intent();
										intent.putExtra("State", true);
										// The caller reads result code 2 with State true as a
										// successful login.
										setResult(2, intent);
										finish();
									} else {
										showCustomToast(jsonObject.getString("info"));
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
				case 1:// 授权转台
					switch (msg.arg2) {
						case 200:
							if (msg.obj != null) {
								JSONObject jsonObject = (JSONObject) msg.obj;
								try {
									if (jsonObject.getString("status").equals("1")) {
										// "0" means the third-party account is already linked, so
										// it is handled like a password success; any other value
										// opens the binding page.
										if (jsonObject.getString("is_first_login").equals("0")) {
											mApplication.SetUSERNAME(User);
											mApplication.loginState = true;
											JPushInterface.setAlias(getApplicationContext(), BaseApplication.USERNAME, tagAliasCallback);

											BaseApplication.TOKEN = jsonObject.getString("token");
											BaseApplication.USERALIAS = jsonObject.getString("alias");
											BaseApplication.HEADIMG = jsonObject.getString("avatar");
											SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
											SharedPreferences.Editor editor = userPrefs.edit();
											editor.putString("usename", User);
											editor.putString("alias", BaseApplication.USERALIAS);
											editor.putString("avatar", BaseApplication.HEADIMG);
											editor.putString("token", BaseApplication.TOKEN);
											if (checkBox.isChecked()) {
												editor.putBoolean("rember", true);
											} else {
												editor.putBoolean("rember", false);
											}
											if (autoBox.isChecked()) {
												editor.putBoolean("auto", true);
											} else {
												editor.putBoolean("auto", false);
											}
											editor.commit();
											Intent intent = new Intent();
											intent.putExtra("State", true);
											setResult(2, intent);
											finish();
										} else {
											String shouquan_url = jsonObject.getString("shouquan_url");
											Binding(shouquan_url);
										}
									} else {
										showCustomToast(jsonObject.getString("info"));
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
				case 2:// 微信登陆
					switch (msg.arg2) {
						case 200:
							if (msg.obj != null) {
								try {
									JSONObject jsonObject = (JSONObject) msg.obj;
									// WeiXinLogin throws JSONException when openid or access_token
									// is missing, which the catch below only prints.
									WeiXinLogin(jsonObject);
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
					showCustomToast("网络连接异常，请稍候再试");
					break;
			}
		}

	};
	/**
	 * Passed to every setAlias call; it does nothing with the reported code, alias or tags.
	 */
	TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};

	@Override
	protected void initViews() {
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		autoBox = (CheckBox) findViewById(R.id.AutoLogin);
		tvVeris = (TextView) findViewById(R.id.tvVeris);
		UserEdit = (EditText) findViewById(R.id.UserEdit);
		PassEdit = (EditText) findViewById(R.id.PassEdit);
		btnSubmit = findViewById(R.id.btnSubmit);
		Find_PassWord = (ImageView) findViewById(R.id.Find_PassWord);
		btnQQ = (ImageView) findViewById(R.id.btnQQ);
		btnWX = (ImageView) findViewById(R.id.btnWX);
		btnWB = (ImageView) findViewById(R.id.btnWB);
		ImageView tou = (ImageView) findViewById(R.id.tou);
		tou.setImageResource(Theme.tou);
	}

	@Override
	protected void initEvents() {
		btnSubmit.setOnClickListener(this);
		tvVeris.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnWB.setOnClickListener(this);
		btnWX.setOnClickListener(this);
		Find_PassWord.setOnClickListener(this);
		// Restores the last session; the "usename", "rember" and "auto" keys must match the ones
		// written on successful login.
		SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
		User = userPrefs.getString("usename", "");
		rember = userPrefs.getBoolean("rember", false);
		UserEdit.setText(User);
		if (rember) {
			checkBox.setChecked(true);
			// Placeholder mask only; no password is stored, and submit then logs in with the saved
			// token.
			PassEdit.setText("********");
		}
		if (userPrefs.getBoolean("auto", false)) {
			autoBox.setChecked(true);
		}
		UserEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing rember before setText stops the second call that setText triggers from
				// clearing again. Editing the username therefore drops the remembered login and
				// its mask.
				if (rember) {
					rember = false;
					PassEdit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		PassEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (rember) {
					rember = false;
					PassEdit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Auto-login needs a remembered login, so checking it forces the remember box on and locks
		// it until auto is unchecked.
		autoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBox.setChecked(true);
					checkBox.setClickable(false);
				} else {
					checkBox.setClickable(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvVeris:
				// Registration and find-password share one request code, so an OK result from
				// either refills the username from preferences.
				startActivityForResult(new Intent(mContext, RegistrationActivity.class), Registration);
				break;
			case R.id.Find_PassWord:
				startActivityForResult(new Intent(mContext, FindPassWordActivity.class), Registration);
				break;
			case R.id.btnSubmit:
				login(rember);
				break;
			case R.id.btnQQ:
				showLoadingDialog("连接中,请稍候...");
				// The loading dialog is closed on error or cancel; on success QQLogin shows its
				// own dialog and posts the QQ credentials.
				TencentUtil.getInstance(mContext).onClickLogin(this, new IUiListener() {
					@Override
					public void onError(UiError e) {
						dismissLoadingDialog();
						showCustomToast(e.errorDetail);
					}

					@Override
					public void onComplete(Object response) {
						QQLogin();
					}

					@Override
					public void onCancel() {
						dismissLoadingDialog();
					}
				});
				break;
			case R.id.btnWX:
				// The WeChat authorization code returns later as a "code" intent extra, which
				// processExtraData picks up.
				new WXpay(this, mLoadingDialog).login();
				break;
			case R.id.btnWB:
				WbLogin();
				break;
		}
	}

	/**
	 * 验证并登陆
	 */
	private void login(boolean rember) {
		// Remembered path: no request is sent. Account fields come from preferences, and the
		// current box states are saved again before finishing.
		if (rember) {
			SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
			mApplication.loginState = true;
			BaseApplication.USERNAME = userPrefs.getString("usename", "");
			BaseApplication.TOKEN = userPrefs.getString("token", "");
			BaseApplication.USERALIAS = userPrefs.getString("alias", "");
			BaseApplication.HEADIMG = userPrefs.getString("avatar", "");
			JPushInterface.setAlias(getApplicationContext(), BaseApplication.USERNAME, tagAliasCallback);
			SharedPreferences.Editor editor = userPrefs.edit();
			if (checkBox.isChecked()) {
				editor.putBoolean("rember", true);
			} else {
				editor.putBoolean("rember", false);
			}
			if (autoBox.isChecked()) {
				editor.putBoolean("auto", true);
			} else {
				editor.putBoolean("auto", false);
			}

			editor.commit();
			Intent intent = new Intent();
			intent.putExtra("State", true);
			setResult(2, intent);
			finish();
		} else {
			User = UserEdit.getText().toString().trim();
			String Pass = PassEdit.getText().toString().trim();
			if (validate(User, Pass)) {
				// The MD5 hex of the trimmed password is sent, not the plain text; the username is
				// URL-encoded because it goes into a form-style body.
				Pass = MD5Util.getMD5(Pass);
				showLoadingDialog("正在登录,请稍候...");
				String paramStr = "imei=" + Session.get(mContext).getImei() + "&username=" + URLEncoder.encode(User) + "&password=" + Pass;
				// Request id 0 routes the reply to the password branch of the handler.
				QHttpClient.get(mContext).PostConnection(QUrl.Login_url, paramStr, null, 0, handler);
			}
		}
	}

	/**
	 * 验证用户名和密码
	 */
	private boolean validate(String User, String Pass) {
		// Checks run in order, so when both fields are empty only the username prompt shows. For
		// example, User "" and Pass "" returns false after one toast, and "amy" with "x" returns
		// true.
		boolean valid = false;
		if (User.equals("")) {
			showShortToast("请输入用户名");
		} else if (Pass.equals("")) {
			showShortToast("请输入密码");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case Registration:
				switch (resultCode) {
					case OK:
						// Takes the username from preferences rather than from an intent extra;
						// rember is reset so the next submit posts a real password.
						User = getSharedPreferences("user", MODE_PRIVATE).getString("usename", "");
						rember = false;
						UserEdit.setText(User);
						PassEdit.setText("");
						break;

				}
				break;
			case web:
				switch (resultCode) {
					case OK:
						Message msg = new Message();
						try {
							// The binding page returns the login JSON as a string. Wrapping it as
							// arg1 0 and arg2 200 sends it through the same success path as
							// password login.
							msg.obj = new JSONObject(data.getStringExtra("bangding"));
							msg.arg1 = 0;
							msg.arg2 = 200;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
				}
				break;
		}
	}

	/**
	 * 微博
	 */
	@Override
	public void onWbComplete(Oauth2AccessToken oauth2AccessToken) {
		// Called from the WeiboLoginActivity base class once Weibo authorization yields a token.
		WeiBoLogin(oauth2AccessToken);
	}

	private void WeiBoLogin(Oauth2AccessToken oauth2AccessToken) {
		showLoadingDialog("正在登录,请稍候...");
		// Weibo posts type=1 with its uid as openid; the reply goes to handler branch 1.
		String paramStr = "imei=" + Session.get(mContext).getImei() + "&type=1&openid=" + URLEncoder.encode(oauth2AccessToken.getUid()) + "&access_token=" + URLEncoder.encode(oauth2AccessToken.getToken());
		QHttpClient.get(mContext).PostConnection(QUrl.getShouquanInfo, paramStr, null, 1, handler);

	}

	private void WeiXinLogin(JSONObject jsonObject) throws JSONException {
		String openid = jsonObject.getString("openid");
		String access_token = jsonObject.getString("access_token");
		// WeChat posts type=2 with the openid and access token from the exchange reply, and reuses
		// branch 1 for the server's answer.
		String paramStr = "imei=" + Session.get(mContext).getImei() + "&type=2&openid=" + URLEncoder.encode(openid) + "&access_token=" + URLEncoder.encode(access_token);
		showLoadingDialog("正在登录,请稍候...");
		QHttpClient.get(mContext).PostConnection(QUrl.getShouquanInfo, paramStr, null, 1, handler);
	}

	// QQ 授权时
	private void QQLogin() {
		showLoadingDialog("正在登录,请稍候...");
		// QQ also posts type=1, reading the openid and token from the shared TencentUtil instance
		// that the login callback has just filled.
		String paramStr = "imei=" + Session.get(mContext).getImei() + "&type=1&openid=" + URLEncoder.encode(TencentUtil.getInstance(mContext).mTencent.getOpenId()) + "&access_token=" + URLEncoder.encode(TencentUtil.getInstance(mContext).mTencent.getAccessToken());
		QHttpClient.get(mContext).PostConnection(QUrl.getShouquanInfo, paramStr, null, 1, handler);
	}

	// 登陆到绑定页面
	private void Binding(String url) {
		// The page's result comes back to onActivityResult under request code web, carrying the
		// login JSON as "bangding".
		Intent intent = new Intent(mContext, Child_Activity.class);
		intent.putExtra("http_url", url);
		startActivityForResult(intent, web);
	}
}
