/*
 * Adds, edits or deletes a delivery address. When started with extra "have" set to true, the form
 * is filled from the Orderaddress in the intent and the delete button is shown. The area comes
 * from Paymentconfirmation_areaselection, whose result supplies city_id and area_id. Record
 * validates the form and posts an add or edit to QUrl.mycontact, and Delete posts a delete there.
 * Every reply goes to handler, which shows the server's info text and, when status is 1, returns
 * orderaddress to the caller with result code 1 and closes.
 */
package com.priverix.ecampus.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 修改收货地址
 * 
 * @ClassName: Paymentconfirmation_delivery
 * 
 */
public class Paymentconfirmation_delivery extends BaseActivity implements
		View.OnClickListener {

	ImageView btn_back, delete_btn;
	TextView complete;
	TextView area;
	EditText name, address, number;
	/**
	 * These start empty, so in add mode contact_id, city_id and area_id are sent empty unless the
	 * area picker fills the ids.
	 */
	String nameString = "";
	String areaString = "";
	String addressString = "";
	String numberString = "";
	String id = "";
	String area_id = "";
	String city_id = "";
	/**
	 * Read from the "have" extra; true selects the edit request in Record and shows the delete
	 * button.
	 */
	Boolean update;
	/**
	 * Set from the intent in edit mode and replaced by Record with the form's values; handler
	 * returns this object on success, so after a delete the caller gets the address as it was.
	 */
	Orderaddress orderaddress;
	/**
	 * The loading dialog is dismissed for every reply. With arg2 other than 200 a no-network toast
	 * is shown and the form stays open; on a JSON error the form also stays open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject datajson = (JSONObject) msg.obj;
						try {
							final String info = datajson.getString("info");
							int status = datajson.getInt("status");
							showCustomToast(info);
							// Only status 1 closes the form; on any other status the user sees
							// info and can retry.
							if (status == 1) {
								Intent intent = new Intent();  
		                        Bundle bundle = new Bundle();  
		                        bundle.putParcelable("address", orderaddress);  
		                        intent.putExtras(bundle);  
								setResult(1, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:// 数据错误
					showCustomToast("无网络连接");
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentconfirmation_delivery);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		complete = (TextView) findViewById(R.id.complete);
		area = (TextView) findViewById(R.id.area);
		name = (EditText) findViewById(R.id.name);
		address = (EditText) findViewById(R.id.address);
		number = (EditText) findViewById(R.id.number);
		delete_btn = (ImageView) findViewById(R.id.delete_btn);
		((TextView) findViewById(R.id.title)).setText("添加收货地址");
	}

	@Override
	protected void initEvents() {
		update = getIntent().getBooleanExtra("have", false);
		if (update) {
			 orderaddress =(Orderaddress) getIntent().getExtras().getParcelable("address");  
			nameString = orderaddress.name;
			areaString = orderaddress.area;
			addressString = orderaddress.address;
			numberString = orderaddress.number;
			// Keeps the existing contact id so the edit targets that record, and its area ids. In add
			// mode they stay "".
			id = orderaddress.id;
			city_id = orderaddress.city_id;
			area_id = orderaddress.area_id;
			((TextView) findViewById(R.id.title)).setText("修改收货地址");
			name.setText(nameString);
			area.setText(areaString);
			address.setText(addressString);
			number.setText(numberString);
			delete_btn.setVisibility(View.VISIBLE);
		}
		delete_btn.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		complete.setOnClickListener(this);
		area.setOnClickListener(this);
	}

	/**
	 * Reads orderaddress, which is set only in edit mode or by an earlier Record call.
	 */
	private void Delete() {
		QHttpClient client = new QHttpClient(mContext);
		showLoadingDialog("正在提交，请稍候...");
		// The ids are appended unencoded. The free-text fields go through the one-argument
		// URLEncoder.encode, which uses the platform's default charset.
		String param = "contact_id=" + orderaddress.id
				+ "&contact_name=" + URLEncoder.encode(orderaddress.name)
				+ "&city_id=" + orderaddress.city_id + "&area_name="
				+ URLEncoder.encode(orderaddress.area) + "&area_id=" + orderaddress.area_id
				+ "&address=" + URLEncoder.encode(orderaddress.address) + "&phone_num="
				+ URLEncoder.encode(orderaddress.number) + "&act=del";
		client.PostConnection(QUrl.mycontact,
				param, null, 1, handler);
	}

	private void Record() {
		nameString = name.getText().toString().trim();
		areaString = area.getText().toString().trim();
		addressString = address.getText().toString().trim();
		numberString = number.getText().toString().trim();
		// Fields are checked in the order name, phone, area, address; only the first empty one is
		// reported and nothing is sent.
		if (nameString == null || nameString.equals("")) {
			showCustomToast("请输入收货人");
		} else if (numberString == null || numberString.equals("")) {
			showCustomToast("请输入电话号码");
		} else if (areaString == null || areaString.equals("")) {
			showCustomToast("请选择地区");
		} else if (addressString == null || addressString.equals("")) {
			showCustomToast("请输入详细地址");
		} else {
			 // city_id and area_id come from the address being edited or the area picker's result.
			 orderaddress = new Orderaddress(id, nameString, city_id, areaString,
					area_id, addressString, numberString);
			if (update) {
				UpdateOrderaddress(orderaddress);
			} else {
				InsertOrderaddress(orderaddress);
			}
		}
	}

	private void UpdateOrderaddress(Orderaddress orderaddress) {
		// 更新上传
		QHttpClient client = new QHttpClient(mContext);
		showLoadingDialog("正在提交，请稍候...");
		// The same parameters as Delete and InsertOrderaddress; only the act value differs.
		String param = "contact_id=" + orderaddress.id
				+ "&contact_name=" + URLEncoder.encode(orderaddress.name)
				+ "&city_id=" + orderaddress.city_id + "&area_name="
				+ URLEncoder.encode(orderaddress.area) + "&area_id=" + orderaddress.area_id
				+ "&address=" + URLEncoder.encode(orderaddress.address) + "&phone_num="
				+ URLEncoder.encode(orderaddress.number) + "&act=edit";
		client.PostConnection(QUrl.mycontact,
				param, null, 1, handler);
	}

	private void InsertOrderaddress(Orderaddress orderaddress) {
		QHttpClient client = new QHttpClient(mContext);
		showLoadingDialog("正在提交，请稍候...");
		String param = "contact_id=" + orderaddress.id
				+ "&contact_name=" + URLEncoder.encode(orderaddress.name)
				+ "&city_id=" + orderaddress.city_id + "&area_name="
				+ URLEncoder.encode(orderaddress.area) + "&area_id=" + orderaddress.area_id
				+ "&address=" + URLEncoder.encode(orderaddress.address) + "&phone_num="
				+ URLEncoder.encode(orderaddress.number) + "&act=add";
		client.PostConnection(QUrl.mycontact,
				param, null, 1, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.area:
			Intent intent = new Intent(mContext,
					Paymentconfirmation_areaselection.class);
			// The reply is matched in onActivityResult by result code, not by this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.delete_btn:
			Delete();
			break;
		case R.id.complete:
			Record();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the picker is applied; a picker closed with the back button
		// gives another code, so the area and ids stay as they were.
		switch (resultCode) {
		case 1:
			area.setText(data.getStringExtra("area"));
			city_id = data.getStringExtra("city_id");
			area_id = data.getStringExtra("area_id");
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
