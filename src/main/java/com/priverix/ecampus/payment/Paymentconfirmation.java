/*
 * Drives an order confirmation screen: onCreate posts the cart id to the verify endpoint, and the
 * handler's arg1 1 branch fills the product list, totals, delivery methods, contact address and
 * vouchers from the reply. The user then picks a delivery method (initPostDialog), a delivery
 * time, an address (a separate activity) and vouchers, each of which rewrites shared fields such
 * as fare, receiver_type, GetTime, orderaddress and tradeInsID. The order button joins those
 * fields into a form string and posts it to the add-order endpoint, whose reply comes back on arg1
 * 2. The handler writes to Header and Footer, which initViews creates right after the verify
 * request is started.
 */
package com.priverix.ecampus.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.datamanage.TradeInsInfo;
import com.priverix.ecampus.datamanage.TradeInsInfoArray;
import com.priverix.ecampus.dialog.DialogUtil;
import com.priverix.ecampus.util.QHttpClient;
import com.xia.ui.component.MyDateTimePickerDialog;
import com.xia.ui.component.MyDateTimePickerDialog.OnDateTimeSetListener;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paymentconfirmation extends BaseActivity implements
		OnClickListener {

	ImageView btn_back;
	TextView order_btn;
	ListView Paymentconfirmation_list;

	Paymentconfirmation_adapter paymentconfirmation_adapter;

	/**
	 * Product rows for the list adapter; filled only by the verify reply.
	 */
	ArrayList<data> arrayList;
	ArrayList<post> postmethodarrayList;

	/**
	 * Server flags, 1 meaning set; is_jifen_order switches every price text from a leading ￥ to a
	 * trailing 点积分 suffix.
	 */
	int is_jifen_order = 0;
	int is_real_order = 0;
	int is_tuangou_order = 0;

	/**
	 * allprice is the goods total and fare the delivery charge; a delivery-method choice
	 * overwrites fare with that method's own charge.
	 */
	float allprice;
	float fare;
	/**
	 * Empty means no time chosen; getStringToDate then turns it into 0 for post_time.
	 */
	String GetTime = new String();
	String allnameString = "";
	/**
	 * Cart id from the launching intent's "orderString" extra, sent unencoded as "id" in both
	 * requests.
	 */
	String orderTag = "";

	Dialog postDialog;
	// arg1: 1 = cart verification result, 2 = order submission result
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.arg1) {
				case 1:
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							// The whole payload sits under "order"; a missing key throws
							// JSONException, which skips the rest of this branch but still reaches
							// dismissLoadingDialog.
							JSONObject jsonObject = ((JSONObject) msg.obj)
									.getJSONObject("order");
							allprice = (float) jsonObject
									.getDouble("all_price");
							JSONArray post_array = jsonObject
									.getJSONArray("post_method_list");
							// post_time is epoch seconds; 0 leaves GetTime empty so the time row
							// keeps its layout text.
							long time = jsonObject.getLong("post_time");
							if (time != 0) {
								GetTime = getDateToString(time);
							}
							fare = (float) jsonObject.getDouble("fare");
							JSONArray array = jsonObject.getJSONArray("product");
							receiver_type = jsonObject
									.getString("post_method");
							is_jifen_order = jsonObject
									.getInt("is_jifen_order");
							is_tuangou_order = jsonObject
									.getInt("is_tuangou_order");
							is_real_order = jsonObject.getInt("is_real_order");
							// Each product appends "name," to allnameString and "name + count +
							// 件," to bodyString, so both end with a comma; for A×2 and B×1,
							// bodyString becomes "A2件,B1件,".
							for (int i = 0; i < array.length(); i++) {
								data product = new data();
								product.name = array.getJSONObject(i).getString(
										"subject");
								product.price = array.getJSONObject(i)
										.getString("price");
								product.count = array.getJSONObject(i).getInt(
										"count");
								allnameString += product.name + ",";
								bodyString += product.name + product.count
										+ "件,";
								arrayList.add(product);
							}
							JSONObject my_contact = jsonObject
									.getJSONObject("my_contact");
							// The server contact always becomes orderaddress, even with an empty
							// name; setOrderaddress then leaves the no-data label visible, which
							// blocks a home-delivery submit.
							orderaddress = new Orderaddress("", my_contact
									.getString("contact_name"), my_contact
									.getString("city_id"), my_contact
									.getString("area_name"), my_contact
									.getString("area_id"), my_contact
									.getString("address"), my_contact
									.getString("phone_num"));
							setOrderaddress(orderaddress);
							// Must follow the receiver_type read above, since it maps that value
							// to label text and address row visibility.
							setreceiver_type();
							for (int i = 0; i < post_array.length(); i++) {
								post postMethod = new post();
								postMethod.name = post_array.getJSONObject(i)
										.getString("name");
								postMethod.value = post_array.getJSONObject(i)
										.getString("value");
								postMethod.fare = (float) post_array
										.getJSONObject(i).getDouble("fare");
								postmethodarrayList.add(postMethod);
							}
							// Built after post_array is copied, so the dialog has one button per
							// delivery method; before this point postDialog is null.
							postDialog = initPostDialog();

							if (is_jifen_order == 0) {
								// Float concatenation prints a decimal, e.g. fare 5 and allprice
								// 20 give "￥5.0", "￥20.0" and "￥25.0".
								Footer.total_freight.setText("￥" + fare);
								Footer.total_price.setText("￥" + allprice);
								Footer.total_spend
										.setText("￥" + (fare + allprice));
							} else {
								Footer.total_freight.setText(fare + "点积分");
								Footer.total_price.setText(allprice + "点积分");
								Footer.total_spend.setText((fare + allprice)
										+ "点积分");
							}
							// Only real orders show the time and receiver-type rows; otherwise
							// their layout visibility stands.
							if (is_real_order == 1) {
								Header.timetitle.setVisibility(View.VISIBLE);
								Header.timelt.setVisibility(View.VISIBLE);

								Header.receivertitle
										.setVisibility(View.VISIBLE);
								Header.receiverlt.setVisibility(View.VISIBLE);
							}

							if (!GetTime.equals(""))
								Header.timetv.setText(GetTime);
							paymentconfirmation_adapter = new Paymentconfirmation_adapter(
									mContext, arrayList, is_jifen_order);
							Paymentconfirmation_list
									.setAdapter(paymentconfirmation_adapter);
							// Vouchers all start unchosen; value_max and count_max are the limits
							// handed to the choice dialog.
							if (jsonObject.getInt("has_dijiaquan") == 1) {
								Header.trade_ins_lt.setVisibility(View.VISIBLE);
								tradeInsInfoList = new TradeInsInfoArray();
								value_max = jsonObject
										.getInt("dijiaquan_value_max");
								count_max = jsonObject
										.getInt("dijiaquan_count_max");
								JSONArray dijiaquan = jsonObject
										.getJSONArray("dijiaquan");
								for (int i = 0; i < dijiaquan.length(); i++) {
									JSONObject object = dijiaquan
											.getJSONObject(i);
									TradeInsInfo info = new TradeInsInfo();
									info.name = object.getString("name");
									info.id = object.getString("id");
									info.value = object.getInt("value");
									info.choice = false;
									tradeInsInfoList.add(info);
								}
							}

						}
						break;

					// Any arg2 other than 200 is treated as having no connection.
					default:
						showCustomToast("无网络连接");
						break;
					}

					break;
				case 2:
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							JSONObject jsonObject = (JSONObject) msg.obj;
							int status = jsonObject.getInt("status");
							// status 1 opens the order view with the new order_id, returns result
							// code 3 to the caller and closes this screen; any other status shows
							// the server's info text in an alert and keeps the screen open.
							if (status == 1) {
								showCustomToast(jsonObject.getString("info"));
								String order_id = jsonObject
										.getString("order_id");
								Intent intent = new Intent(mContext,
										Paymentconfirmation_look.class);
								intent.putExtra("order_id", order_id);
								startActivity(intent);
								setResult(3);
								finish();
							} else {
								DialogUtil.showPromptAlert(mContext,
										jsonObject.getString("info"));
							}
						}
						break;

					default:
						showCustomToast("无网络连接");
						break;
					}

					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs for every message, including parse failures, so the loading dialog never stays
			// open after a reply.
			dismissLoadingDialog();
		}
	};
	/**
	 * Voucher limits from the verify reply; unset unless has_dijiaquan is 1.
	 */
	int value_max;
	int count_max;
	/**
	 * Delivery method value from the server or the dialog; "1" hides the address rows, "2" needs
	 * an address.
	 */
	String receiver_type = "";
	/**
	 * Null unless the reply offered vouchers; the voucher button and the fare recalculation both
	 * check for this.
	 */
	TradeInsInfoArray tradeInsInfoList;

	/**
	 * Comma-separated ids of the chosen vouchers, rebuilt on each voucher dialog close; empty when
	 * none.
	 */
	String tradeInsID = "";
	Header Header;
	Footer Footer;
	Orderaddress orderaddress = null;

	String bodyString = "";
	String Date = new String();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paymentconfirmation);
		arrayList = new ArrayList<data>();
		postmethodarrayList = new ArrayList<post>();
		orderTag = getIntent().getStringExtra("orderString");

		// The loading dialog is dismissed by the handler when the reply arrives.
		showLoadingDialog("加载中");
		QHttpClient client = new QHttpClient(mContext);
		String param = "id=" + orderTag;

		client.PostConnection(QUrl.verifycart, param, null, 1, handler);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("提交订单");
		btn_back = (ImageView) findViewById(R.id.btn_back);
		order_btn = (TextView) findViewById(R.id.order_btn);
		Paymentconfirmation_list = (ListView) findViewById(R.id.Paymentconfirmation_list);
		// The header scrolls with the product list because it is added as a list header view
		// rather than placed in the fixed layout.
		View header = LayoutInflater.from(this).inflate(
				R.layout.paymentconfirmation_header, null);
		Paymentconfirmation_list.addHeaderView(header);

		Header = new Header(header);
		// Footer looks its views up in the activity layout, so it needs setContentView to have run
		// first.
		Footer = new Footer();

	}

	@Override
	protected void initEvents() {
		Header.timelt.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		Header.addresslt.setOnClickListener(this);
		Header.trade_ins_btn.setOnClickListener(this);
		Header.receiverlt.setOnClickListener(this);
		order_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.order_btn:
			// Real orders need a chosen delivery method, and home delivery ("2") also needs a
			// filled address, judged by the no-data label being hidden.
			if (is_real_order == 1) {
				if (receiver_type.equals("")) {
					showCustomToast("请选择收货方式");
					return;
				} else if ((Header.no_data.getVisibility() == View.VISIBLE)
						&& receiver_type.equals("2")) {
					showCustomToast("输入收货地址");
					return;
				}
			}
			// orderaddress is set only by a successful verify response or the address picker; without
			// it there is no order to submit. post_time is sent as epoch seconds.
			if (orderaddress == null) {
				showCustomToast("订单加载失败");
				return;
			}
			// Text fields are URL-encoded; the ids are not. all_price is fare plus allprice
			// without the voucher value, which goes through dijiaquan_id instead.
			String param = "all_price=" + (fare + allprice) + "&area_name="
					+ URLEncoder.encode(orderaddress.area) + "&address=" + URLEncoder.encode(orderaddress.address)
					+ "&id=" + orderTag + "&contact_name=" + URLEncoder.encode(orderaddress.name)
					+ "&phone_num=" + URLEncoder.encode(orderaddress.number) + "&post_time="
					+ getStringToDate(GetTime) + "&is_jifen_order="
					+ is_jifen_order + "&post_method=" + receiver_type
					+ "&is_real_order=" + is_real_order
					+ "&is_tuangou_order=" + is_tuangou_order
					+ "&dijiaquan_id=" + tradeInsID + "&area_id="
					+ orderaddress.area_id + "&city_id=" + orderaddress.city_id;
			showLoadingDialog("正在提交，请稍候...");
			QHttpClient client = new QHttpClient(mContext);
			client.PostConnection(QUrl.addorder, param, null, 2, handler);
			break;
		// Does nothing until the verify reply has built the dialog.
		case R.id.paymentconfirmation_receivertype_lt:
			if (postDialog != null)
				postDialog.show();
			break;
		case R.id.paymentconfirmation_address_lt:
			Intent intent = new Intent(mContext,
					paymentconfirmation_admin.class);
			// Request code 1; onActivityResult reacts to the result code, not this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.paymentconfirmation_time_lt:
			MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this,
					new OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int month,
								int dayOfMonth, int hour, int minute) {
							// Fields are not zero-padded; getStringToDate parses this with the
							// same 年月日时分 literals.
							String date = year + "年" + month + "月" + dayOfMonth
									+ "日" + hour + "时" + minute + "分";

							// only accept a delivery time in the future
							if (getStringToDate(date) >= System
									.currentTimeMillis() / 1000) {
								GetTime = date;
								Header.timetv.setText(date);
							} else {
								showCustomToast("请选择大于当前时间的日期！");
							}

						}
					});

			dialog.show();
			break;
		case R.id.trade_ins_btn:
			if (tradeInsInfoList != null)
				DialogUtil.showChoiceAlert(mContext, "抵价券", tradeInsInfoList,
						count_max, value_max,
						new DialogUtil.OnCompleteListener() {

							@Override
							public void onClick(View v) {
								// Reset first so unchosen vouchers drop out; ids a and b chosen
								// give "a,b".
								tradeInsID = new String();
								if (tradeInsInfoList.NowValue > 0)
									Header.trade_ins_tv.setText("抵价￥"
											+ tradeInsInfoList.NowValue);
								else
									Header.trade_ins_tv.setText("");
								// Shown total subtracts the voucher value, e.g. fare 5 + allprice
								// 20 − NowValue 3 gives "￥22.0".
								if (is_jifen_order == 0)
									Footer.total_spend.setText("￥"
											+ (fare + allprice - tradeInsInfoList.NowValue));
								else
									Footer.total_spend.setText((fare + allprice
											- tradeInsInfoList.NowValue) + "点积分");
								// collect the chosen vouchers as a comma-separated id list
								for (int i = 0; i < tradeInsInfoList.size(); i++) {
									if (tradeInsInfoList.get(i).choice) {
										if (tradeInsID.length() == 0)
											tradeInsID = tradeInsInfoList
													.get(i).id;
										else
											tradeInsID = tradeInsID
													+ ","
													+ tradeInsInfoList.get(i).id;
									}
								}

							}
						});

			break;

		default:
			break;
		}
	}

	/**
	 * Builds a transparent dialog holding one button per delivery method plus a cancel button; it
	 * closes on an outside touch.
	 */
	private Dialog initPostDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景为透明
		dialog.setContentView(R.layout.post_dialog);
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_lt);

		for (int i = 0; i < postmethodarrayList.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_btn_item, null);
			final TextView textView = (TextView) view.findViewById(R.id.btn1);

			textView.setText(postmethodarrayList.get(i).name);
			// Copied into finals so each button's listener keeps its own method value and charge.
			final String type = postmethodarrayList.get(i).value;
			final float thisfare = postmethodarrayList.get(i).fare;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Header.receivertype.setText(textView.getText().toString());
					receiver_type = type;
					if (receiver_type.equals("1")) {
						Header.addresslt.setVisibility(View.GONE);
						Header.addresstitle.setVisibility(View.GONE);
					} else {
						Header.addresslt.setVisibility(View.VISIBLE);
						Header.addresstitle.setVisibility(View.VISIBLE);
					}

					// Replaces the fare from the reply, then recomputes freight and total with the
					// current voucher value, or 0 when no vouchers exist.
					fare = thisfare;
					if (is_jifen_order == 0) {
						Footer.total_freight.setText("￥" + fare);
						Footer.total_spend.setText("￥" + (fare + allprice
								- (tradeInsInfoList == null ? 0 : tradeInsInfoList.NowValue)));
					} else {
						Footer.total_freight.setText(fare + "点积分");
						Footer.total_spend
								.setText((fare + allprice - (tradeInsInfoList == null ? 0
										: tradeInsInfoList.NowValue)) + "点积分");
					}

					dialog.dismiss();
				}
			});
			layout.addView(view);
		}

		// btn3 comes from post_dialog itself; cancel closes without changing any choice.
		dialog.findViewById(R.id.btn3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		return dialog;

	}

	/**
	 * Sets the label and address rows for the two known values; any other value leaves the header
	 * as laid out.
	 */
	private void setreceiver_type() {
		if (receiver_type.equals("1")) {
			Header.receivertype.setText("到店取货");
			Header.addresslt.setVisibility(View.GONE);
			Header.addresstitle.setVisibility(View.GONE);
		} else if (receiver_type.equals("2")) {
			Header.receivertype.setText("送货上门");
			Header.addresslt.setVisibility(View.VISIBLE);
			Header.addresstitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Row model for one product; price stays a string as the server sent it.
	 */
	public class data {
		String name;
		int count;
		String price;
	}

	/**
	 * One delivery method: label, value stored into receiver_type, and its delivery charge.
	 */
	public class post {
		String name;
		String value;
		float fare;
	}

	/**
	 * An empty name leaves the header fields unchanged and the no-data label showing; the caller
	 * still keeps orderaddress.
	 */
	public void setOrderaddress(Orderaddress orderaddress) {
		if (!orderaddress.getName().equals("")) {
			Header.name.setText(orderaddress.getName());
			Header.area.setText(orderaddress.getArea());
			Header.address.setText(orderaddress.getAddress());
			Header.number.setText(orderaddress.getnumber());
			Header.no_data.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {

		// Result code 1 from the address picker carries an Orderaddress parcelable under
		// "address"; other codes are ignored.
		switch (resultcode) {
		case 1:
			orderaddress = (Orderaddress) data.getExtras().getParcelable(
					"address");

			setOrderaddress(orderaddress);
			break;
		}
		super.onActivityResult(requestcode, resultcode, data);
	}

	/**
	 * Holds views from the inflated list header; built once in initViews and shared by the
	 * handler, dialogs and click checks.
	 */
	public class Header {
		LinearLayout timelt;
		TextView timetv;
		TextView timetitle;
		LinearLayout receiverlt;
		RelativeLayout addresslt;
		TextView receivertype;
		TextView receivertitle;
		TextView name;
		TextView area;
		TextView address;
		TextView number;
		TextView addresstitle;
		TextView no_data;

		LinearLayout trade_ins_lt;
		TextView trade_ins_btn;
		TextView trade_ins_tv;

		public Header(View view) {
			addresstitle = (TextView) view
					.findViewById(R.id.paymentconfirmation_address_title);
			addresslt = (RelativeLayout) view
					.findViewById(R.id.paymentconfirmation_address_lt);
			name = (TextView) view
					.findViewById(R.id.paymentconfirmation_address_name);
			area = (TextView) view
					.findViewById(R.id.paymentconfirmation_address_area);
			address = (TextView) view
					.findViewById(R.id.paymentconfirmation_address);
			number = (TextView) view
					.findViewById(R.id.paymentconfirmation_address_number);
			no_data = (TextView) view.findViewById(R.id.no_data);
			timetitle = (TextView) view
					.findViewById(R.id.paymentconfirmation_time_title);
			timelt = (LinearLayout) view
					.findViewById(R.id.paymentconfirmation_time_lt);
			timetv = (TextView) view.findViewById(R.id.timetv);

			receiverlt = (LinearLayout) view
					.findViewById(R.id.paymentconfirmation_receivertype_lt);
			receivertype = (TextView) view
					.findViewById(R.id.paymentconfirmation_receivertype);
			receivertitle = (TextView) view
					.findViewById(R.id.paymentconfirmation_receivertype_title);

			trade_ins_lt = (LinearLayout) view.findViewById(R.id.trade_ins_lt);
			trade_ins_btn = (TextView) view.findViewById(R.id.trade_ins_btn);
			trade_ins_tv = (TextView) view.findViewById(R.id.trade_ins_tv);

		}

	}

	/**
	 * Total views live in the activity layout, found through the outer activity's findViewById.
	 */
	public class Footer {
		TextView total_price;
		TextView total_freight;
		TextView total_spend;

		public Footer() {
			total_price = (TextView) findViewById(R.id.total_price);
			total_freight = (TextView) findViewById(R.id.total_freight);
			total_spend = (TextView) findViewById(R.id.total_spend);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private long getStringToDate(String time) {
		// Empty input yields 0 seconds, which the submit sends as post_time when no time was set.
		if (time.equals(""))
			return 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		Date date = new Date();
		try {
			// On a parse failure date keeps the new Date() value, so the result is the current
			// time in seconds.
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns seconds, matching the epoch-seconds post_time the server sends.
		return date.getTime() / 1000;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateToString(long time) {
		// Input is in seconds and scaled to milliseconds; the output format drops seconds, so
		// getStringToDate returns a whole minute.
		Date d = new Date(time * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		return sf.format(d);
	}
}
