package com.priverix.ecampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.RechargeSuccessActivity;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.activity.maintabs.ForumFragment;
import com.priverix.ecampus.activity.maintabs.Fragment_quan;
import com.priverix.ecampus.payment.Paymentconfirmation;
import com.priverix.ecampus.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	// ---- helpers

	static String http(String path, String token) throws Exception {
		// A GET with the token as a request header, the same header the pages send; an error
		// status makes getInputStream throw, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.server() + "/" + path).openConnection();
		c.setRequestProperty("token", token);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String enc(String s) throws Exception {
		// URLEncoder writes spaces as "+", and "+" does not decode back to a space as a URI
		// component, so spaces become %20; "&" becomes %26, which keeps a password such as "12&34"
		// whole inside v=.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	static String smsCode(String phone) {
		return Phone.stub().smsCode(phone);
	}

	/** A new account (password 123456) made on the server; returns its phone. */
	static String newUser() throws Exception {
		// Pads the random number to 8 digits, so 1234 gives "13900001234".
		String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
		http("sendcode?phone=" + phone, "");
		JSONObject r = new JSONObject(http("zhucelast?mobilePhone=" + phone + "&mobileVerifCode=" + smsCode(phone)
				+ "&openid=t" + phone + "&from=1&nick_name=t&pwd=123456", ""));
		assertEquals(1, r.getInt("status"));
		return phone;
	}

	/** Signs in through LoginActivity: the one `from` started for a result (its result handed back), or a new one. */
	static void signIn(Activity from, String phone) {
		// Taking the for-result request from from lets its result be sent back to the same request
		// after sign-in.
		ShadowActivity.IntentForResult req = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
		LoginActivity l = Phone.launch(LoginActivity.class, req == null ? new Intent() : req.intent);
		((EditText) l.findViewById(R.id.UserEdit)).setText(phone);
		((EditText) l.findViewById(R.id.PassEdit)).setText("123456");
		l.findViewById(R.id.btnSubmit).performClick();
		assertTrue(Phone.idleUntil(l::isFinishing, 10000));
		// Robolectric does not return results by itself, so the login's result goes to from's
		// onActivityResult.
		if (req != null) shadowOf(from).receiveResult(req.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
	}

	static Child_Activity open(String url) {
		return Phone.launch(Child_Activity.class, new Intent().putExtra("http_url", url));
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.baseweb_webview);
	}

	/** The page navigates to a link: the WebView hands it to its client. */
	static void tap(Activity a, String url) {
		WebView w = web(a);
		// Asserts the client claims the URL: a true return means the WebView does not load it, so
		// the app acts on it instead.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
	}

	/** The href of the first link on a page whose text is `text`. */
	static String link(String html, String text) {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		assertTrue(text, m.find());
		// hrefs in the HTML have "&" escaped as "&amp;"; undoing that gives the URL the WebView
		// would get.
		return m.group(1).replace("&amp;", "&");
	}

	static BaseDialog dialog() {
		BaseDialog d = null;
		// Keeps the last BaseDialog still showing, or null when none is.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof BaseDialog && x.isShowing()) d = (BaseDialog) x;
		return d;
	}

	static String text(Object o, int id) {
		// Accepts an Activity, a Dialog or a View, and looks up the id from the window's decor
		// view or from the view itself.
		View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView() : (View) o;
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	// ---- jobs

	@Test
	public void pageLoadsWithHeadersTitleFillsBarLinksLoadInPlaceBackCloses() throws Exception {
		Phone.fresh();
		assertTrue(http("tiaokuan", "").contains("<title>注册条款</title>"));
		assertTrue(http("page?id=kebiao", "").contains("<script>location.href='app://Login'</script>"));
		signIn(null, newUser());
		Child_Activity child = open("page?id=kebiao");
		ShadowWebView w = shadowOf(web(child));
		assertEquals(Phone.server() + "/page?id=kebiao", w.getLastLoadedUrl());
		assertEquals(BaseApplication.TOKEN, w.getLastAdditionalHttpHeaders().get("token"));
		String html = http("page?id=kebiao", BaseApplication.TOKEN);
		assertTrue(html.contains("高等数学"));
		Matcher t = Pattern.compile("<title>(.*)</title>").matcher(html);
		assertTrue(t.find());
		// No script runs here, so the page's title is passed to the chrome client, which puts it
		// in the bar.
		w.getWebChromeClient().onReceivedTitle(web(child), t.group(1));
		assertEquals("课程表", text(child, R.id.title));

		// A link on the same host loads in place and still carries the token.
		tap(child, Phone.server() + "/page?id=welcome");
		assertEquals(Phone.server() + "/page?id=welcome", w.getLastLoadedUrl());
		assertEquals(BaseApplication.TOKEN, w.getLastAdditionalHttpHeaders().get("token"));
		// a link on another host opens without the session's headers
		String other = Phone.server().replace("127.0.0.1", "localhost") + "/page?id=welcome";
		tap(child, other);
		assertEquals(other, w.getLastLoadedUrl());
		assertNull(w.getLastAdditionalHttpHeaders().get("token"));
		child.findViewById(R.id.btn_back).performClick();
		assertTrue(child.isFinishing());
	}

	@Test
	public void tabPagesSendTheSessionOnlyToTheAppServerAndHaveNoBridgeOnOldPlatforms() throws Exception {
		Phone.fresh();
		signIn(null, newUser());
		String other = Phone.server().replace("127.0.0.1", "localhost") + "/page?id=welcome";
		int sdk = Build.VERSION.SDK_INT;
		// Sets the platform level to 4.1 for this block; finally restores it so later tests see
		// the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			for (BaseFragment f : new BaseFragment[] { new Fragment_quan(), new ForumFragment() }) {
				// Each fragment is added with commitNow to its own new activity, so its WebView
				// exists at once.
				Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
				WebView wv = (WebView) f.getView().findViewById(R.id.baseweb_webview);
				assertNull(shadowOf(wv).getJavascriptInterface("handler"));
				assertEquals(BaseApplication.TOKEN, shadowOf(wv).getLastAdditionalHttpHeaders().get("token"));
				assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, other));
				assertEquals(other, shadowOf(wv).getLastLoadedUrl());
				assertNull(shadowOf(wv).getLastAdditionalHttpHeaders().get("token"));
			}
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void addToCartShowsAddedDialogWhoseGoToCartOpensTheCart() throws Exception {
		Phone.fresh();
		signIn(null, newUser());
		Child_Activity child = open("page?id=welcome");
		tap(child, link(http("page?id=welcome", ""), "加入购物车"));
		assertTrue(Phone.idleUntil(() -> dialog() != null, 10000));
		BaseDialog d = dialog();
		assertEquals("添加成功", text(d, R.id.dialog_generic_htv_message));
		assertEquals("去购物车", text(d, R.id.dialog_generic_btn_button1));
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(d.isShowing());
		Intent cart = Phone.nextStarted();
		assertEquals(Child_Activity.class.getName(), cart.getComponent().getClassName());
		assertEquals("cart_url", cart.getStringExtra("http_url"));
		// The added line is in the server cart with quantity 1.
		assertTrue(http("cart_url", BaseApplication.TOKEN).contains("数量 1"));
	}

	@Test
	public void signedOutAddToCartIsResentAfterLogin() throws Exception {
		Phone.fresh();
		String phone = newUser();
		Child_Activity child = open("page?id=welcome");
		// %7C is "|", so v is "2||3": good 2, quantity 3. Signed out, this starts login for a
		// result with request code 5.
		tap(child, "app://AddToCart?v=2%7C%7C3");
		assertEquals(5, shadowOf(child).peekNextStartedActivityForResult().requestCode);
		signIn(child, phone);
		assertTrue(Phone.idleUntil(() -> dialog() != null, 10000));
		// After login the pending add is sent again, so the cart holds quantity 3.
		assertTrue(http("cart_url", BaseApplication.TOKEN).contains("数量 3"));
	}

	@Test
	public void signedOutGoCartOpensTheCartAfterLogin() throws Exception {
		Phone.fresh();
		String phone = newUser();
		Child_Activity child = open("page?id=welcome");
		tap(child, "app://GoCart");
		assertEquals(6, shadowOf(child).peekNextStartedActivityForResult().requestCode);
		signIn(child, phone);
		Intent cart = Phone.nextStarted();
		while (cart != null && !cart.getComponent().getClassName().equals(Child_Activity.class.getName())) cart = Phone.nextStarted();
		assertEquals("cart_url", cart.getStringExtra("http_url"));
	}

	@Test
	public void cartAlertAsksThenChangesTheLineOnTheServerAndReloads() throws Exception {
		Phone.fresh();
		signIn(null, newUser());
		String token = BaseApplication.TOKEN;
		assertEquals(1, new JSONObject(http("mallcart_url?cart=1%7C%7C2", token)).getInt("status"));
		Child_Activity child = open("cart_url");
		String html = http("cart_url", token);
		tap(child, link(html, "删除"));
		BaseDialog d = dialog();
		assertEquals("确定删除该商品吗？", text(d, R.id.dialog_generic_htv_message));
		// Button 2 cancels: the dialog closes and the quantity stays at 2.
		d.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(d.isShowing());
		assertTrue(http("cart_url", token).contains("数量 2"));

		tap(child, link(html, "－"));
		assertEquals("确定减少数量吗？", text(d, R.id.dialog_generic_htv_message));
		// Blanking the page first makes the wait below see a fresh load of the cart, which happens
		// only after button 1 confirms the decrease.
		web(child).loadUrl("about:blank");
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(Phone.idleUntil(() -> !"about:blank".equals(shadowOf(web(child)).getLastLoadedUrl()), 10000));
		assertEquals(Phone.server() + "/cart_url", shadowOf(web(child)).getLastLoadedUrl());
		assertTrue(http("cart_url", token).contains("数量 1"));
	}

	@Test
	public void cartCheckOutOpensOrderConfirmationWithTheLinesAndReloadsWhenOrdered() throws Exception {
		Phone.fresh();
		signIn(null, newUser());
		http("mallcart_url?cart=1%7C%7C1,2%7C%7C2", BaseApplication.TOKEN);
		Child_Activity child = open("cart_url");
		String html = http("cart_url", BaseApplication.TOKEN);
		assertTrue(html.contains("location.href='app://NewOrder?v='+encodeURIComponent(ids.join(','))"));
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("type=\"checkbox\"[^>]*value=\"(\\d+)\" checked").matcher(html);
		while (m.find()) ids.add(m.group(1));
		assertEquals(2, ids.size());
		tap(child, "app://NewOrder?v=" + enc(String.join(",", ids)));
		ShadowActivity.IntentForResult req = shadowOf(child).getNextStartedActivityForResult();
		assertEquals(0, req.requestCode);
		assertEquals(String.join(",", ids), req.intent.getStringExtra("orderString"));
		Paymentconfirmation pay = Phone.launch(Paymentconfirmation.class, req.intent);
		// The confirmation page, opened with those lines, totals them from the server.
		assertTrue(Phone.idleUntil(() -> text(pay, R.id.total_price).contains("217.9"), 10000));
		shadowOf(child).receiveResult(req.intent, 3, null);
		// Result code 3, which a submitted order returns, reloads the cart exactly once.
		assertEquals(1, shadowOf(web(child)).getReloadInvocations());
	}

	@Test
	public void productShopAndNewPageLinksOpenTheirScreens() throws Exception {
		Phone.fresh();
		Child_Activity child = open("page?id=welcome");
		String html = http("page?id=welcome", "");
		tap(child, link(html, "校园数码店"));
		Intent shop = Phone.nextStarted();
		assertEquals(ShopActvitiy.class.getName(), shop.getComponent().getClassName());
		// Shop links carry an int shop_id, while detail links carry the id as the string extra
		// aid.
		assertEquals(1, shop.getIntExtra("shop_id", 0));
		Matcher m = Pattern.compile("href=\"(app://GoDetails\\?v=(\\d+))\"").matcher(html);
		assertTrue(m.find());
		tap(child, m.group(1));
		Intent res = Phone.nextStarted();
		assertEquals(ResActivity.class.getName(), res.getComponent().getClassName());
		assertEquals(m.group(2), res.getStringExtra("aid"));
		// OpenNew opens a new Child_Activity on the server path given in v.
		tap(child, "app://OpenNew?v=" + enc("page?id=gift"));
		Child_Activity gift = (Child_Activity) Phone.follow();
		assertEquals(Phone.server() + "/page?id=gift", shadowOf(web(gift)).getLastLoadedUrl());
	}

	@Test
	public void giftCodeRedeemedReloadsAndShowsTheGift() throws Exception {
		Phone.fresh();
		assertTrue(http("page?id=gift", "").contains("app://Recharge?v="));
		signIn(null, newUser());
		Child_Activity child = open("page?id=gift");
		tap(child, "app://Recharge?v=WELCOME");
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		// Redeeming reloads the gift page once and opens the success screen for the WELCOME gift
		// worth 20.
		assertEquals(1, shadowOf(web(child)).getReloadInvocations());
		RechargeSuccessActivity ok = (RechargeSuccessActivity) Phone.follow();
		assertEquals("新人礼包", text(ok, R.id.title));
		assertEquals("兑换成功", text(ok, R.id.info));
		assertTrue(text(ok, R.id.sum).contains("20"));
	}

	@Test
	public void giftCodeThatFailsToastsTheReasonAndReloads() throws Exception {
		Phone.fresh();
		signIn(null, newUser());
		Child_Activity child = open("page?id=gift");
		tap(child, "app://Recharge?v=" + "NOSUCH");
		assertTrue(Phone.idleUntil(() -> "兑换码无效".equals(Phone.toast()), 10000));
		assertEquals(1, shadowOf(web(child)).getReloadInvocations());
		// A failed code only toasts the reason and reloads; no screen is started.
		assertFalse(Phone.peekStarted());
	}

	/** A first third-party sign-in: the server's shouquan page for a new openid. */
	static Child_Activity shouquan(String openid) throws Exception {
		JSONObject r = new JSONObject(http("getShouquanInfo?type=1&openid=" + openid + "&access_token=x", ""));
		// The openid is new, so the server marks it as a first login and gives the address of the
		// binding page.
		assertEquals("1", r.getString("is_first_login"));
		String page = r.getString("shouquan_url");
		String html = http(page, "");
		assertTrue(html.contains("QQ用户") && html.contains("go('Registration')") && html.contains("go('Binding')"));
		assertTrue(html.contains("location.href='app://'+a+'?v='+encodeURIComponent(JSON.stringify(j))"));
		return open(page);
	}

	@Test
	public void registrationOnTheBindingPageReturnsASignedInReplyToLogin() throws Exception {
		Phone.fresh();
		String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8)), openid = "qq" + phone;
		Child_Activity child = shouquan(openid);
		http("sendcode?phone=" + phone, "");
		JSONObject j = new JSONObject().put("openid", openid).put("avatar", Phone.server() + "/img/a.png").put("nick_name", "QQ用户")
				.put("from", "1").put("mobilePhone", phone).put("mobileVerifCode", smsCode(phone)).put("loginpwd", "12&34");
		tap(child, "app://Registration?v=" + enc(j.toString()));
		assertTrue(Phone.idleUntil(child::isFinishing, 10000));
		// Registration finishes the page with result code 1 and returns the server's reply, with
		// its token, in the bangding extra.
		assertEquals(1, shadowOf(child).getResultCode());
		JSONObject reply = new JSONObject(shadowOf(child).getResultIntent().getStringExtra("bangding"));
		assertEquals("1", reply.getString("status"));
		assertTrue(http("cart_url", reply.getString("token")).contains("<title>购物车</title>"));
		// The openid is now known, and the chosen password signs in to the new phone account.
		assertEquals("0", new JSONObject(http("getShouquanInfo?type=1&openid=" + openid + "&access_token=x", "")).getString("is_first_login"));
		assertFalse(AccountsTest.token(phone, "12&34").isEmpty());
	}

	@Test
	public void bindingWithAWrongPasswordToastsAndStaysOnThePageThenTheRightOneBinds() throws Exception {
		Phone.fresh();
		String openid = "qqx" + (int) (Math.random() * 1e8), user = "b" + System.nanoTime() + "@test.cn";
		AccountsTest.call("registerForEmail", "email=" + user + "&password=" + MD5Util.getMD5("12&34"), "");
		Child_Activity child = shouquan(openid);
		http("sendcode?phone=13800000001", "");
		JSONObject j = new JSONObject().put("openid", openid).put("avatar", "").put("nick_name", "QQ用户").put("from", "1")
				.put("loginname", user).put("loginpwd", "bad").put("mobilePhone", "13800000001").put("mobileVerifCode", smsCode("13800000001"));
		tap(child, "app://Binding?v=" + enc(j.toString()));
		// A wrong password only toasts; the page stays open so the form can be sent again.
		assertTrue(Phone.idleUntil(() -> "账号或密码错误".equals(Phone.toast()), 10000));
		assertFalse(child.isFinishing());
		tap(child, "app://Binding?v=" + enc(j.put("loginpwd", "12&34").toString()));
		assertTrue(Phone.idleUntil(child::isFinishing, 10000));
		assertEquals(1, shadowOf(child).getResultCode());
	}

	@Test
	public void loginActionReloadsWithTheNewTokenOrClosesTheCancelledPage() throws Exception {
		Phone.fresh();
		String phone = newUser();
		Child_Activity child = open("page?id=kebiao");
		tap(child, "app://Login");
		assertEquals(7, shadowOf(child).peekNextStartedActivityForResult().requestCode);
		signIn(child, phone);
		ShadowWebView w = shadowOf(web(child));
		assertFalse(BaseApplication.TOKEN.isEmpty());
		// After sign-in the page loads again, carrying the new token.
		assertEquals(BaseApplication.TOKEN, w.getLastAdditionalHttpHeaders().get("token"));
		assertFalse(child.isFinishing());

		Child_Activity other = open("page?id=kebiao");
		tap(other, "app://Login");
		ShadowActivity.IntentForResult req = shadowOf(other).getNextStartedActivityForResult();
		// A cancelled login closes the page that asked for it.
		shadowOf(other).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertTrue(other.isFinishing());
	}

	@Test
	public void progressWhileLoadingAndTheTopRightButtonFromThePage() throws Exception {
		Phone.fresh();
		Child_Activity child = open("bangbang_url");
		WebView wv = web(child);
		ShadowWebView w = shadowOf(wv);
		// The bridge named handler is the activity itself.
		assertEquals(child, w.getJavascriptInterface("handler"));
		// a platform older than 4.2 lets a page's script reach any public method: no bridge there
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			assertNull(shadowOf(web(open("bangbang_url"))).getJavascriptInterface("handler"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// get must carry @JavascriptInterface, or pages on 4.2 and later cannot call it.
		assertTrue(Child_Activity.class.getMethod("get", String.class).isAnnotationPresent(JavascriptInterface.class));
		w.getWebViewClient().onPageStarted(wv, Phone.server() + "/bangbang_url", null);
		// A page start shows the loading dialog, and a page finish hides it again.
		assertTrue(child.mLoadingDialog.isShowing());
		w.getWebViewClient().onPageFinished(wv, Phone.server() + "/bangbang_url");
		assertFalse(child.mLoadingDialog.isShowing());
		// When a page finishes, script passes the text of the phonekongjian element to
		// handler.get.
		assertEquals("javascript:window.handler.get(document.getElementById('phonekongjian').innerHTML);", w.getLastLoadedUrl());

		Matcher m = Pattern.compile("id=\"phonekongjian\"[^>]*>([^<]*)<").matcher(http("bangbang_url", ""));
		assertTrue(m.find());
		// Feeding the element's text to get shows the top-right button with its first label.
		child.get(m.group(1));
		TextView set = (TextView) child.findViewById(R.id.btn_set);
		assertTrue(Phone.idleUntil(() -> set.getVisibility() == View.VISIBLE, 5000));
		assertEquals("按热度", set.getText().toString());
		set.performClick();
		assertEquals("按时间", set.getText().toString());
		// Each click swaps the label and asks the page to sort its posts.
		assertEquals("javascript:sortPosts()", w.getLastLoadedUrl());
		w.getWebViewClient().onPageStarted(wv, Phone.server() + "/bangbang_url", null);
		// A new page start hides the button until the page sends it again, and nothing is
		// launched.
		assertEquals(View.GONE, set.getVisibility());
		assertNull(Phone.nextStarted());
	}
}
