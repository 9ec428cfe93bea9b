/*
 * Drives the payment screens end to end under Robolectric against the server reached through
 * Phone. Each test starts with Phone.fresh, signs a user in, and fills the cart with HTTP calls.
 * It then launches a screen, clicks its views and takes each started activity with Phone.follow,
 * waiting on loading dialogs or started intents with Phone.idleUntil. Balances, points and orders
 * are read back from the server with json() to check what a payment changed. Static state that
 * outlives an activity (the token and the requests recorded by PayTask, WXAPIFactory and
 * WbShareHandler) is cleared in reset after every test.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.priverix.ecampus.activity.ShezhiActivity;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.payment.Paymentconfirmation;
import com.priverix.ecampus.payment.Paymentconfirmation_areaselection;
import com.priverix.ecampus.payment.Paymentconfirmation_delivery;
import com.priverix.ecampus.payment.Paymentconfirmation_look;
import com.priverix.ecampus.payment.Paymentconfirmation_success;
import com.priverix.ecampus.payment.Recharge;
import com.priverix.ecampus.payment.paymentconfirmation_admin;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.wxapi.WXPayEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Runs after every test so the static token and the records of Alipay orders, WeChat requests
	 * and Weibo shares from one test are not seen by the next; assertions such as
	 * PayTask.orders.get(0) depend on starting empty.
	 */
	@After
	public void reset() {
		BaseApplication.TOKEN = "";
		PayTask.testReset();
		WXAPIFactory.testReset();
		WbShareHandler.shared.clear();
	}

	@Test
	public void confirmationShowsTheCartChecksTheChoicesAndSubmits() throws Exception {
		Phone.fresh();
		freshUser();
		// A cart that mixes good 1 with good 7, which aPointsOrderIsPaidWithPoints prices in
		// points, loads but ends in the order-failed toast when it is submitted.
		Paymentconfirmation mixed = Phone.launch(Paymentconfirmation.class, new Intent().putExtra("orderString", cart("1||1", "7||1")));
		assertTrue(Phone.idleUntil(() -> !mixed.mLoadingDialog.isShowing(), 10000));
		click(mixed, R.id.order_btn);
		assertEquals("订单加载失败", Phone.toast());
		String lines = cart("1||2", "5||1");
		Paymentconfirmation page = confirm(lines);
		// Two pages over the same cart lines: page is submitted first, and second is used at the
		// end to show what happens once those lines are already ordered.
		Paymentconfirmation second = confirm(lines);
		// Three list rows for two cart lines whose quantities add up to 3 (2 of good 1, 1 of good
		// 5); the order page below shows 2 rows and the text "3 items in total".
		assertEquals(3, ((ListView) page.findViewById(R.id.Paymentconfirmation_list)).getAdapter().getCount());
		assertEquals("￥43.8", text(page, R.id.total_spend));
		click(page, R.id.order_btn);
		// Submitting before a receiving method is chosen only toasts; the page stays open.
		assertEquals("请选择收货方式", Phone.toast());
		method(page, "送货上门");
		// Home delivery adds ￥5.0 freight, so 43.8 + 5.0 = 48.8, and without an address submitting
		// toasts for one.
		assertEquals("￥5.0", text(page, R.id.total_freight));
		assertEquals("￥48.8", text(page, R.id.total_spend));
		click(page, R.id.order_btn);
		assertEquals("输入收货地址", Phone.toast());
		method(page, "到店自取");
		// Store pickup hides the address row and removes the freight, so the total goes back to
		// 43.8.
		assertEquals(View.GONE, page.findViewById(R.id.paymentconfirmation_address_lt).getVisibility());
		assertEquals("￥43.8", text(page, R.id.total_spend));
		String later = pickTime(page, 1);
		assertEquals(later, text(page, R.id.timetv));
		// A date one day back is refused with a toast, and the label keeps the earlier choice.
		pickTime(page, -1);
		assertEquals("请选择大于当前时间的日期！", Phone.toast());
		assertEquals(later, text(page, R.id.timetv));
		Paymentconfirmation_look look = submit(page);
		assertEquals("￥43.8", text(look, R.id.tvorder_price));
		assertEquals("总计共3件。", text(look, R.id.tvorder_count));
		assertEquals(2, ((LinearLayout) look.findViewById(R.id.tvorder_lt)).getChildCount());

		// The lines were consumed by page's order, so submitting the second page brings a dialog
		// asking the user to choose goods, and the page does not finish.
		method(second, "到店自取");
		click(second, R.id.order_btn);
		assertTrue(Phone.idleUntil(() -> !second.mLoadingDialog.isShowing(), 10000));
		assertEquals("请选择要购买的商品", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		assertFalse(second.isFinishing());
	}

	@Test
	public void vouchersKeepToTheirLimitsAndLowerTheTotal() throws Exception {
		Phone.fresh();
		// This account has vouchers, which is why the trade-in row is visible; freshUser would
		// give an account with none.
		login("13800000003");
		Paymentconfirmation page = confirm(cart("2||1"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.trade_ins_lt).getVisibility());
		click(page, R.id.trade_ins_btn);
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView vouchers = find(choice.getWindow().getDecorView(), ListView.class);
		// The toasts show both limits. Item 2 is taken first, and item 1 would push the sum past
		// ￥49. Item 0 is then taken, and item 1 is refused again because two vouchers are already
		// chosen.
		vouchers.performItemClick(null, 2, 2);
		vouchers.performItemClick(null, 1, 1);
		assertEquals("抵价金额不能超过￥49", ShadowToast.getTextOfLatestToast());
		vouchers.performItemClick(null, 0, 0);
		vouchers.performItemClick(null, 1, 1);
		assertEquals("最多只能选择2张", ShadowToast.getTextOfLatestToast());
		click(choice, R.id.right_button);
		// The two kept vouchers are worth ￥45, so 99.0 − 45 = 54.0, and home delivery gives 54.0 +
		// 5.0 = 59.0.
		assertEquals("抵价￥45", text(page, R.id.trade_ins_tv));
		assertEquals("￥54.0", text(page, R.id.total_spend));
		method(page, "送货上门");
		assertEquals("￥59.0", text(page, R.id.total_spend));
		method(page, "到店自取");
		assertEquals("￥54.0", text(submit(page), R.id.tvorder_price));
	}

	@Test
	public void anAddressIsAddedPickedForTheOrderAndManagedFromSettings() throws Exception {
		Phone.fresh();
		freshUser();
		Paymentconfirmation page = confirm(cart("3||1"));
		method(page, "送货上门");
		// With home delivery chosen, the address row opens the address list for picking.
		click(page, R.id.paymentconfirmation_address_lt);
		paymentconfirmation_admin admin = (paymentconfirmation_admin) Phone.follow();
		assertTrue(Phone.idleUntil(() -> !admin.mLoadingDialog.isShowing(), 10000));
		click(admin, R.id.add);
		Paymentconfirmation_delivery edit = (Paymentconfirmation_delivery) Phone.follow();
		type(edit, R.id.name, "小李");
		type(edit, R.id.number, "13900000000");
		type(edit, R.id.address, "学院路2号");
		click(edit, R.id.area);
		Paymentconfirmation_areaselection area = (Paymentconfirmation_areaselection) Phone.follow();
		ListView places = (ListView) area.findViewById(R.id.Paymentconfirmation_list);
		// The place list gets its adapter only after the places load, so it is polled before the
		// first tap.
		assertTrue(Phone.idleUntil(() -> places.getAdapter() != null, 10000));
		Object provinces = places.getAdapter();
		places.performItemClick(null, 0, 0);
		places.performItemClick(null, 0, 0);
		// After the taps at index 0, the wait makes sure the list has moved on to a deeper level
		// before the last tap picks from it.
		assertTrue(Phone.idleUntil(() -> places.getAdapter() != provinces, 10000));
		places.performItemClick(null, 0, 0);
		// Robolectric does not deliver a finished activity's result to its caller, so each hop
		// back passes it on by hand with returnTo.
		returnTo(edit, area);
		assertEquals("北京市海淀区", text(edit, R.id.area));
		click(edit, R.id.complete);
		assertTrue(Phone.idleUntil(edit::isFinishing, 10000));
		assertEquals("添加成功", Phone.toast());
		returnTo(admin, edit);
		ListView list = (ListView) admin.findViewById(R.id.Paymentconfirmation_admin_list);
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
		// In the ordering flow, tapping a saved address picks it for the order; the page then
		// shows the name and hides the no-address view.
		list.performItemClick(null, 0, 0);
		returnTo(page, admin);
		assertEquals("小李", text(page, R.id.paymentconfirmation_address_name));
		assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());
		Paymentconfirmation_look look = submit(page);
		assertEquals("北京市海淀区学院路2号", text(look, R.id.tvorder_address));

		// The same address list opened from settings is for managing addresses only: tapping a row
		// there does not finish it.
		click(Phone.launch(ShezhiActivity.class, new Intent()), R.id.setaddress);
		paymentconfirmation_admin settings = (paymentconfirmation_admin) Phone.follow();
		ListView own = (ListView) settings.findViewById(R.id.Paymentconfirmation_admin_list);
		assertTrue(Phone.idleUntil(() -> own.getAdapter().getCount() == 1, 10000));
		own.performItemClick(null, 0, 0);
		assertFalse(settings.isFinishing());
		// A row is built from the adapter to reach its update button, which opens the edit screen
		// filled with that address.
		own.getAdapter().getView(0, null, own).findViewById(R.id.update).performClick();
		Paymentconfirmation_delivery same = (Paymentconfirmation_delivery) Phone.follow();
		click(same, R.id.complete);
		assertTrue(Phone.idleUntil(same::isFinishing, 10000));
		// Saving without changes keeps the stored area id.
		assertEquals("101", json("mycontact", "act=list").getJSONArray("content").getJSONObject(0).getString("area_id"));
		own.getAdapter().getView(0, null, own).findViewById(R.id.update).performClick();
		Paymentconfirmation_delivery change = (Paymentconfirmation_delivery) Phone.follow();
		assertEquals("小李", text(change, R.id.name));
		click(change, R.id.delete_btn);
		assertTrue(Phone.idleUntil(change::isFinishing, 10000));
		returnTo(settings, change);
		// Deleting from the edit screen finishes it, and after its result is passed back the list
		// reloads empty.
		assertTrue(Phone.idleUntil(() -> own.getAdapter().getCount() == 0, 10000));
	}

	@Test
	public void balancePaysAfterTheFirstPayPasswordIsSetThenTheOrderIsShared() throws Exception {
		Phone.fresh();
		freshUser();
		// Redeeming the WELCOME gift gives the new account a ￥20 balance to pay from.
		json("usergift", "usergift=WELCOME");
		Paymentconfirmation page = confirm(cart("5||1"));
		method(page, "到店自取");
		Paymentconfirmation_look look = submit(page);
		assertEquals("储值支付    可用余额：￥20.0", text(look, R.id.yue_text));
		click(look, R.id.yue_check);
		click(look, R.id.pay_btn);
		// No pay password exists yet, so paying by balance first opens the set-password dialog,
		// found by its ed_password_1 field.
		Dialog set = waitDialog(R.id.ed_password_1);
		assertEquals("您还没有设置支付密码，请先设置支付密码", Phone.toast());
		type(set, R.id.ed_password_1, "654321");
		type(set, R.id.ed_password_2, "654321");
		click(set, R.id.btn2);
		// After the password is set, the pay dialog (field ed_password) follows without a loading
		// dialog left showing.
		Dialog pay = waitDialog(R.id.ed_password);
		assertEquals("设置支付密码成功！", Phone.toast());
		assertFalse(look.mLoadingDialog.isShowing());
		type(pay, R.id.ed_password, "000000");
		click(pay, R.id.btn2);
		// A wrong password shows an error dialog, and the pay dialog stays usable for a second
		// try.
		assertEquals("支付密码错误", text(waitDialog(R.id.txt_concent), R.id.txt_concent));
		type(pay, R.id.ed_password, "654321");
		click(pay, R.id.btn2);
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		assertTrue(look.isFinishing());
		// Good 5 costs ￥4 (see the Alipay test's total_fee of 8.0 for two), so 20 − 4 leaves 16.
		assertEquals("16", json("getalluserinfo", "").getString("yue"));

		Paymentconfirmation_success done = (Paymentconfirmation_success) Phone.follow();
		assertTrue(Phone.idleUntil(() -> done.findViewById(R.id.success_lt).getVisibility() == View.VISIBLE, 10000));
		assertEquals("支付成功", text(done, R.id.info));
		// The success page lists the paid order in 4 rows and offers sharing.
		assertEquals(4, ((LinearLayout) done.findViewById(R.id.addlt)).getChildCount());
		click(done, R.id.wxshare);
		assertTrue(Phone.idleUntil(() -> !WXAPIFactory.sent.isEmpty(), 10000));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		// The WeChat share goes to the Moments timeline, and the Weibo share reuses the same
		// title.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("我在E校区买了柠檬茶，快来看看吧！", req.message.title);
		click(done, R.id.wbshare);
		assertTrue(Phone.idleUntil(() -> !WbShareHandler.shared.isEmpty(), 10000));
		assertEquals(req.message.title, WbShareHandler.shared.get(0).title);
	}

	@Test
	public void balanceTooSmallLeavesTheRestToWeChatWhichAnswersUnpaid() throws Exception {
		Phone.fresh();
		freshUser();
		json("usergift", "usergift=WELCOME");
		// The pay password is set on the server directly, so this flow goes straight to the pay
		// dialog.
		json("addmypay", "pay_password=" + MD5Util.getMD5("123456"));
		Paymentconfirmation page = confirm(cart("3||1"));
		method(page, "到店自取");
		Paymentconfirmation_look look = submit(page);
		String order = text(look, R.id.tvorder_id);
		click(look, R.id.paymentconfirmation_paytype);
		tap(ShadowDialog.getLatestDialog(), "微信支付");
		click(look, R.id.yue_check);
		// With WeChat chosen and the balance ticked, all ￥20.0 of the balance is applied and ￥19.0
		// is left for WeChat.
		assertEquals("￥20.0", text(look, R.id.yue_text2));
		assertEquals("￥19.0", text(look, R.id.paymentconfirmation_paytype2));
		click(look, R.id.pay_btn);
		Dialog pay = waitDialog(R.id.ed_password);
		type(pay, R.id.ed_password, "123456");
		click(pay, R.id.btn2);
		weChatAnswers(look);
		assertEquals("支付失败", Phone.toast());
		// The WeChat request carries the order id in extData so the answer can be matched to the
		// order.
		assertEquals(order, ((PayReq) WXAPIFactory.sent.get(0)).extData);
		JSONObject left = json("getorder", "order_id=" + order).getJSONObject("order");
		// After the unpaid answer, the order still needs ￥19.0 and shows nothing taken from the
		// account.
		assertEquals(19.0, left.getDouble("need_money"), 0.001);
		assertEquals(0.0, left.getDouble("my_account"), 0.001);
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheTestSetsPaid() throws Exception {
		Phone.fresh();
		freshUser();
		Paymentconfirmation page = confirm(cart("5||2"));
		method(page, "到店自取");
		Paymentconfirmation_look look = submit(page);
		String order = text(look, R.id.tvorder_id);
		click(look, R.id.paymentconfirmation_paytype);
		tap(ShadowDialog.getLatestDialog(), "支付宝");
		click(look, R.id.pay_btn);
		// PayTask answers unpaid while testPaid is false, and the page shows the user-cancelled
		// toast and stays open.
		assertTrue(Phone.idleUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(PayTask.orders.get(0).contains("out_trade_no=\"" + order + "\""));
		// The order string quotes the order id and the fee: 2 × ￥4 = 8.0.
		assertTrue(PayTask.orders.get(0).contains("total_fee=\"8.0\""));
		assertFalse(look.isFinishing());
		PayTask.testPaid = true;
		click(look, R.id.pay_btn);
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		// Alipay's server notice is posted by hand after the success screen is started, and the
		// server acknowledges it with "success".
		assertEquals("success", http("notify_url2", "out_trade_no=" + order + "&total_fee=8&trade_status=TRADE_SUCCESS"));
		Paymentconfirmation_success done = (Paymentconfirmation_success) Phone.follow();
		// The success screen's text is polled because it shows the paid state only after the
		// server reports it.
		assertTrue(Phone.idleUntil(() -> "支付成功".equals(text(done, R.id.info)), 10000));
	}

	@Test
	public void aPointsOrderIsPaidWithPoints() throws Exception {
		Phone.fresh();
		login("13800000003");
		int before = json("getalluserinfo", "").getInt("jifen");
		Paymentconfirmation page = confirm(cart("7||1"));
		// Good 7 is priced in points, so totals read as points and paying takes no password.
		assertEquals("200.0点积分", text(page, R.id.total_spend));
		method(page, "到店自取");
		Paymentconfirmation_look look = submit(page);
		assertEquals("积分支付", text(look, R.id.paymentconfirmation_paytype));
		assertEquals("200.0点积分", text(look, R.id.paymentconfirmation_paytype2));
		click(look, R.id.pay_btn);
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		assertEquals(Paymentconfirmation_success.class.getName(), Phone.nextStarted().getComponent().getClassName());
		// Paying took exactly 200 points from the balance read before the order.
		assertEquals(before - 200, json("getalluserinfo", "").getInt("jifen"));
	}

	@Test
	public void aCardTopsUpOnceAfterThePayPasswordIsSetAndTheMeTabShowsIt() throws Exception {
		Phone.fresh();
		freshUser();
		Recharge top = Phone.launch(Recharge.class, new Intent());
		// Opening top-up without a pay password brings the set-password dialog at once, while the
		// page still shows its card and first payment rows.
		Dialog set = waitDialog(R.id.ed_password_1);
		assertTrue(Phone.idleUntil(() -> top.findViewById(R.id.rlt3).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.VISIBLE, top.findViewById(R.id.rlt1).getVisibility());
		type(set, R.id.ed_password_1, "123456");
		type(set, R.id.ed_password_2, "123456");
		click(set, R.id.btn2);
		// Here success is shown in a message dialog, and the set dialog closes.
		assertEquals("设置支付密码成功！", text(waitDialog(R.id.txt_concent), R.id.txt_concent));
		assertFalse(set.isShowing());
		click(top, R.id.box3);
		type(top, R.id.Cardet, "88000001");
		type(top, R.id.Pwdet, "111111");
		click(top, R.id.order_btn);
		assertTrue(Phone.idleUntil(() -> !top.mLoadingDialog.isShowing(), 10000));
		// The card adds ￥50 once; reusing it gives a dialog saying it has been used.
		assertEquals("充值成功，余额增加￥50", text(ShadowDialog.getLatestDialog(), R.id.txt_concent));
		click(top, R.id.order_btn);
		assertTrue(Phone.idleUntil(() -> !top.mLoadingDialog.isShowing(), 10000));
		assertEquals("该充值卡已使用", text(ShadowDialog.getLatestDialog(), R.id.txt_concent));

		((BaseApplication) RuntimeEnvironment.getApplication()).loginState = true;
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		click(main, R.id.tab_4);
		// The fragment transaction for the Me tab is run at once so its balance view exists to be
		// polled.
		main.getFragmentManager().executePendingTransactions();
		assertTrue(Phone.idleUntil(() -> "￥50".equals(text(main, R.id.user_balance)), 10000));
	}

	@Test
	public void topUpByAlipayOrWeChatAnswersUnpaid() throws Exception {
		Phone.fresh();
		freshUser();
		json("addmypay", "pay_password=" + MD5Util.getMD5("123456"));
		Recharge top = Phone.launch(Recharge.class, new Intent());
		// With a pay password already set, top-up opens with no dialog.
		assertTrue(Phone.idleUntil(() -> top.findViewById(R.id.rlt1).getVisibility() == View.VISIBLE, 10000));
		click(top, R.id.box1);
		type(top, R.id.editText1, "30");
		click(top, R.id.order_btn);
		assertTrue(Phone.idleUntil(() -> top.findViewById(R.id.lt_step_2).getVisibility() == View.VISIBLE, 10000));
		assertEquals("￥30", text(top, R.id.tvorder_price));
		click(top, R.id.order_sure);
		assertTrue(Phone.idleUntil(top::isFinishing, 10000));
		assertEquals("支付失败", Phone.toast());
		// box1 pays through PayTask: its order carries the typed amount and the charge notify
		// path, and an unpaid answer finishes the page with the payment-failed toast.
		assertTrue(PayTask.orders.get(0).contains("total_fee=\"30\""));
		assertTrue(PayTask.orders.get(0).contains("/notify_charge\""));

		Recharge again = Phone.launch(Recharge.class, new Intent());
		assertTrue(Phone.idleUntil(() -> again.findViewById(R.id.rlt2).getVisibility() == View.VISIBLE, 10000));
		click(again, R.id.box2);
		type(again, R.id.editText2, "20");
		click(again, R.id.order_btn);
		assertTrue(Phone.idleUntil(() -> again.findViewById(R.id.lt_step_2).getVisibility() == View.VISIBLE, 10000));
		click(again, R.id.order_sure);
		// box2 pays through WeChat, whose unpaid answer also finishes the page and leaves the
		// balance at 0.
		weChatAnswers(again);
		assertEquals("支付失败", Phone.toast());
		assertTrue(again.isFinishing());
		assertEquals("0", json("getalluserinfo", "").getString("yue"));
	}

	// ------------------------------------------------------------------ helpers

	/** Plays WeChat: the pay screen WXpay opened sends the request, WeChat's answer comes back to it. */
	private static void weChatAnswers(Activity payer) {
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		// Takes the pay screen's for-result request now, so its request code can be used when the
		// answer is returned.
		ShadowActivity.IntentForResult pay = shadowOf(payer).getNextStartedActivityForResult();
		// The entry activity is built from the intent WXpay started, and it then starts the WeChat
		// request itself.
		ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, Phone.nextStarted()).setup();
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		// WeChat's answer reaches the entry activity as a new intent, after which it finishes with
		// a result code.
		entry.newIntent(Phone.nextStarted());
		assertTrue(entry.get().isFinishing());
		// That code goes to the pay screen's onActivityResult under the original request code, as
		// the platform would deliver it.
		shadowOf(payer).callOnActivityResult(pay.requestCode, shadowOf(entry.get()).getResultCode(), null);
	}

	private static void returnTo(Activity caller, Activity callee) {
		ShadowActivity done = shadowOf(callee);
		// Matches the result to the callee by its own starting intent and hands over the code and
		// data that the callee set before finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), done.getResultCode(), done.getResultIntent());
	}

	private static Paymentconfirmation confirm(String orderString) {
		Paymentconfirmation page = Phone.launch(Paymentconfirmation.class, new Intent().putExtra("orderString", orderString));
		ListView list = (ListView) page.findViewById(R.id.Paymentconfirmation_list);
		// The list adapter is set only once the cart lines load, so a returned page is ready to
		// read totals from.
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null, 10000));
		return page;
	}

	private static Paymentconfirmation_look submit(Paymentconfirmation page) {
		click(page, R.id.order_btn);
		assertTrue(Phone.idleUntil(Phone::peekStarted, 10000));
		assertTrue(page.isFinishing());
		// Code 3 is the result the cart web page answers with a reload (see WebPageTest's
		// check-out test).
		assertEquals(3, shadowOf(page).getResultCode());
		Paymentconfirmation_look look = (Paymentconfirmation_look) Phone.follow();
		// The order page fills its order id only after the server replies, so callers may read it
		// at once.
		assertTrue(Phone.idleUntil(() -> text(look, R.id.tvorder_id).length() > 0, 10000));
		return look;
	}

	private static void method(Paymentconfirmation page, String name) {
		// Opens the receiving-method dialog and taps the option whose label matches name exactly.
		click(page, R.id.paymentconfirmation_receivertype_lt);
		tap(ShadowDialog.getLatestDialog(), name);
	}

	/** Picks today plus the given days at this hour in the delivery time dialog; returns the label it makes. */
	private static String pickTime(Paymentconfirmation page, int days) {
		click(page, R.id.paymentconfirmation_time_lt);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months start at 0 in both the picker and Calendar, so the month is passed
		// through unchanged here.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.idleUntil(() -> !dialog.isShowing(), 5000));
		Calendar now = Calendar.getInstance();
		// The label adds 1 to the month and does not pad numbers with zeros, so 9:05 ends "9时5分".
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日"
				+ now.get(Calendar.HOUR_OF_DAY) + "时" + now.get(Calendar.MINUTE) + "分";
	}

	private static Dialog waitDialog(int id) {
		// Keys on a view id because several dialogs open in turn, such as set password
		// (ed_password_1), pay (ed_password) and message (txt_concent).
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 10000));
		return ShadowDialog.getLatestDialog();
	}


	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth first and clicks the first TextView whose whole text equals text; no match is
	 * an AssertionError naming it.
	 */
	private static void tap(Dialog d, String text) {
		List<TextView> all = new ArrayList<>();
		collect(d.getWindow().getDecorView(), TextView.class, all);
		for (TextView t : all) {
			if (t.getText().toString().equals(text)) {
				t.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> all = new ArrayList<>();
		collect(root, type, all);
		// Returns the first match in depth-first order, the root included; with no match get(0)
		// throws.
		return all.get(0);
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// Visits a view before its children, so out keeps tree order.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** Puts just these goods in the cart and answers the line ids the cart page hands to NewOrder (all lines are ticked). */
	private static String cart(String... goods) throws Exception {
		// Deletes every checked line first so the cart holds only the given goods.
		for (String line : lines()) {
			http("mobile_url/cartdel", "line=" + line);
		}
		for (String g : goods) {
			// Each entry is "good||quantity"; the server must answer status 1 for each add.
			assertEquals(1, json("mallcart_url", "cart=" + g).getInt("status"));
		}
		// Rereads the cart to get the new line ids; for example two goods give two ids joined as
		// "a,b".
		return String.join(",", lines());
	}

	private static List<String> lines() throws Exception {
		// Takes the digits of each value="…" that is followed by checked, so only ticked lines are
		// counted.
		Matcher m = Pattern.compile("value=\"(\\d+)\" checked").matcher(http("cart_url", ""));
		List<String> ids = new ArrayList<>();
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private static void freshUser() throws Exception {
		// Uses nanoTime to give each call a new email, so registration never meets an account that
		// already exists; the password is always 123456.
		String email = "pay" + System.nanoTime() + "@example.com";
		json("registerForEmail", "email=" + email + "&password=" + MD5Util.getMD5("123456"));
		login(email);
	}

	private static void login(String name) throws Exception {
		// The token lands in the static BaseApplication.TOKEN, which both the screens and http()
		// use; reset blanks it after the test.
		BaseApplication.TOKEN = json("Login_url", "username=" + name + "&password=" + MD5Util.getMD5("123456")).getString("token");
		BaseApplication.USERNAME = name;
	}

	private static JSONObject json(String path, String params) throws Exception {
		return new JSONObject(http(path, params));
	}

	private static String http(String path, String params) throws Exception {
		return Phone.post(path, params, BaseApplication.TOKEN);
	}
}
