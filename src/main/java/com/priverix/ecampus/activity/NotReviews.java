/*
 * Fetches the pending-review list from uncomment_url on every resume and on pull-down, and sends
 * each reply to mUIHandler. The handler closes the loading dialog and the header refresh, then
 * shows the list, the empty view or the failure view through QLoadfailed. An empty reply still
 * sets an empty adapter before the empty view replaces it. A failed or null reply shows the
 * failure view, and clicking it calls loaddata again.
 */
package com.priverix.ecampus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.ThemeActivity;
import com.priverix.ecampus.adapter.NotReviewAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.QLoadfailed;
import com.priverix.ecampus.util.QLoadingDialog;
import com.priverix.ecampus.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待点评: the ordered items still to be reviewed. A row's submit opens WriteReviews; the list
 * reloads each time the screen returns, so a reviewed item leaves it.
 */
public class NotReviews extends ThemeActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private QHttpClient httpClient;
	private QLoadfailed loadfailed;
	private QLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_reviews);
		loadfailed = new QLoadfailed(this);
		loadingDialog = new QLoadingDialog(this);
		httpClient = new QHttpClient(this);
		((TextView) findViewById(R.id.title)).setText("待点评");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.xListView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onResume() {
		// onResume also follows onCreate, so this is the first load as well.
		super.onResume();
		loaddata();
	}

	void loaddata() {
		loadingDialog.showLoadingDialog();
		// The body is empty and the tag is 0. The handler only reads arg2, so the tag plays no
		// part.
		httpClient.PostConnection(QUrl.uncomment_url, "", null, 0, mUIHandler);
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.hideloadingDialog();
			// This runs for every reply, including loaddata replies that started no pull-down.
			mPullToRefreshView.onHeaderRefreshComplete();
			switch (msg.arg2) {
			case 200:
				if (msg.obj != null) {
					try {
						// The list view is shown before the count is checked, and the empty view
						// takes over when the array has no items.
						loadfailed.showXListView();
						JSONArray jsonArray = ((JSONObject) msg.obj).getJSONArray("content");
						mListView.setAdapter(new NotReviewAdapter(NotReviews.this, jsonArray));
						if (jsonArray.length() == 0) {
							loadfailed.showLoadNull(loadfailedclickListener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					loadfailed.showLoadFailed(loadfailedclickListener);
				}
				break;
			default:
				loadfailed.showLoadFailed(loadfailedclickListener);
				break;
			}
		}
	};

	private View.OnClickListener loadfailedclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loaddata();
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Unlike loaddata, no loading dialog is opened here. The handler still calls
		// hideloadingDialog and onHeaderRefreshComplete.
		httpClient.PostConnection(QUrl.uncomment_url, "", null, 0, mUIHandler);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The whole list comes in one reply, so there is nothing more to load.
		view.onFooterRefreshComplete();
	}
}
