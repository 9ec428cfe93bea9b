/*
 * Fetches the app list by posting type=applist to module_url with tag 1. The handler turns the
 * reply's "content" array into arrayList and a fresh NearByPeopleAdapter. A row tap packs that
 * row's id, is_add, name, icon URL and description into extras and waits for a result. The click
 * listener indexes arrayList by position, so it must stay the same list the adapter shows.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.NearByPeopleAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加应用: the apps the server offers, each marked added or not. A tap opens APPProfile, and when
 * it reports a change (result 1) the list reloads and this screen answers result 1 too, so the
 * home tab reloads its app row.
 */
public class Directory extends BaseActivity {

	ListView list;
	ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();

	/**
	 * arg1 is the request tag, and only 1 is used here; arg2 is the HTTP status. Any status other
	 * than 200 shows the no-network toast. The loading dialog is dismissed first for every reply.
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
							JSONArray array = ((JSONObject) msg.obj).getJSONArray("content");
							// A new list replaces the old one and a new adapter is built on it, so
							// clicks index exactly the rows on screen. A JSONException before
							// setAdapter leaves the old adapter showing.
							arrayList = new ArrayList<JSONObject>();
							for (int i = 0; i < array.length(); i++) {
								arrayList.add(array.getJSONObject(i));
							}
							list.setAdapter(new NearByPeopleAdapter(mContext, arrayList));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					showCustomToast("当前无网络连接");
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("添加应用");
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Each extra is read by key. If one key is missing, the exception is printed
					// and nothing opens.
					JSONObject app = arrayList.get(position);
					Intent intent = new Intent(mContext, APPProfile.class);
					intent.putExtra("id", app.getInt("id"));
					intent.putExtra("state", app.getInt("is_add"));
					intent.putExtra("name", app.getString("app_name"));
					intent.putExtra("url", app.getString("icon_url"));
					intent.putExtra("description", app.getString("description"));
					startActivityForResult(intent, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Load is called from initEvents, so the list is fetched once on create and again only
		// after a result of 1.
		Load();
	}

	private void Load() {
		showLoadingDialog("加载中...");
		new QHttpClient(mContext).PostConnection(QUrl.module_url, "type=applist", null, 1, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			setResult(1);
			Load();
		}
	}
}
