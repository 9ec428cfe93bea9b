/*
 * Lists the user's reviews from Pinglun_url in pages of five, with pull-down refresh, pull-up
 * paging and a badge for the count of items not yet reviewed. loaddata and onRefresh restart from
 * MIN=0 and replace jsonArray and the adapter. onLoadMore appends the next page to jsonArray.
 * getMore builds every range and sets MIN to that range's end. All replies arrive at mUIHandler,
 * which also ends both pull indicators.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.ThemeActivity;
import com.priverix.ecampus.adapter.ReviewsAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.QLoadfailed;
import com.priverix.ecampus.util.QLoadingDialog;
import com.priverix.ecampus.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评
 */
public class Reviews extends ThemeActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews);
		loadfailed = new QLoadfailed(this);
		loadingDialog = new QLoadingDialog(this);
		httpClient = new QHttpClient(this);
		btn_weidianpin = (RelativeLayout) findViewById(R.id.btn_weidianpin);
		txt_subnum = (TextView) findViewById(R.id.txt_subnum);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的点评");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens the list of items not yet reviewed.
		btn_weidianpin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Reviews.this,
						NotReviews.class);
				startActivity(intent);

			}
		});
		mListView = (ListView) findViewById(R.id.xListView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView.setOnItemClickListener(ItemClickListener);
		loaddata();
	}

	/**
	 * Sends the same first-page request as loaddata but without the loading dialog, for the
	 * pull-down gesture.
	 */
	public void onRefresh() {
		MIN = 0;
		httpClient.PostConnection(QUrl.Pinglun_url,
				getMore(), null, WHAT_DID_LOAD_DATA, mUIHandler);
	}

	void loaddata() {
		loadingDialog.showLoadingDialog();
		MIN = 0;
		httpClient.PostConnection(QUrl.Pinglun_url,
				getMore(), null, WHAT_DID_LOAD_DATA, mUIHandler);
	}

	/**
	 * Builds the range query and moves MIN to its end, so each call asks for the next range. From
	 * MIN=0 the first call gives min=0&max=5 and sets MIN to 5. The next call gives min=6&max=10
	 * and sets MIN to 10.
	 */
	private String getMore() {
		String moreString = null;
		int max = 5;
		MAX = MIN + max;
		if (MIN == 0) {
			moreString = "min=" + MIN + "&max=" + MAX;
		} else {
			moreString ="min="+(MIN+1)+"&max="+MAX;
		}
		MIN = MAX;
		return moreString;
	}

	public void onLoadMore() {
		httpClient.PostConnection(QUrl.Pinglun_url,
				getMore(), null, WHAT_DID_MORE, mUIHandler);
	}

	/**
	 * Reloads each time the screen comes to the front. Because onResume also follows onCreate, the
	 * first start sends two load requests.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loaddata();
	}
	private final int WHAT_DID_LOAD_DATA = 0x0;
	private final int WHAT_DID_MORE = 0x2;

	private int MIN = 0;
	private int MAX = -1;
	private final int INDEX = 5;

	private PullToRefreshView mPullToRefreshView;
	private QHttpClient httpClient;
	private ListView mListView;
	private ReviewsAdapter adapter;
	private ImageView btn_back;
	private TextView title, txt_subnum;
	private QLoadfailed loadfailed;
	private QLoadingDialog loadingDialog;
	private RelativeLayout btn_weidianpin;
	/**
	 * Starts empty. Each load reply replaces it, and each more reply appends to it.
	 */
	private JSONArray jsonArray = new JSONArray();
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Hides the dialog and ends both pull indicators for every reply, whichever
				// gesture started the request.
				loadingDialog.hideloadingDialog();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				switch (msg.arg1) {
				case WHAT_DID_LOAD_DATA:// 加载数据
					switch (msg.arg2) {
					case 200:// 请求成功

						if (msg.obj != null) {
							loadfailed.showXListView();
							JSONObject jsonObject = (JSONObject) msg.obj;
							// A reply without content throws JSONException, which the outer catch
							// handles by printing the stack trace.
							jsonArray = jsonObject.getJSONArray("content");
							try {
								// uncomment_num drives the badge: zero hides it, and a missing
								// value leaves it unchanged.
								int subnum = jsonObject.getInt("uncomment_num");
								if (subnum != 0) {
									txt_subnum.setText(subnum + "");
									txt_subnum.setVisibility(View.VISIBLE);
								} else {
									txt_subnum.setVisibility(View.GONE);
								}
							} catch (Exception e) {
							}
							if (jsonArray.length() > 0) {
								adapter = new ReviewsAdapter(

										Reviews.this, jsonArray);
								mListView.setAdapter(adapter);

							} else {
								// An empty result still gets an adapter, so old rows are cleared,
								// and the empty view is shown with a retry listener.
								adapter = new ReviewsAdapter(Reviews.this, jsonArray);
								mListView.setAdapter(adapter);
								loadfailed
										.showLoadNull(loadfailedclickListener);
							}

						} else {
							loadfailed.showLoadFailed(loadfailedclickListener);
						}
						break;
					default:
						loadfailed.showLoadFailed(loadfailedclickListener);
						break;
					}
					break;

				case WHAT_DID_MORE:// 更多
					switch (msg.arg2) {
					case 200:
						if (msg.obj != null) {
							loadfailed.showXListView();
							JSONObject jsonObject = (JSONObject) msg.obj;
							JSONArray newjsonArray = jsonObject
									.getJSONArray("content");

							// Adds each new review to jsonArray, then the adapter is notified
							// below.
							for (int i = 0; i < newjsonArray.length(); i++) {
								JSONObject object = newjsonArray
										.getJSONObject(i);
								jsonArray.put(object);
							}
							try {
								int subnum = jsonObject.getInt("uncomment_num");
								if (subnum != 0) {
									txt_subnum.setText(subnum + "");
									txt_subnum.setVisibility(View.VISIBLE);
								} else {
									txt_subnum.setVisibility(View.GONE);
								}
							} catch (Exception e) {
							}
							// Every LOAD reply with a list, empty or not, has set the adapter.
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						// A failed page shows the failure view. Tapping it calls loaddata, which
						// restarts from the first page.
						loadfailed.showLoadFailed(loadfailedclickListener);
						break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	};
	 AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	/**
	 * Retry action for the empty and failed views. It reloads from the first page with the loading
	 * dialog shown.
	 */
	private View.OnClickListener loadfailedclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loaddata();
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		onLoadMore();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		onRefresh();
	}
}
