/*
 * Loads one existing order by the id passed in the launching Intent, shows its products, totals
 * and address, and lets the user pick a payment method, optionally combined with stored balance,
 * before paying. onCreate binds the views and checkbox handlers in initViews, then initEvents
 * posts the order request. Every server reply comes back through aHandler, which switches on
 * msg.arg1 using the same numbers 1 to 5 that the calls in this class pass to PostConnection.
 * Pressing pay first posts the chosen method (code 3), and that reply then branches to balance,
 * points or an external payment flow, each ending in Pay_success or a message. The order fields
 * filled from the first reply are read by every later step.
 */
package com.priverix.ecampus.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.mCheckBox;
import com.priverix.ecampus.wxapi.WXpay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paymentconfirmation_look extends BaseActivity implements OnClickListener {

	LinearLayout address_lt;
	ImageView btn_back;
	LinearLayout paylt,yue_lt;
	TextView paytype, paytype2, yue_text, yue_text2;
	mCheckBox yue_check, pay_check;
	TextView tvorder_id;
	TextView tvorder_time;
	TextView tvorder_count;
	TextView tvorder_price;
	TextView tvorder_address;
	TextView tvorder_mail;
	TextView tvorder_name;
	TextView tvorder_number;
	TextView pay_btn;
	LinearLayout tvorder_lt;
	/**
	 * Built once by initPayDialog after the order reply fills pay_arraylist, so it is null until
	 * then and the method selector does nothing when tapped.
	 */
	Dialog payDialog;

	/**
	 * Seconds since the epoch, taken once in initViews and sent unchanged with every payment
	 * request from this screen.
	 */
	String time_code;

	ArrayList<Product> arrayList;

	/**
	 * Product names joined with a trailing comma after each; passed to AliPayMamager together with
	 * bodyString.
	 */
	String allnameString = "";
	String bodyString = "";
	float my_account = 0.0f;
	/**
	 * Value code of the method picked in payDialog; the order reply sets it to "4" for points
	 * orders.
	 */
	String pay_type = "";
	/**
	 * The code actually submitted: "3" when the balance box is checked, otherwise pay_type; read
	 * again when the method-change reply arrives.
	 */
	String last_pay_type = "";
	/**
	 * Amount still due beyond the balance, as sent by the server; several branches treat 0 as
	 * "balance covers it all".
	 */
	float need_money = 0.0f;

	// 支付选择弹出框的数据
	List<pay> pay_arraylist = new ArrayList<Paymentconfirmation_look.pay>();

	/**
	 * 0 shows prices in currency; any other value switches labels to points and locks the method
	 * to "4".
	 */
	int is_jifen_order = 0;

	QHttpClient client;

	/**
	 * Delivery method from the order; the address block is shown only when it is not "1".
	 */
	String receiver_type = new String();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paymentconfirmation_look);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Integer division drops the milliseconds, e.g. 1700000000123 becomes "1700000000".
		time_code = System.currentTimeMillis() / 1000 + "";
		((TextView) findViewById(R.id.title)).setText("查看订单");

		address_lt = (LinearLayout) findViewById(R.id.address_lt);

		tvorder_id = (TextView) findViewById(R.id.tvorder_id);
		tvorder_time = (TextView) findViewById(R.id.tvorder_time);
		tvorder_count = (TextView) findViewById(R.id.tvorder_count);
		tvorder_price = (TextView) findViewById(R.id.tvorder_price);
		tvorder_address = (TextView) findViewById(R.id.tvorder_address);
		tvorder_mail = (TextView) findViewById(R.id.tvorder_mail);
		tvorder_name = (TextView) findViewById(R.id.tvorder_name);
		tvorder_number = (TextView) findViewById(R.id.tvorder_number);

		pay_btn = (TextView) findViewById(R.id.pay_btn);

		tvorder_lt = (LinearLayout) findViewById(R.id.tvorder_lt);

		btn_back = (ImageView) findViewById(R.id.btn_back);

		paylt = (LinearLayout) findViewById(R.id.paymentconfirmation_paytype_lt);
		paytype = (TextView) findViewById(R.id.paymentconfirmation_paytype);
		paytype2 = (TextView) findViewById(R.id.paymentconfirmation_paytype2);

		yue_lt = (LinearLayout) findViewById(R.id.yue_lt);
		yue_check = (mCheckBox) findViewById(R.id.yue_check);
		pay_check = (mCheckBox) findViewById(R.id.zhifu_check);
		yue_text = (TextView) findViewById(R.id.yue_text);
		yue_text2 = (TextView) findViewById(R.id.yue_text2);

		yue_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ClickCheck runs first, so isChecked below already reflects the state after this
				// tap.
				yue_check.ClickCheck();
				if (yue_check.isChecked()) {
					yue_lt.setBackgroundResource(R.drawable.bg_square_frame_main_color);
					if (pay_check.isChecked()) {
						// When balance alone covers the order, checking balance unchecks cash so
						// only one method stays selected; e.g. need_account 100 and need_money 0
						// show ￥100 on the balance line and clear the cash line.
						if (need_money == 0) {
							// 关闭现金支付，只用余额支付
							paylt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
							pay_check.setChecked(false);
							yue_text2.setText("￥" + need_account);
							paytype2.setText("");
						} else {
							// Split payment: e.g. need_account 30 and need_money 70 show ￥30 on
							// the balance line and ￥70 on the cash line.
							yue_text2.setText("￥" + need_account);
							paytype2.setText("￥" + need_money);
						}
					} else {
						yue_text2.setText("￥" + need_account);
						paytype2.setText("");
					}
				} else {
					yue_lt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
					if (pay_check.isChecked()) {
						yue_text2.setText("");
						// Without balance the cash line shows the full order price rather than
						// need_money.
						paytype2.setText("￥" + order_price);
					} else {
						yue_text2.setText("");
						paytype2.setText("");
					}
				}
			}
		});
		pay_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pay_check.ClickCheck();
				if (pay_check.isChecked()) {
					paylt.setBackgroundResource(R.drawable.bg_square_frame_main_color);
					if (yue_check.isChecked()) {
						// Keeping both boxes is allowed only when cash is still needed; otherwise
						// checking cash drops the balance box and shows the full price.
						if (need_money > 0) {
							yue_text2.setText("￥" + need_account);
							paytype2.setText("￥" + need_money);
						} else {
							yue_check.setChecked(false);
							yue_lt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
							yue_text2.setText("");
							paytype2.setText("￥" + order_price);
						}
					} else {
						yue_text2.setText("");
						paytype2.setText("￥" + order_price);
					}
				} else {
					paylt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
					if (yue_check.isChecked()) {
						// Unchecking cash leaves only the balance share shown.
						yue_text2.setText("￥" + need_account);
						paytype2.setText("");
					} else {
						yue_text2.setText("");
						paytype2.setText("");
					}
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		// The order is fetched with request code 1; its reply fills the views and builds
		// payDialog.
		client = new QHttpClient(mContext);
		// 去获取数据，并填充
		client.PostConnection(QUrl.getorder, "order_id=" + getIntent().getStringExtra("order_id"), null, 1, aHandler);

		paytype.setOnClickListener(this);
		pay_btn.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.paymentconfirmation_paytype:
			// Null until the order reply has built the dialog.
			if (payDialog != null) {
				payDialog.show();
			}
			break;
		case R.id.pay_btn:
			// Balance wins over the picked method: whenever the balance box is checked the
			// submitted code is "3".
			if (yue_check.isChecked()) {
				last_pay_type = "3";
			} else {
				last_pay_type = pay_type;
			}
			if (last_pay_type.equals("")) {
				showCustomToast("请选择支付方式");
			} else {
				// If cash is still owed, the cash box must be checked even when balance is; if
				// balance covers everything, either box suffices. E.g. need_money 0 with only
				// balance checked passes with code "3".
				if (need_money > 0) {

					if (!pay_check.isChecked()) {
						showCustomToast("请选择支付方式");
						break;
					}
				} else {
					if (!pay_check.isChecked() && !yue_check.isChecked()) {
						showCustomToast("请选择支付方式");
						break;
					}
				}
				// 禁止二次点击
				pay_btn.setClickable(false);
				// The button stays disabled until the code-3 reply re-enables it, whatever its
				// status.
				zhifu();
			}
			break;
		}
	}

	private void zhifu() {
		// The method change is posted with code 3; the actual charge starts only from that reply.
		showLoadingDialog("请稍候...");
		// 去修改支付方式
		client.PostConnection(QUrl.getpaymethod, "time_code=" + time_code + "&order_id=" + order_id + "&pay_method=" + last_pay_type, null, 3, aHandler);
	}

	// 添加控件
	private void AddView(LinearLayout lt, Product product) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent, then added to lt explicitly.
		View itemView = inflater.inflate(R.layout.paymentconfirmation_look_item, null);

		TextView tvname = (TextView) itemView.findViewById(R.id.name);
		TextView tvcount = (TextView) itemView.findViewById(R.id.count);
		TextView tvprice = (TextView) itemView.findViewById(R.id.price);

		lt.addView(itemView);

		tvname.setText(product.name);
		tvcount.setText(product.count);
		// Same rule as the total: currency prefix for normal orders, points suffix otherwise.
		if (is_jifen_order == 0) {
			tvprice.setText("￥" + product.price);
		} else {
			tvprice.setText(product.price + "点积分");
		}

	}

	private void zhifubao(float need_money) {
		// The notify URL is the main server URL joined with notify_url2; results come back on
		// mHandler.
		AliPayMamager aliPayMamager = new AliPayMamager(Paymentconfirmation_look.this, order_id, allnameString, bodyString, need_money + "", QUrl.getMainURL() + "/" + QUrl.notify_url2, mHandler);
		aliPayMamager.PayMamager();
	}

	// 做支付
	private void countPay() {
		// Reply handled under code 2, the same code as the balance charge.
		client.PostConnection(QUrl.paybymycount, "time_code=" + time_code + "&order_id=" + order_id, null, 2, aHandler);
	}

	// 检查是否设置储值支付密码
	private void yuePay() {
		// Reply handled under code 4, which opens either the set-password or the enter-password
		// dialog.
		client.PostConnection(QUrl.checkmypay, "", null, 4, aHandler);
	}

	private void getChargeDialog() {
		final Dialog dialog = new Dialog(mContext);
		// A transparent window background lets the layout draw its own frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.charge_pay_dialog);
		dialog.setCanceledOnTouchOutside(true);

		final EditText editText = (EditText) dialog.findViewById(R.id.ed_password);

		View button1 = dialog.findViewById(R.id.btn1);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Hiding the keyboard can fail, e.g. when getCurrentFocus returns null; the
					// exception is swallowed so the dialog still closes.
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});

		View button2 = dialog.findViewById(R.id.btn2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				// Trimmed, so input of only spaces counts as empty.
				String password = editText.getText().toString().trim();
				if (!password.equals("")) {
					// 做支付
					showLoadingDialog("请稍候...");
					// The MD5 of the password is sent; the dialog stays open while the code-2
					// reply is awaited.
					client.PostConnection(QUrl.paybymyaccount, "time_code=" + time_code + "&pay_password=" + MD5Util.getMD5(password) + "&order_id=" + order_id, null, 2, aHandler);
				} else {
					showCustomToast("请输入密码");
				}
			}
		});
		dialog.show();
	}

	private void getPassWordDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.charge_password_dialog);
		dialog.setCanceledOnTouchOutside(true);

		final EditText editText_1 = (EditText) dialog.findViewById(R.id.ed_password_1);
		final EditText editText_2 = (EditText) dialog.findViewById(R.id.ed_password_2);

		View button1 = dialog.findViewById(R.id.btn1);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});

		View button2 = dialog.findViewById(R.id.btn2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				// Both fields must be non-empty and equal before anything is sent; each failure
				// shows its own toast and keeps the dialog open.
				String password_1 = editText_1.getText().toString().trim();
				String password_2 = editText_2.getText().toString().trim();
				if (password_1.equals("")) {
					showCustomToast("请输入密码");
				} else {
					if (password_2.equals("")) {
						showCustomToast("请确认密码");
					} else {
						if (password_1.equals(password_2)) {
							dialog.dismiss();
							showLoadingDialog("请稍候");
							// Reply under code 5; on success it opens the enter-password dialog so
							// payment continues.
							client.PostConnection(QUrl.addmypay, "pay_password=" + MD5Util.getMD5(password_1), null, 5, aHandler);
						} else {
							showCustomToast("两次密码不一致");
						}
					}
				}
			}
		});
		dialog.show();
	}

	private Dialog initPayDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.pay_dialog);
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout lt = (LinearLayout) dialog.findViewById(R.id.dialog_lt);
		// One button per method from the order reply, so calling this before that reply would
		// yield a dialog with only the cancel button.
		for (int i = 0; i < pay_arraylist.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View btnView = inflater.inflate(R.layout.dialog_btn_item, null);
			final TextView textView = (TextView) btnView.findViewById(R.id.btn1);
			textView.setText(pay_arraylist.get(i).name);
			// Copied into a final local so each listener keeps its own code.
			final String type = pay_arraylist.get(i).value;
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					paytype.setText(textView.getText().toString());
					pay_type = type;

					// Only codes "1" and "5" may be combined with balance; any other code disables
					// the balance option.
					if (pay_type.equals("1") || pay_type.equals("5")) {
						// Re-enables balance only if it was disabled and there is money in the
						// account; if balance is already usable, nothing below changes.
						if (!yue_check.getCheckedable() && my_account > 0) {

							yue_check.setCheckedable(true);
							yue_text.setTextColor(Color.parseColor("#ff7f66"));
							pay_check.setChecked(true);

							// As in the checkbox handlers, a zero need_money leaves balance
							// unchecked so cash alone pays the full price.
							if (need_money > 0) {
								if (yue_check.isChecked()) {
									yue_text2.setText("￥" + need_account);
									yue_lt.setBackgroundResource(R.drawable.bg_square_frame_main_color);
									paytype2.setText("￥" + need_money);
								} else {
									yue_text2.setText("");

									paytype2.setText("￥" + order_price);
								}
							} else {
								yue_check.setChecked(false);
								yue_lt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
								yue_text2.setText("");
								paytype2.setText("￥" + order_price);
							}
						}
					} else {
						// Any other method forces cash-only with the full price shown.
						yue_check.setCheckedable(false);
						yue_lt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
						yue_text.setTextColor(Color.parseColor("#6c6c6c"));
						yue_text2.setText("");
						pay_check.setChecked(true);
						paytype2.setText("￥" + order_price);
						paylt.setBackgroundResource(R.drawable.bg_square_frame_main_color);
					}
					dialog.dismiss();
				}
			});
			lt.addView(btnView);
		}

		// Cancel closes the dialog without touching pay_type.
		View button3 = dialog.findViewById(R.id.btn3);
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		return dialog;
	}

	private void getToastDialog(String str) {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.charge_success_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView txt_concent = (TextView) dialog.findViewById(R.id.txt_concent);
		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		// The same text is used for both title and body.
		txt_title.setText(str);
		txt_concent.setText(str);

		View button1 = dialog.findViewById(R.id.btn1);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// -----------------网络数据获取交互----------------------------------
	String order_id = "";
	String order_time = "";
	String order_count = "";
	float order_price = 0.0f;
	float need_account = 0.0f;
	String order_address = "";
	String order_area = "";
	String order_mail = "";
	String order_name = "";
	String order_number = "";
	/**
	 * Runs on the thread that created the activity; msg.arg2 of 200 is the only status acted on,
	 * other values are ignored.
	 */
	Handler aHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.arg1) {
				case 1:
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							// 填充控件并绑定数据
							JSONObject jObject = (JSONObject) msg.obj;
							// Each getString/getDouble throws JSONException on a missing key,
							// which lands in the catch below and closes the screen.
							JSONObject object = jObject.getJSONObject("order");
							order_id = object.getString("order_id");
							receiver_type = object.getString("post_method");
							order_time = object.getString("sub_time");
							order_count = object.getString("all_num");
							order_price = (float) object.getDouble("all_price");
							my_account = (float) object.getDouble("my_account");
							need_account = (float) object.getDouble("need_account");
							order_mail = object.getString("post_code");
							// Amounts arrive as doubles and are narrowed to float.
							need_money = (float) object.getDouble("need_money");
							is_jifen_order = object.getInt("is_jifen_order");

							JSONObject user_object = object.getJSONObject("my_contact");
							order_area = user_object.getString("area_name");
							order_address = user_object.getString("address");
							order_name = user_object.getString("contact_name");
							order_number = user_object.getString("phone_num");

							// Methods are appended to pay_arraylist; the list is never cleared.
							JSONArray zhifu_array = object.getJSONArray("pay_method_list");
							for (int i = 0; i < zhifu_array.length(); i++) {
								pay payMethod = new pay();
								payMethod.name = zhifu_array.getJSONObject(i).getString("name");
								payMethod.value = zhifu_array.getJSONObject(i).getString("value");
								pay_arraylist.add(payMethod);
							}

							// Built here, after the list is filled, because initPayDialog reads
							// pay_arraylist once.
							payDialog = initPayDialog();
							JSONArray array = object.getJSONArray("product");
							for (int i = 0; i < array.length(); i++) {
								Product product = new Product();
								product.name = array.getJSONObject(i).getString("subject");
								product.count = array.getJSONObject(i).getString("count");
								product.price = array.getJSONObject(i).getString("price");
								// Example: products A with count 2 and B with count 1 give "A,B,"
								// and "A2件,B1件,".
								allnameString = allnameString + product.name + ",";
								bodyString = bodyString + product.name + product.count + "件,";

								AddView(tvorder_lt, product);
							}

							if (!receiver_type.equals("1")) {
								address_lt.setVisibility(View.VISIBLE);
							}

							tvorder_id.setText(order_id);
							tvorder_time.setText(order_time);
							tvorder_count.setText("总计共" + order_count + "件。");
							// Cash starts checked with the full price; points orders then relabel
							// it and lock the selector.
							pay_check.setChecked(true);
							paytype2.setText("￥" + order_price);
							if (is_jifen_order == 0) {
								tvorder_price.setText("￥" + order_price);
							} else {
								paytype2.setText(order_price + "点积分");
								paytype.setText("积分支付");
								pay_type = "4";
								tvorder_price.setText(order_price + "点积分");
								paytype.setClickable(false);
							}
							yue_text.setText("储值支付    可用余额：￥" + my_account);

							// Zero or negative balance disables the balance box and greys its
							// text.
							if (my_account <= 0) {
								yue_check.setCheckedable(false);
								yue_lt.setBackgroundResource(R.drawable.bg_square_frame_bcbcbc_color);
								yue_text.setTextColor(Color.parseColor("#6c6c6c"));
								yue_text2.setText("");
							}

							paylt.setBackgroundResource(R.drawable.bg_square_frame_main_color);

							tvorder_address.setText(order_area + order_address);
							tvorder_mail.setText(order_mail);
							tvorder_name.setText(order_name);
							tvorder_number.setText(order_number);
						}
						break;

					default:
						break;
					}
					break;
				// Reply to a balance or points charge; status 1 is paid, 0 shows the server's
				// info, 2 means an amount is still due.
				case 2:
					dismissLoadingDialog();
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							JSONObject object = (JSONObject) msg.obj;
							int status = object.getInt("status");
							String info = object.getString("info");
							if (status == 1) {
								Pay_success();
							} else if (status == 0) {
								getToastDialog(info);
							} else if (status == 2) {
								// The remainder goes to WXpay when the picked method is "5",
								// otherwise to zhifubao, both for need_money rather than the full
								// price.
								if (pay_type.equals("5")) {
									new WXpay(Paymentconfirmation_look.this, mLoadingDialog).pay(need_money, order_id);
								} else {
									zhifubao(need_money);
								}
							}
						}
						break;

					default:
						break;
					}
					break;
				case 3:
					// Re-enabled before anything else, so a failed or non-200 reply still allows
					// another tap.
					pay_btn.setClickable(true);
					dismissLoadingDialog();
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							JSONObject jObject = (JSONObject) msg.obj;
							int status = jObject.getInt("status");
							// A status other than 1 only closes the loading dialog; nothing else
							// happens.
							if (status == 1) {
								if (last_pay_type.equals("1")) {
									// Codes "1" and "5" charge the full order_price here; the
									// split amount is charged only from the code-2 reply.
									zhifubao(order_price);
								} else if (last_pay_type.equals("3")) {
									yuePay();
								} else if (last_pay_type.equals("4")) {
									countPay();
								} else if (last_pay_type.equals("5")) {
									new WXpay(Paymentconfirmation_look.this, mLoadingDialog).pay(order_price, order_id);
								} else {
									// Any other code is treated as already paid.
									Pay_success();
								}
							}
						}
						break;

					default:
						break;
					}
					break;
				case 4:
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							JSONObject object = (JSONObject) msg.obj;
							int status = object.getInt("status");
							// Status 0 means no payment password exists yet, so it must be set
							// first; any other status goes straight to the password entry.
							if (status == 0) {
								showCustomToast("您还没有设置支付密码，请先设置支付密码");
								getPassWordDialog();
							} else {
								getChargeDialog();
							}
						}
						break;

					default:
						break;
					}
					break;
				case 5:
					// Also closes the loading dialog opened by the set-password dialog.
					dismissLoadingDialog();
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							JSONObject object = (JSONObject) msg.obj;
							int status = object.getInt("status");
							if (status == 0) {
								showCustomToast("设置支付密码失败！");
							} else {
								showCustomToast("设置支付密码成功！");
								getChargeDialog();
							}
						}
						break;

					default:
						break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Any malformed reply from any request ends this screen after the toast.
				showCustomToast("服务器错误，请稍候再试");
				finish();
				e.printStackTrace();
			}
		}
	};

	/**
	 * One order line as shown by AddView; all fields are kept as the server's strings.
	 */
	public class Product {
		public String name;
		public String count;
		public String price;
	}

	/**
	 * A selectable method: name is the button label, value the code stored in pay_type.
	 */
	class pay {
		String name = "";
		String value = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; RESULT_OK goes to success, any other result only shows a
		// failure toast.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK)
				Pay_success();
			else {
				showCustomToast("支付失败");
			}
		}

	}

	// 支付完成转向
	private void Pay_success() {
		// Opens the success screen with the same order id and removes this one from the back
		// stack.
		Intent intent = new Intent(mContext, Paymentconfirmation_success.class);
		intent.putExtra("order_id", order_id);
		startActivity(intent);
		finish();
	}

	// ---------------支付宝支付结果------------------
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is cast to String and parsed before the switch, for either value of
			// msg.what.
			Result result = new Result((String) msg.obj);
			result.parseResult();
			switch (msg.what) {
			case 1:
				// Success if either the parsed result text or the status matches the expected
				// values; otherwise the result text is shown and the user stays on this screen.
				if (result.getResult().equals("操作成功") || result.getResultStatus().equals("9000")) {
					Pay_success();
				} else {
					Toast.makeText(mContext, result.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			// For what 2 only the result text is shown.
			case 2:
				Toast.makeText(mContext, result.getResult(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
