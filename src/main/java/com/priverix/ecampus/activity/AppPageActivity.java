/*
 * Shows a page built from server JSON, fetched from NEW_APP_PAGE plus the "pageid" intent extra.
 * onCreate binds the views; initEvents then shows a loading dialog and posts the first request.
 * Pull-to-refresh posts the same request, and both use tag 1. On status 200 the handler sets the
 * title and rebuilds the body from the "content" array. Any other status shows a toast. initaddlt
 * clears the container and picks a ViewUtils builder for each entry by its numeric "type".
 */
package com.priverix.ecampus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.ViewUtils;
import com.priverix.ecampus.view.RefreshableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPageActivity extends BaseActivity {
	private LinearLayout addlt;
	private RefreshableView Refreshlt;
	private ImageView btn_back;
	String url;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// Both the refresh indicator and the dialog are ended before the status is
				// checked, so they close whether the request succeeded or failed.
				Refreshlt.finishRefresh();
				dismissLoadingDialog();
				switch (msg.arg2) {
				case 200:
					// A 200 response with no parsed object leaves the page unchanged.
					if (msg.obj!=null) {
						JSONObject jsonObject = (JSONObject)msg.obj;
						try {
							((TextView)findViewById(R.id.title)).setText(jsonObject.getString("title"));
							initaddlt(jsonObject.getJSONArray("content"));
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

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = QUrl.NEW_APP_PAGE+getIntent().getStringExtra("pageid");
		setContentView(R.layout.activity_apppage);
		Refreshlt = (RefreshableView)findViewById(R.id.refreshlt);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		addlt = (LinearLayout)findViewById(R.id.lt);
		// initViews wires the back button and the refresh listener before initEvents sends the
		// first request.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Refreshlt.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				QHttpClient.get(AppPageActivity.this).PostConnection(url, "", null, 1, handler);
			}
		});
		
		
	}

	@Override
	protected void initEvents() {
		showLoadingDialog("请稍候");
		// Uses the same tag 1 as refresh, so the first load and later refreshes share one handler
		// branch.
		QHttpClient.get(this).PostConnection(url, "", null, 1, handler);
	}
	private void initaddlt(JSONArray jsonarray) throws JSONException{
		// Clearing first makes a refresh replace the body instead of appending a second copy.
		addlt.removeAllViews();
		for (int i=0; i< jsonarray.length(); i++) {
			// Each entry gets its own ViewUtils instance.
			ViewUtils mViewUtil = new ViewUtils((Activity) mContext);
			JSONObject jsonObject = jsonarray.getJSONObject(i);
			// getInt throws when "type" is missing or not numeric, which stops the loop; entries
			// added before it stay on screen.
			int type = jsonObject.getInt("type");

			// Handled types are 1 to 7, 21 and 22; any other type is skipped. Types 2 and 3 share
			// one builder and pass the type along, for example {"type":3} calls GetView2or3 with
			// 3, and types 5 and 6 work the same way with the screen width added.
			switch (type) {
				case 1:
					mViewUtil.GetView1(jsonObject, addlt, mScreenWidth);

					break;
				case 2:
					mViewUtil.GetView2or3(jsonObject, addlt, 2);
					break;
				case 3:
					mViewUtil.GetView2or3(jsonObject, addlt, 3);
					break;
				case 4:
					mViewUtil.GetView4(jsonObject, addlt);
					break;
				case 5:
					mViewUtil.GetView5or6(jsonObject, addlt, mScreenWidth,5);
					break;
				case 6:
					mViewUtil.GetView5or6(jsonObject, addlt, mScreenWidth,6);
					break;
				case 7:
					mViewUtil.GetView7(jsonObject, addlt);
					break;
				case 21:
					mViewUtil.GetView21(jsonObject, addlt, mScreenWidth);
					break;
				case 22:
					mViewUtil.GetView22(jsonObject, addlt, mScreenWidth);
					break;
			}
		}
	}
}
