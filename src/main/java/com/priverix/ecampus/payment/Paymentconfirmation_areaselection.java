/*
 * Lets the user pick a province and then one of its cities from lists fetched from the server, and
 * hands the joined name and both ids back to the caller. getCitylist posts to QUrl.getCitylist and
 * the reply arrives on handler, which rebuilds CityArrayList and the adapter. index tracks the
 * stage: 0 while provinces are listed, 1 while cities are. The type value from each reply is sent
 * back with the next request.
 */
package com.priverix.ecampus.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.CityInfo;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省市
 * 
 * @ClassName: Paymentconfirmation_areaselection
 * 
 */
public class Paymentconfirmation_areaselection extends BaseActivity implements
		View.OnClickListener {

	ListView Paymentconfirmation_list;
	/**
	 * Holds whatever the last reply listed, provinces or cities; item clicks index into it by
	 * position, so it must match the adapter's rows.
	 */
	ArrayList<CityInfo> CityArrayList;
	BaseAdapter adapter;
	ImageView btn_back;
	/**
	 * Holds the province name after the first tap, then province and city names joined with no
	 * separator.
	 */
	String backString;
	String back_city_id;
	private String type;

	

	/**
	 * Only arg1 1 with arg2 200 and a non-null body is handled; any other reply leaves the current
	 * list on screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						CityArrayList = new ArrayList<CityInfo>();
						CityInfo Cityinfo;
						JSONObject datajson = (JSONObject) msg.obj;
						try {
							// Stored so getCitylist can append it to the next request.
							type = datajson.getString("type");
							JSONArray contentArray = datajson
									.getJSONArray("content");
							for (int i = 0; i < contentArray.length(); i++) {
								Cityinfo = new CityInfo();
								datajson = contentArray.getJSONObject(i);
								Cityinfo.cid = datajson.getString("cid");
								Cityinfo.cat_name = datajson
										.getString("cat_name");
								CityArrayList.add(Cityinfo);
							}
						} catch (JSONException e) {
							// The list is still rebuilt below, so entries parsed before the
							// failing one are shown.
							e.printStackTrace();
						}
						adapter = new Paymentconfirmation_city_adapter(
								mContext, CityArrayList);
						Paymentconfirmation_list.setAdapter(adapter);
						// The list now shown is the cities once a province has been chosen.
						index = back_city_id == null || back_city_id.equals("") ? 0 : 1;
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentconfirmation_area_selection);
		type = new String();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("地址选择");
		Paymentconfirmation_list = (ListView) findViewById(R.id.Paymentconfirmation_list);
		btn_back = (ImageView) findViewById(R.id.btn_back);
	}
	/**
	 * 0 while provinces are listed, 1 while cities are.
	 */
	int index=0;
	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(this);
		Paymentconfirmation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// First tap keeps the province name and id, then loads that province's cities into
				// the same list; index turns to 1 when they arrive.
				if (index==0) {
					backString = CityArrayList.get(position).cat_name;
					back_city_id = CityArrayList.get(position).cid;
					String param="provinceId="+back_city_id;
					getCitylist(param);
				} else {
				
					// For example "A" followed by city "B" gives "AB".
					backString = backString+CityArrayList.get(position).cat_name;
					Intent intent = new Intent();

					intent.putExtra("area", backString);
					intent.putExtra("area_id", CityArrayList.get(position).cid);
					// city_id carries the cid picked in the first stage; area_id is the cid just
					// tapped.
					intent.putExtra("city_id", back_city_id);

					// Result code 1 is the only code the address form reads back.
					setResult(1, intent);
					finish();
				}
			}
		});
		getCitylist("");
	}

	private void getCitylist(String data) {
		QHttpClient hc = QHttpClient.get(mContext);
		// For example, the first call sends "&type=" because both parts are still empty;
		// "provinceId=12" with type "t" sends "provinceId=12&type=t".
		data=data+"&type="+type;
		hc.PostConnection(QUrl.getCitylist, data, null, 1, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (index==0) {
				finish();
			}else {
				// In the city stage, back clears the province id and type and reloads the province
				// list instead of closing.
				index=0;
				back_city_id=new String();
				type=new String();
				getCitylist("");
			}
			break;
		default:
			break;

		}
	}
}
