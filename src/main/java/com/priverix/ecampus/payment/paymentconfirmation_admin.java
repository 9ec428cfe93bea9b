/*
 * Requests the addresses with act=list on mycontact. The reply reaches the handler with arg1 1, a
 * status in arg2 and the parsed JSON in obj. On 200 the shared list is refilled in place and the
 * adapter notified; any other status shows a network toast. onCreate sets up the views before
 * initEvents, which reads onItemable, attaches the adapter and starts the first load, so the list
 * view must exist by then.
 */
package com.priverix.ecampus.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址: the user's delivery addresses from the server. A tap returns the address with result 1
 * and a Parcelable "address", unless "onItemable" is false (Settings only manages them). Each row
 * can be edited, and a new one added, in Paymentconfirmation_delivery; the list reloads after.
 */
public class paymentconfirmation_admin extends BaseActivity implements View.OnClickListener {

	ListView Paymentconfirmation_admin_list;
	boolean onItemable;
	ArrayList<Orderaddress> arrayList = new ArrayList<Orderaddress>();
	AddressAdapter adapter;

	/**
	 * The loading dialog is closed first, so it goes away for every message, including errors and
	 * statuses other than 200.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						try {
							// The list is cleared only after content parses as an array, so a
							// missing content key leaves the old addresses. An entry missing any
							// key ends parsing, and only the entries before it are kept.
							JSONArray array = ((JSONObject) msg.obj).getJSONArray("content");
							arrayList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject contact = array.getJSONObject(i);
								// contact_id, contact_name, city_id, area_name, area_id, address
								// and phone_num map, in constructor order, to id, name, city_id,
								// area, area_id, address and number.
								arrayList.add(new Orderaddress(contact.getString("contact_id"),
										contact.getString("contact_name"), contact.getString("city_id"),
										contact.getString("area_name"), contact.getString("area_id"),
										contact.getString("address"), contact.getString("phone_num")));
							}
							adapter.notifyDataSetChanged();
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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentconfirmation_admin);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("收货地址");
		Paymentconfirmation_admin_list = (ListView) findViewById(R.id.Paymentconfirmation_admin_list);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		// Defaults to true, so a caller that omits the extra gets the pick-and-return behaviour.
		onItemable = getIntent().getBooleanExtra("onItemable", true);
		adapter = new AddressAdapter();
		Paymentconfirmation_admin_list.setAdapter(adapter);
		Paymentconfirmation_admin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemable) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller must check for result code 1, not RESULT_OK.
					bundle.putParcelable("address", arrayList.get(position));
					intent.putExtras(bundle);
					setResult(1, intent);
					finish();
				}
			}
		});
		Load();
	}

	private void Load() {
		showLoadingDialog("加载中...");
		// The handler acts only when msg.arg1 is 1, matching the 1 passed here.
		new QHttpClient(mContext).PostConnection(QUrl.mycontact, "act=list", null, 1, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add:
			// Adding and editing both use request code 1; onActivityResult ignores the request
			// code and reloads on result 1.
			startActivityForResult(new Intent(mContext, Paymentconfirmation_delivery.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Paymentconfirmation_delivery answers 1 after an add, edit or delete.
		if (resultCode == 1) {
			Load();
		}
	}

	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.paymentconfirmation_admin_item, null);
			}
			// Made final so each row's edit button opens the address the row showed when it was
			// bound; rebinding a recycled row replaces the listener.
			final Orderaddress orderaddress = arrayList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(orderaddress.name);
			((TextView) convertView.findViewById(R.id.number)).setText(orderaddress.number);
			((TextView) convertView.findViewById(R.id.area)).setText(orderaddress.area);
			((TextView) convertView.findViewById(R.id.address)).setText(orderaddress.address);
			convertView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, Paymentconfirmation_delivery.class);
					// The add button sends no have flag and no address, while this edit path sends
					// both.
					intent.putExtra("have", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("address", orderaddress);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}
}
