/*
 * Lets the user pick a school through a server-driven list that can be several levels deep.
 * getlist posts the current type and a parent id. cityHandler stores the reply's is_request and
 * type and flattens its letter groups into CityChoiceInfo rows. A tap either loads the next level,
 * keeping the tapped name as province, or, when is_request is not 1, saves province and the chosen
 * name to Session, returns result 101 and closes.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.Session;
import com.priverix.ecampus.ThemeActivity;
import com.priverix.ecampus.adapter.CityAdapter;
import com.priverix.ecampus.datamanage.CityChoiceInfo;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList extends ThemeActivity {

	private ListView listView;
	private ImageView btn_back;
	TextView Location_City;
	CityAdapter cityAdapter;
	private ArrayList<CityChoiceInfo> arrayList;
	private String type;
	String province;
	/**
	 * Taken from the latest reply; 1 means a tap loads another level instead of choosing.
	 */
	private int is_request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		((TextView) findViewById(R.id.title)).setText("学校选择");

		// Both start empty, so the first request sends an empty type and id, and the back button
		// knows it is at the top level.
		type = new String();
		province = new String();
		Location_City = (TextView) findViewById(R.id.city);
		listView = (ListView) findViewById(R.id.list_city);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back from any lower level resets to the top list instead of closing, however
				// deep the user went.
				if (province.equals("")) {
					finish();
				} else {
					province = new String();
					type = new String();
					getlist("");
				}
			}
		});
		// 列表
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (is_request == 1) {
					// The tapped name is kept as province for setCityandprovince, and its id is sent.
					province = arrayList.get(position).city;
					getlist(arrayList.get(position).id);
				} else {
                   
					// If the first reply already has is_request other than 1, province is still
					// empty here.
					Session.get(CityList.this).setCityandprovince(province,arrayList.get(position).city);
					Intent intent = new Intent();
					CityList.this.setResult(101, intent);
					CityList.this.finish();
				}
			}
		});

		getlist("");
	}

	private void getlist(String id) {

		// Tag 0; cityHandler checks neither the tag nor the status, only that a body came back.
		QHttpClient.get(this).PostConnection(QUrl.citylist_url,
				"type=" + type + "&id=" + id, null, 0, cityHandler);

	}

	private Handler cityHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {

				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					is_request = jsonObject.getInt("is_request");

					// Kept so the next getlist call sends the type the server returned.
					type = jsonObject.getString("type");
					JSONArray array = jsonObject.getJSONArray("content");
					arrayList = new ArrayList<CityChoiceInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject1 = array.getJSONObject(i);
						// Read before jsonObject1 is reused for each city below.
						String title = jsonObject1.getString("zimu");
						JSONArray cityArray = jsonObject1.getJSONArray("cities");
						for (int j = 0; j < cityArray.length(); j++) {
							CityChoiceInfo choiceInfo = new CityChoiceInfo();
							jsonObject1 = cityArray.getJSONObject(j);
							// Only the first row of a group has havetitle set, so a group A with
							// two cities gives the rows (A, true) and (A, false).
							if (j == 0) {
								choiceInfo.havetitle = true;
							} else {
								choiceInfo.havetitle = false;
							}

							choiceInfo.title = title;
							choiceInfo.city = jsonObject1.getString("name");
							choiceInfo.id = jsonObject1.getString("id");
							arrayList.add(choiceInfo);
						}

					}

					cityAdapter = new CityAdapter(CityList.this, arrayList);
					listView.setAdapter(cityAdapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		};
	};

}
