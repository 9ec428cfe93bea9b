/*
 * Robolectric tests that drive the account screens end to end against a running server. They cover
 * password, QQ, Weibo and WeChat sign-in, phone and e-mail registration, password reset and
 * change, the me tab, profile and avatar edits, the school check, settings, update checks and
 * feedback. Each test starts with Phone.fresh(), creates its own uniquely named account, taps real
 * views, and checks both the screen and the server through call. Waits go through idle. The After
 * method returns the SDK test state, the JPush call log and the server's update settings to a
 * fixed baseline.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.activity.AboutUs;
import com.priverix.ecampus.activity.ColorSelector;
import com.priverix.ecampus.activity.Feedback;
import com.priverix.ecampus.activity.FindPassWordActivity;
import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.PersonalInformation;
import com.priverix.ecampus.activity.RegistrationActivity;
import com.priverix.ecampus.activity.Reviews;
import com.priverix.ecampus.activity.SetPayPassword;
import com.priverix.ecampus.activity.SetpasswordActivity;
import com.priverix.ecampus.activity.ShezhiActivity;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.adapter.Fragment_4_adapter;
import com.priverix.ecampus.payment.paymentconfirmation_admin;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubhost.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Posts form-encoded params to a server path with a token (empty when signed out) and parses
	 * the reply as a JSON object; a reply that is not JSON throws.
	 */
	static JSONObject call(String path, String params, String token) throws Exception {
		return new JSONObject(Phone.post(path, params, token));
	}

	/** A new account on the server (e-mail, password 123456). */
	static String newUser() throws Exception {
		// nanoTime keeps addresses distinct across calls, so no test depends on an empty user
		// table.
		String email = "u" + System.nanoTime() + "@test.cn";
		// The password is sent as MD5Util.getMD5 of the plain text; status 1 is the only accepted
		// reply.
		assertEquals(1, call("registerForEmail", "email=" + email + "&password=" + MD5Util.getMD5("123456"), "").getInt("status"));
		return email;
	}

	static String token(String user, String pass) throws Exception {
		// optString gives an empty string when the reply has no token, so a wrong password yields
		// "" and tests check it with isEmpty.
		return call("Login_url", "username=" + user + "&password=" + MD5Util.getMD5(pass), "").optString("token");
	}

	static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the tests read the token, remember, auto-login and account keys
		// from this "user" file.
		return app().getSharedPreferences("user", 0);
	}


	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		// performClick runs the click listener synchronously, so toasts from local checks can be
		// asserted with no wait.
		a.findViewById(id).performClick();
	}

	static boolean waitToast(String text) {
		// Polls through idle until Phone.toast() equals the text, and gives up after ten seconds.
		return idle(() -> text.equals(Phone.toast()));
	}

	/** The SMS code the stub server printed for a phone (or account). */
	static String sms(String phone) {
		return Phone.stub().smsCode(phone);
	}

	static byte[] fetch(String url) throws Exception {
		// Reads the whole body, so uploaded and downloaded bytes can be compared exactly.
		return new URL(url).openStream().readAllBytes();
	}

	static String newPhone() {
		// Eleven digits: 139 plus the last eight decimal digits of nanoTime, zero-padded, so a
		// nanoTime ending in 1234567 gives 13901234567.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Signed in as a new account the way LoginActivity leaves it; returns the token. */
	static String signIn(String user) throws Exception {
		// Sets only the static token and the login flag; nothing is written to the prefs.
		BaseApplication.TOKEN = token(user, "123456");
		app().loginState = true;
		return BaseApplication.TOKEN;
	}

	static Dialog shown(int id) {
		// Picks a dialog by a view it contains rather than by order, and returns null when none is
		// showing, so idle can wait for one to appear.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	static boolean idle(java.util.function.BooleanSupplier c) {
		// Ten-second limit; false on timeout, so callers wrap it in assertTrue.
		return Phone.idleUntil(c, 10000);
	}

	static ActivityController<MainActivity> main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
	}

	/** Shows the me tab of a main screen. */
	static void meTab(MainActivity main) {
		tap(main, R.id.tab_4);
		// The tab tap commits a fragment transaction; running it now puts the me tab's views in
		// the hierarchy before the next findViewById.
		main.getFragmentManager().executePendingTransactions();
	}

	@After
	public void resetStandIns() throws Exception {
		Tencent.testReset();
		SsoHandler.testReset();
		WXAPIFactory.testReset();
		JPushInterface.calls.clear();
		call("settings", "latest_version=1.0.0&force_update=0", "");
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordThenSignsInRemembersAndAutoLogsInAtNextStart() throws Exception {
		Phone.fresh();
		String user = newUser();
		LoginActivity login = Phone.launch(LoginActivity.class, new Intent());
		// Empty fields are refused locally, so these toasts are read right after the tap.
		tap(login, R.id.btnSubmit);
		assertEquals("请输入用户名", Phone.toast());
		type(login, R.id.UserEdit, user);
		tap(login, R.id.btnSubmit);
		assertEquals("请输入密码", Phone.toast());
		type(login, R.id.PassEdit, "654321");
		tap(login, R.id.btnSubmit);
		// A wrong password needs a server round trip, hence the wait; the screen stays open.
		assertTrue(waitToast("用户名或密码错误"));
		assertFalse(login.isFinishing());
		CheckBox remember = (CheckBox) login.findViewById(R.id.checkbox);
		// Ticking auto-login also ticks remember-password and makes it unclickable.
		tap(login, R.id.AutoLogin);
		assertTrue(remember.isChecked());
		assertFalse(remember.isClickable());
		type(login, R.id.PassEdit, "123456");
		tap(login, R.id.btnSubmit);
		assertTrue(idle(login::isFinishing));
		// Result code 2 is the success result the login screen returns in the sign-in paths these
		// tests check.
		assertEquals(2, shadowOf(login).getResultCode());
		String token = BaseApplication.TOKEN;
		assertTrue(app().loginState);
		assertEquals(user, BaseApplication.USERNAME);
		// Sign-in sets the JPush alias to the user name.
		assertTrue(JPushInterface.calls.contains("setAlias:" + user));
		assertTrue(call("getalluserinfo", "", token).has("alias"));
		assertEquals(token, prefs().getString("token", ""));
		// The token and both flags are persisted; "rember" is the key as the prefs store it.
		assertTrue(prefs().getBoolean("rember", false) && prefs().getBoolean("auto", false));

		// the next start: a new process has no token; MainActivity signs in again from the prefs
		app().loginState = false;
		BaseApplication.TOKEN = "";
		Phone.launch(MainActivity.class, new Intent());
		assertTrue(app().loginState);
		assertEquals(token, BaseApplication.TOKEN);

		// remembered: the password shows as stars and submitting restores the saved session
		BaseApplication.TOKEN = "";
		login = Phone.launch(LoginActivity.class, new Intent());
		assertEquals("********", ((EditText) login.findViewById(R.id.PassEdit)).getText().toString());
		tap(login, R.id.btnSubmit);
		// Asserted without idle, so the remembered session is restored within the tap itself.
		assertTrue(login.isFinishing());
		assertEquals(token, BaseApplication.TOKEN);
	}

	@Test
	public void thirdPartySignInLogsInBoundAccountsAndBindsNewOnes() throws Exception {
		Phone.fresh();
		LoginActivity login = Phone.launch(LoginActivity.class, new Intent());
		// A scripted UiError makes the QQ sign-in fail, and its message reaches the user as a
		// toast.
		Tencent.testError = new UiError(-6, "error", "QQ授权出错");
		tap(login, R.id.btnQQ);
		assertTrue(waitToast("QQ授权出错"));
		// the seed binds the QQ openid qq-demo to 13800000001 (小明)
		Tencent.testLogin("qq-demo", "qq-token");
		// The scripted login now returns the seeded openid, so the bound account signs in
		// directly.
		tap(login, R.id.btnQQ);
		assertTrue(idle(login::isFinishing));
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("小明", BaseApplication.USERALIAS);
		assertTrue(call("getalluserinfo", "", BaseApplication.TOKEN).has("alias"));

		// A new Weibo uid has no account, so instead of finishing, the login screen opens the
		// binding page in Child_Activity.
		SsoHandler.testLogin("wb-" + System.nanoTime(), "wb-token");
		login = Phone.launch(LoginActivity.class, new Intent());
		tap(login, R.id.btnWB);
		assertTrue(idle(Phone::peekStarted));
		Intent page = Phone.nextStarted();
		assertEquals(Child_Activity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("http_url").startsWith("shouquan?key="));

		// WeChat: its callback screen hands the code to the login screen, which trades it for a token
		String code = "code" + System.nanoTime();
		WXAPIFactory.testAuthCode = code;
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().visible();
		tap(c.get(), R.id.btnWX);
		assertTrue(idle(Phone::peekStarted));
		// Tapping WeChat leads to WXEntryActivity, which gets the scripted code and hands back an
		// intent for the login screen.
		assertTrue(Phone.follow() instanceof WXEntryActivity);
		Intent back = Phone.nextStarted();
		assertEquals(code, back.getStringExtra("code"));
		// The returned intent goes to the same login screen as a new intent, which then opens the
		// binding page because no account holds this openid.
		c.newIntent(back);
		assertTrue(idle(Phone::peekStarted));
		page = Phone.nextStarted();
		assertTrue(page.getStringExtra("http_url").startsWith("shouquan?key="));
		// the binding page binds an account and hands its reply back
		String user = newUser(), phone = newPhone();
		// The test performs the binding itself: exchange the code for the openid, request an SMS
		// code, then bind the account, phone, code and openid.
		String openid = call("weixin_access_token", "code=" + code, "").getString("openid");
		call("sendcode", "phone=" + phone, "");
		JSONObject bound = call("zhanghaoshengji", "loginname=" + user + "&loginpwd=123456&mobilePhone=" + phone
				+ "&mobileVerifCode=" + sms(phone) + "&openid=" + openid + "&from=2", "");
		// Request code 1 with the bind reply under "bangding" finishes the login screen with the
		// bound account's token.
		shadowOf(c.get()).receiveResult(page, 1, new Intent().putExtra("bangding", bound.toString()));
		assertTrue(idle(c.get()::isFinishing));
		assertEquals(2, shadowOf(c.get()).getResultCode());
		assertEquals(bound.getString("token"), BaseApplication.TOKEN);
	}

	@Test
	public void phoneRegistrationTakesThreeStepsWithCountdownAndFillsTheLoginScreen() throws Exception {
		Phone.fresh();
		String phone = newPhone();
		LoginActivity login = Phone.launch(LoginActivity.class, new Intent());
		tap(login, R.id.tvVeris);
		// Kept so its result can later be fed back to the login screen.
		Intent toReg = Phone.nextStarted();
		RegistrationActivity reg = Phone.launch(RegistrationActivity.class, toReg);
		tap(reg, R.id.reg_radiotv);
		assertEquals("tiaokuan", Phone.nextStarted().getStringExtra("http_url"));
		type(reg, R.id.NumberEdit, phone);
		tap(reg, R.id.NumberBtn);
		// Asking for a code before accepting the terms is refused locally.
		assertEquals("请确认条款", Phone.toast());
		tap(reg, R.id.reg_radio);
		// an invitation code typed and then unticked is not sent
		tap(reg, R.id.Invitation_radio);
		type(reg, R.id.InvitationEdit, "nobody");
		tap(reg, R.id.Invitation_radio);
		tap(reg, R.id.NumberBtn);
		assertTrue(idle(() -> reg.findViewById(R.id.secondstep).getVisibility() == View.VISIBLE));
		Button resend = (Button) reg.findViewById(R.id.timebtn);
		TextView time = (TextView) reg.findViewById(R.id.time);
		// Either 60 or 59 passes, depending on whether one countdown tick has already run.
		assertTrue(time.getText().toString().matches("(60|59)秒后重获验证码"));
		assertFalse(resend.isClickable());
		// Moving the clock past 60 seconds ends the countdown: resend becomes clickable again and
		// the text clears.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertTrue(idle(resend::isClickable));
		assertEquals("", time.getText().toString());
		String first = sms(phone);
		tap(reg, R.id.timebtn);
		// Resending makes the server issue a different code, and the button locks again.
		assertTrue(idle(() -> !first.equals(sms(phone))));
		assertFalse(resend.isClickable());
		type(reg, R.id.SubmitEdit, "abc");
		tap(reg, R.id.SubmitBtn);
		assertTrue(waitToast("验证码错误"));
		type(reg, R.id.SubmitEdit, sms(phone));
		tap(reg, R.id.SubmitBtn);
		assertTrue(idle(() -> reg.findViewById(R.id.thirdstep).getVisibility() == View.VISIBLE));
		type(reg, R.id.PassEdit, "111111");
		type(reg, R.id.PassEditAgain, "111112");
		tap(reg, R.id.RegBtn);
		// Mismatched passwords are refused before anything is sent.
		assertEquals("两次密码不相同", Phone.toast());
		type(reg, R.id.PassEditAgain, "111111");
		tap(reg, R.id.RegBtn);
		assertTrue(idle(reg::isFinishing));
		assertEquals(1, shadowOf(reg).getResultCode());
		// Result code 1 with no data fills the user field with the new phone number.
		shadowOf(login).receiveResult(toReg, 1, null);
		assertEquals(phone, ((EditText) login.findViewById(R.id.UserEdit)).getText().toString());
		assertFalse(token(phone, "111111").isEmpty());
	}

	@Test
	public void emailRegistrationPutsTheEmailOnTheLoginScreen() throws Exception {
		Phone.fresh();
		String email = "e" + System.nanoTime() + "@test.cn";
		LoginActivity login = Phone.launch(LoginActivity.class, new Intent());
		tap(login, R.id.tvVeris);
		Intent toReg = Phone.nextStarted();
		RegistrationActivity reg = Phone.launch(RegistrationActivity.class, toReg);
		// Switches the screen to the e-mail form.
		tap(reg, R.id.stypetext2);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.stype2).getVisibility());
		type(reg, R.id.EmailEdit, email);
		type(reg, R.id.EmailPassWord, "222222");
		type(reg, R.id.EmailPassWordAgain, "222222");
		tap(reg, R.id.EmailBtn);
		assertEquals("请确认条款", Phone.toast());
		tap(reg, R.id.reg_radio2);
		// the invitation code goes with the e-mail registration and credits the inviter
		String inviter = newUser();
		tap(reg, R.id.Invitation_radio2);
		type(reg, R.id.InvitationEdit2, inviter);
		tap(reg, R.id.EmailBtn);
		assertTrue(idle(reg::isFinishing));
		// An invited registration adds 50 to the inviter's jifen.
		assertEquals("50", call("getalluserinfo", "", token(inviter, "123456")).getString("jifen"));
		assertEquals(1, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(toReg, 1, null);
		assertEquals(email, ((EditText) login.findViewById(R.id.UserEdit)).getText().toString());
		type(login, R.id.PassEdit, "222222");
		tap(login, R.id.btnSubmit);
		assertTrue(idle(login::isFinishing));
		assertEquals(email, BaseApplication.USERNAME);
	}

	@Test
	public void findPasswordResetsItInThreeSteps() throws Exception {
		Phone.fresh();
		String user = newUser();
		FindPassWordActivity find = Phone.launch(FindPassWordActivity.class, new Intent());
		// An empty account field is refused before any request.
		tap(find, R.id.NumberBtn);
		assertEquals("请输入账号", Phone.toast());
		type(find, R.id.NumberEdit, user);
		tap(find, R.id.NumberBtn);
		assertTrue(idle(() -> find.findViewById(R.id.secondstep).getVisibility() == View.VISIBLE));
		type(find, R.id.SubmitEdit, "abc");
		tap(find, R.id.SubmitBtn);
		assertTrue(waitToast("验证码错误"));
		type(find, R.id.SubmitEdit, sms(user));
		tap(find, R.id.SubmitBtn);
		assertTrue(idle(() -> find.findViewById(R.id.thirdstep).getVisibility() == View.VISIBLE));
		type(find, R.id.PassEdit, "333333");
		type(find, R.id.PassEditAgain, "333333");
		tap(find, R.id.RegBtn);
		assertTrue(idle(find::isFinishing));
		assertEquals(1, shadowOf(find).getResultCode());
		// After a successful reset, the account is stored under the "usename" key.
		assertEquals(user, prefs().getString("usename", ""));
		// The old password now fails and the new one works.
		assertTrue(token(user, "123456").isEmpty());
		assertFalse(token(user, "333333").isEmpty());
	}

	@Test
	public void changingPasswordAndPayPasswordChecksTheOldOne() throws Exception {
		Phone.fresh();
		String user = newUser(), token = signIn(user);
		SetpasswordActivity set = Phone.launch(SetpasswordActivity.class, new Intent());
		type(set, R.id.OldPassEdit, "000000");
		type(set, R.id.PassEdit, "444444");
		type(set, R.id.PassEditAgain, "444445");
		tap(set, R.id.SubmitBtn);
		// Mismatched new passwords are caught locally; only the next submit sends the wrong old
		// password, which the server refuses.
		assertEquals("两次密码不相同", Phone.toast());
		type(set, R.id.PassEditAgain, "444444");
		tap(set, R.id.SubmitBtn);
		assertTrue(waitToast("修改失败"));
		type(set, R.id.OldPassEdit, "123456");
		tap(set, R.id.SubmitBtn);
		assertTrue(waitToast("修改成功"));
		assertTrue(set.isFinishing());
		assertFalse(token(user, "444444").isEmpty());

		// Gives the account a pay password, so the change screen has an old one to check.
		call("addmypay", "pay_password=" + MD5Util.getMD5("123456"), token);
		SetPayPassword pay = Phone.launch(SetPayPassword.class, new Intent());
		type(pay, R.id.PassEditOld, "000000");
		type(pay, R.id.PassEdit, "555555");
		type(pay, R.id.PassEditAgain, "555555");
		tap(pay, R.id.SubmitBtn);
		assertTrue(waitToast("原支付密码错误"));
		// A wrong old pay password keeps the screen open for another try.
		assertFalse(pay.isFinishing());
		type(pay, R.id.PassEditOld, "123456");
		tap(pay, R.id.SubmitBtn);
		assertTrue(waitToast("支付密码修改成功"));
		assertTrue(pay.isFinishing());
		String again = "old_password=" + MD5Util.getMD5("555555") + "&pay_password=" + MD5Util.getMD5("555555");
		// The server accepting 555555 as the old pay password proves the change was stored.
		assertEquals(1, call("setpaypassword_url", again, token).getInt("status"));
	}

	@Test
	public void meTabShowsLoginPromptThenTheAccountItsMenuAndGuideAndClearsOnLogout() throws Exception {
		Phone.fresh();
		// a finger on the screen: touch mode, so the list selects no row and its pull header sits on top
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		String user = newUser();
		ActivityController<MainActivity> c = main();
		MainActivity main = c.get();
		meTab(main);
		// Signed out, the tab shows the login prompt and hides the menu list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginlt).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
		tap(main, R.id.btn_login);
		assertEquals(LoginActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

		String token = signIn(user);
		call("edituserinfo_url", "type=school&value=示范大学", token);
		// an unpaid order puts a red dot on 我的订单
		double price = call("verifycart", "id=6||1", token).getJSONObject("order").getDouble("all_price");
		call("addorder", "id=6||1&all_price=" + price, token);
		// Pausing and resuming makes the tab load the account that is now signed in.
		c.pause().resume();
		TextView name = (TextView) main.findViewById(R.id.name);
		assertTrue(idle(() -> name.getText().length() > 0));
		// With no alias set, the shown name is the part of the e-mail before the @.
		assertEquals(user.split("@")[0], name.getText().toString());
		assertEquals("￥0", ((TextView) main.findViewById(R.id.user_balance)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.user_jifen)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_myhead).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.erweima).getVisibility());
		// the new-feature guide: one full-screen picture each, a tap closes it
		assertTrue(idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog guide = ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(guide.isShowing());

		ListView list = (ListView) main.findViewById(R.id.list);
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the menu
		// adapter.
		Fragment_4_adapter menu = (Fragment_4_adapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(6, menu.getCount());
		assertEquals(View.VISIBLE, menu.getView(0, null, list).findViewById(R.id.point).getVisibility());
		assertEquals(View.GONE, menu.getView(1, null, list).findViewById(R.id.point).getVisibility());
		Intent[] opened = new Intent[6];
		for (int i = 0; i < 6; i++) {
			// Two list headers precede the menu rows, so menu row i sits at list position i + 2.
			list.performItemClick(menu.getView(i, null, list), i + 2, 0);
			opened[i] = Phone.nextStarted();
		}
		assertEquals("orders", opened[0].getStringExtra("http_url"));
		assertEquals(Reviews.class.getName(), opened[2].getComponent().getClassName());
		assertEquals(Feedback.class.getName(), opened[5].getComponent().getClassName());
		assertEquals(ShezhiActivity.class.getName(), opened[4].getComponent().getClassName());

		// pull to refresh reloads what the server now holds
		call("edituserinfo_url", "type=alias&value=新名字", token);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a 1 px move inside the touch slop, a move to y 700 and a release; this 690
		// px drag is what starts the list's refresh.
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 11}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
		}
		assertTrue(idle(() -> "新名字".equals(name.getText().toString())));

		// logout from the settings screen
		ShezhiActivity set = Phone.launch(ShezhiActivity.class, opened[4]);
		tap(set, R.id.goout);
		assertTrue(idle(set::isFinishing));
		assertEquals("注销成功", Phone.toast());
		assertFalse(app().loginState);
		assertEquals("", BaseApplication.TOKEN);
		// Logout clears the JPush alias by setting it to an empty string.
		assertTrue(JPushInterface.calls.contains("setAlias:"));
		// The server rejects the old token after logout with status 0.
		assertEquals(0, call("getalluserinfo", "", token).getInt("status"));
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginlt).getVisibility());
		assertEquals("", name.getText().toString());
	}

	@Test
	public void aliasAndAvatarChangesReachTheServer() throws Exception {
		Phone.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String user = newUser(), token = signIn(user);
		call("edituserinfo_url", "type=school&value=示范大学", token);
		MainActivity main = main().get();
		meTab(main);
		tap(main, R.id.edit);
		EditAliasActivity edit = Phone.launch(EditAliasActivity.class, Phone.nextStarted());
		// A single space counts as an empty alias.
		type(edit, R.id.edit_alias, " ");
		tap(edit, R.id.btn_save);
		assertEquals("昵称不能为空", Phone.toast());
		type(edit, R.id.edit_alias, "阿花");
		tap(edit, R.id.btn_save);
		assertTrue(idle(edit::isFinishing));
		assertEquals("阿花", call("getalluserinfo", "", token).getString("alias"));

		tap(main, R.id.face);
		shown(R.id.btn1).findViewById(R.id.btn1).performClick();
		Intent gallery = Phone.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery intent names an output file in EXTRA_OUTPUT. The test writes a PNG there and
		// returns no data, so the app uploads that file.
		File photo = new File(((android.net.Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] png = fetch(Phone.server() + "/img/me_120x120.png");
		Files.write(photo.toPath(), png);
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, null);
		assertTrue(waitToast("头像上传成功"));
		String avatar = call("getalluserinfo", "", token).getString("avatar");
		assertTrue(avatar.contains("/avatar/"));
		// The stored avatar matches the uploaded PNG byte for byte.
		assertArrayEquals(png, fetch(avatar));

		// a picker that hands back its own picture: that picture is uploaded
		tap(main, R.id.face);
		shown(R.id.btn1).findViewById(R.id.btn1).performClick();
		gallery = Phone.nextStarted();
		File picked = new File(main.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), fetch(Phone.server() + "/img/you_120x120.png"));
		int toasts = ShadowToast.shownToastCount();
		// This result carries a Uri, and that picked file is the one uploaded.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(idle(() -> ShadowToast.shownToastCount() > toasts));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(call("getalluserinfo", "", token).getString("avatar")));

		// a camera photo goes on to the crop screen
		tap(main, R.id.face);
		shown(R.id.btn2).findViewById(R.id.btn2).performClick();
		Intent camera = Phone.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result with no data moves on to the crop action.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", Phone.nextStarted().getAction());
	}

	@Test
	public void schoolCheckAfterSignInAsksForTheProfileAndSavesIt() throws Exception {
		Phone.fresh();
		String user = newUser();
		ActivityController<MainActivity> c = main();
		String token = signIn(user);
		// Resuming after sign-in runs the school check, which asks for the profile through a
		// dialog holding right_button.
		c.pause().resume();
		assertTrue(idle(() -> shown(R.id.right_button) != null));
		shown(R.id.right_button).findViewById(R.id.right_button).performClick();
		PersonalInformation info = Phone.launch(PersonalInformation.class, Phone.nextStarted());
		tap(info, R.id.btn_save);
		// Saving without a gender is refused locally.
		assertEquals("请选择性别", Phone.toast());
		tap(info, R.id.woman);
		type(info, R.id.school, "示范大学");
		type(info, R.id.profession, "数学");
		tap(info, R.id.btn_save);
		assertTrue(idle(info::isFinishing));
		// flag 1 from checkschool_url means the saved profile now passes the check.
		assertEquals(1, call("checkschool_url", "", token).getJSONObject("content").getInt("flag"));
	}

	@Test
	public void settingsShowTheVersionOpenTheirScreensAndAThemeRestartsTheMainScreen() throws Exception {
		Phone.fresh();
		signIn(newUser());
		MainActivity main = main().get();
		meTab(main);
		ListView list = (ListView) main.findViewById(R.id.list);
		// A count above 2 means the menu rows have loaded beside the two list headers.
		assertTrue(idle(() -> list.getAdapter().getCount() > 2));
		Fragment_4_adapter menu = (Fragment_4_adapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Menu row 4 sits at list position 6, which opens settings.
		list.performItemClick(menu.getView(4, null, list), 6, 0);
		Intent toSettings = Phone.nextStarted();
		ShezhiActivity set = Phone.launch(ShezhiActivity.class, toSettings);
		assertEquals("v1.0.0", ((TextView) set.findViewById(R.id.txt_version)).getText().toString());
		tap(set, R.id.setaddress);
		Intent address = Phone.nextStarted();
		assertEquals(paymentconfirmation_admin.class.getName(), address.getComponent().getClassName());
		assertFalse(address.getBooleanExtra("onItemable", true));
		tap(set, R.id.setpassword);
		assertEquals(SetpasswordActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
		tap(set, R.id.setpaypassword);
		assertEquals(SetPayPassword.class.getName(), Phone.nextStarted().getComponent().getClassName());
		tap(set, R.id.about_us);
		Activity about = Phone.follow();
		assertTrue(about instanceof AboutUs);
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());

		tap(set, R.id.theme_selector);
		Intent toColors = Phone.nextStarted();
		ColorSelector colors = Phone.launch(ColorSelector.class, toColors);
		tap(colors, R.id.btn_theme_3);
		// Picking theme 3 returns 103; settings passes that result on, and the main screen answers
		// by finishing and starting again with MyTheme3.
		assertEquals(103, shadowOf(colors).getResultCode());
		shadowOf(set).receiveResult(toColors, 103, null);
		assertTrue(set.isFinishing());
		assertEquals(103, shadowOf(set).getResultCode());
		shadowOf(main).receiveResult(toSettings, 103, null);
		assertTrue(main.isFinishing());
		MainActivity again = (MainActivity) Phone.follow();
		// The static Theme fields now point at the theme-3 drawables.
		assertEquals(R.drawable.tab1_1_3, Theme.tab1_1);
		assertEquals(R.style.MyTheme3, (int) shadowOf(again).callGetThemeResId());
	}

	@Test
	public void updateCheckFromSettingsSaysLatestOrNoNetworkOrDownloadsTheNewVersion() throws Exception {
		Phone.fresh();
		ShezhiActivity set = Phone.launch(ShezhiActivity.class, new Intent());
		tap(set, R.id.check_update);
		// The server's latest version equals the app's version, so no update is offered.
		assertTrue(waitToast("当前是最新版本！"));
		// An app_ip that nothing listens on makes the check fail with the no-network toast;
		// pointAtServer restores the working address.
		prefs().edit().putString("app_ip", "http://127.0.0.1:1/app").commit();
		tap(set, R.id.check_update);
		assertTrue(waitToast("无网络连接"));
		Phone.pointAtServer();
		call("settings", "latest_version=1.1.0", "");
		tap(set, R.id.check_update);
		assertTrue(idle(() -> shown(R.id.dialog_generic_btn_button1) != null));
		Dialog offer = shown(R.id.dialog_generic_btn_button1);
		assertEquals("发现新版本\n是否更新？", ((TextView) offer.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		assertEquals("稍候更新", ((Button) offer.findViewById(R.id.dialog_generic_btn_button2)).getText().toString());
		// Accepting closes the offer and shows a download progress dialog.
		offer.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(offer.isShowing());
		assertTrue(shown(R.id.updateProgress) != null);
		assertTrue(idle(Phone::peekStarted));
		Intent install = Phone.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(fetch(Phone.server() + "/download/ecampus.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The APK is saved inside the app's files directory and matches the server's bytes.
		assertTrue(new File(install.getData().getPath()).getCanonicalPath().startsWith(set.getFilesDir().getCanonicalPath() + File.separator));
		assertEquals("文件下载完成,正在安装更新", Phone.toast());
		// After starting the installer, the app kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void updateCheckOffersATwoPartVersionAndUpdatesABetaBuild() throws Exception {
		Phone.fresh();
		// With this suffixed version name, both 1.1 and 1.0.1 are still offered as newer.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.0-beta";
		ShezhiActivity set = Phone.launch(ShezhiActivity.class, new Intent());
		for (String version : new String[] {"1.1", "1.0.1"}) {
			call("settings", "latest_version=" + version, "");
			tap(set, R.id.check_update);
			assertTrue(idle(() -> shown(R.id.dialog_generic_btn_button2) != null));
			Dialog offer = shown(R.id.dialog_generic_btn_button2);
			assertEquals("版本号:" + version, ((TextView) offer.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
			// button2 postpones, closing the offer before the next version is tried.
			offer.findViewById(R.id.dialog_generic_btn_button2).performClick();
		}
	}

	@Test
	public void forcedUpdateAtStartCannotBeDismissedAndExitClosesTheApp() throws Exception {
		Phone.fresh();
		call("settings", "latest_version=2.0.0&force_update=1", "");
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		assertTrue(idle(() -> shown(R.id.dialog_generic_btn_button2) != null));
		Dialog d = shown(R.id.dialog_generic_btn_button2);
		assertEquals("发现新版本\n需要更新才能继续使用。", ((TextView) d.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// A forced update cannot be cancelled, and its second button exits by finishing the main
		// screen.
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackNeedsBothFieldsAndOnlyAnAcceptedOneClosesTheScreen() throws Exception {
		Phone.fresh();
		signIn(newUser());
		Feedback fb = Phone.launch(Feedback.class, new Intent());
		// Contact is checked before the feedback text, each with its own toast.
		tap(fb, R.id.btn_feedback);
		assertEquals("联系方式不能为空", Phone.toast());
		type(fb, R.id.ed_WriteFeedContact, "qq 10001");
		tap(fb, R.id.btn_feedback);
		assertEquals("反馈意见不能为空", Phone.toast());
		type(fb, R.id.ed_WriteFeedBack, "   ");
		tap(fb, R.id.btn_feedback);
		// Whitespace-only text gets a dialog asking for content, and closing it leaves the screen
		// open.
		assertTrue(idle(() -> shown(R.id.txt_concent) != null));
		Dialog d = shown(R.id.txt_concent);
		assertEquals("请输入反馈内容", ((TextView) d.findViewById(R.id.txt_concent)).getText().toString());
		d.findViewById(R.id.btn1).performClick();
		assertFalse(fb.isFinishing());
		type(fb, R.id.ed_WriteFeedBack, "希望增加夜间模式");
		tap(fb, R.id.btn_feedback);
		assertTrue(idle(() -> shown(R.id.txt_concent) != null));
		d = shown(R.id.txt_concent);
		assertEquals("感谢您的反馈！", ((TextView) d.findViewById(R.id.txt_concent)).getText().toString());
		d.findViewById(R.id.btn1).performClick();
		// Only closing the thank-you dialog finishes the screen.
		assertTrue(fb.isFinishing());
	}
}
