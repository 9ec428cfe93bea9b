/*
 * Shows a list of goods or shops from the search endpoint, with filter pop-ups, a goods/shops
 * toggle and paging. Load, Refresh and More each post a query built from the current filters to
 * the same URL. The reply comes back on handler, with LOAD or MORE in arg1 and the HTTP status in
 * arg2. A LOAD reply replaces list_array and the adapter and refreshes the filter labels, while a
 * MORE reply appends rows. min holds the next page start: it is reset to 0 before a full load and
 * advanced by update after each successful reply.
 */
package com.priverix.ecampus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.ResListAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.MoMoRefreshListView;
import com.priverix.ecampus.view.PopuOfDouble;
import com.priverix.ecampus.view.PopuOfSingle;
import com.priverix.ecampus.view.PopuOfSingle_2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as pull-to-refresh and load-more listener for its own list, and as click listener for the
 * filter labels, the toggle, the back and search buttons and the failure image.
 */
public class ResListActivity extends BaseActivity  implements MoMoRefreshListView.OnRefreshListener,
		View.OnClickListener, MoMoRefreshListView.OnMoreListener{

	QHttpClient httpClient;
	ImageView loadfail;
	ResListAdapter adapter;
	
	/**
	 * Rows currently shown. Each LOAD reply replaces it and each MORE reply grows it. Item clicks
	 * index it with position-1.
	 */
	public ArrayList<JSONObject> list_array;
	MoMoRefreshListView list;
	//搜索关键字
	String keyword = "";
	//分类ID
	int cat_id = 0;
	//查询起点数据
	int min = 0;
	/**
	 * Total match count from the last LOAD reply. MORE replies do not update it, so paging checks
	 * against that total.
	 */
	int num = 0;
	/**
	 * Filter groups from the last LOAD reply. Each holds a name shown on its label and a content
	 * array passed to its pop-up. They stay null until a reply arrives.
	 */
	JSONObject categoryJson,areaJson,hotJson;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the main thread for every reply. arg1 is the request kind, arg2 the HTTP status
		// and obj the parsed JSON.
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case LOAD:
				list.isloadingdone();
				list.onRefreshComplete();
				// Re-enables the goods/shops toggle, which onClick disables while its load is
				// pending.
				findViewById(R.id.btn_sai).setClickable(true);
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							// If any key is missing, this throws and the empty catch ends handling
							// of the reply, so the views keep their previous state.
							JSONArray array = jsonObject.getJSONArray("list");
							list_array = new ArrayList<JSONObject>();
							//分类数据
							categoryJson = jsonObject.getJSONObject("category");
							//区域
							areaJson = jsonObject.getJSONObject("area");
							//推荐
							hotJson = jsonObject.getJSONObject("hot");
							num = jsonObject.getInt("num");
							
							//更新可选项
							txt_city.setText(categoryJson.getString("name"));
							txt_theme.setText(areaJson.getString("name"));
							txt_recommended.setText(hotJson.getString("name"));
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								list_array.add(object);
							}
							//商家或者商品
							if(list_type==1){
								btn_search.setText(keyword+"（"+num+"件商品）");
							}else{
								btn_search.setText(keyword+"（"+num+"家店铺）");
							}
							// With no rows, the blank image takes the list's place.
							if (list_array.size() > 0) {
								loadfail.setVisibility(View.GONE);
								adapter = new ResListAdapter(ResListActivity.this,mContext, list_array,list_type);
								list.setAdapter(adapter);
								loadfail.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							} else {
								loadfail.setImageResource(R.drawable.kongbai_null);
								loadfail.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
							}
							// Load and Refresh set min to 0, so this moves it to 10 for the first
							// More.
							update(num);
						} catch (Exception e) {
						}
					}
					break;
				// Any status other than 200 hides the list and shows the failure image, and
				// tapping that image calls Load.
				default:
					list.setVisibility(View.GONE);
					loadfail.setImageResource(R.drawable.kongbai_failed);
					loadfail.setVisibility(View.VISIBLE);
					break;
				}
				break;

			case MORE:
				list.isloadingdone();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject obj = (JSONObject) msg.obj;
						try {
							JSONArray array = obj.getJSONArray("list");
							// Appends the page to list_array, then notifies the adapter and
							// advances min by another 10.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								list_array.add(object);
							}
							adapter.notifyDataSetChanged();
							update(num);
						} catch (Exception e) {
						}
					}
					break;
				// A failed page skips update, so min is unchanged and the next pull asks for the
				// same range.
				default:
					break;
				}
				break;
			}
		}
	};
	
	//1为商品，否则为店铺
	int list_type = 1;
	/**
	 * Passed to PostConnection as the request kind and read back from msg.arg1 in handler.
	 */
	final int LOAD = 1, MORE = 3;
	//推荐条件
	String hot = "";
	//价格条件
	String price = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reslist);
		httpClient = new QHttpClient(mContext);
		initViews();
		initEvents();
	}

	protected void initViews() {
		loadfail = (ImageView) findViewById(R.id.loadfail);
		list = (MoMoRefreshListView) findViewById(R.id.list);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_theme = (TextView) findViewById(R.id.txt_theme);
		txt_recommended = (TextView) findViewById(R.id.txt_recommended);
		btn_search = (TextView) findViewById(R.id.btn_search);
		
		//商品或店铺
		list_type = getIntent().getIntExtra("list_type", 1);
		//商品分类，0为关键字搜索
		cat_id = getIntent().getIntExtra("cid", 0);
		// A cid of 0 means a keyword search, so cat_name from the intent becomes the keyword.
		// Otherwise keyword stays empty.
		if(cat_id==0){
			keyword=getIntent().getStringExtra("cat_name");
		}
		btn_search.setText(keyword);
		min = 0;
		
	}
	
	@Override
	protected void initEvents() {
		list.setOnMoreListener(this);
		list.setOnRefreshListener(this);
		findViewById(R.id.txt_city).setOnClickListener(this);
		findViewById(R.id.txt_theme).setOnClickListener(this);
		findViewById(R.id.txt_recommended).setOnClickListener(this);
		findViewById(R.id.btn_sai).setOnClickListener(this);
		loadfail.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_search.setOnClickListener(this);
		// Only goods open a detail screen on tap. onClick swaps this listener when the type is
		// toggled.
		if(list_type==1){
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try {
							Intent intent = new Intent(mContext, ResActivity.class);
							// position is one ahead of its index in list_array, so position-1
							// picks the tapped row, whose aid goes to the detail screen.
							String aid = list_array.get(position-1).getString("aid");
							intent.putExtra("aid", aid);
							startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Starts the first load once all listeners are in place.
		Load(keyword, list_type);
	}

	/**
	 * Clears the hot and price filters, resets cat_idkey to the intent's category and asks for
	 * rows 0 to 10 with the loading dialog shown.
	 */
	private void Load(String keyword,int pro_type) {
		min=0;
		price = "";
		hot = "";
		cat_idkey = cat_id;
		showLoadingDialog("加载中...");
		//提交搜索要求
		httpClient.PostConnection(
				QUrl.searchlist_url,
				"cat_id=" + cat_id + "&pro_type="+pro_type+"&keyword=" + URLEncoder.encode(keyword)
						+ "&min=0"+"&max="+10 + "&hot=" + hot +"&price="+price, null, LOAD,
				handler);
	}
	/**
	 * Requests the next ten rows with the current filters. For example, with min=20 it sends
	 * min=20&max=30. min itself moves only when the reply reaches update.
	 */
	private void More(String keyword,int pro_type ) {
		httpClient.PostConnection(
				QUrl.searchlist_url,
				"cat_id=" +   cat_idkey + "&pro_type="+pro_type+"&keyword=" + URLEncoder.encode(keyword)
						+ "&min="+min+"&max="+(min+10) + "&hot=" + hot +"&price="+price, null, MORE,
				handler);
	}
	/**
	 * Reloads from the first page but keeps the chosen filters, unlike Load. The reply is handled
	 * as LOAD and replaces the list.
	 */
	private void Refresh(String keyword,int pro_type ) {
		min=0;
		httpClient.PostConnection(
				QUrl.searchlist_url,
				"cat_id=" + cat_idkey + "&pro_type="+pro_type+"&keyword=" + URLEncoder.encode(keyword)
						+ "&min="+0+"&max="+(min+10) + "&hot=" + hot +"&price="+price, null, LOAD,
				handler);
	}
	@Override
	public void onRefresh() {
		Refresh(keyword, list_type);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_sai:
			//切换商品和店铺
			if(list_type==1){
				list_type=2;
				list.setOnItemClickListener(null);
			}else{
				list_type=1;
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						try {
							Intent intent = new Intent(mContext, ResActivity.class);
							String aid = list_array.get(position-1).getString("aid");
							intent.putExtra("aid", aid);
							startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			}
			//开关点按
			v.setClickable(false);
			Load(keyword, list_type);
			break;
		case R.id.txt_city:
			// The pop-ups need the options from a prior LOAD reply. Before one arrives, tapping a
			// label does nothing.
			if(categoryJson!=null){
			//已经获取分类
				try {
					categoryPopupWindow = new PopuOfDouble(mContext, findViewById(v
							.getId()), categoryHandler,categoryJson.getString("name"),categoryJson.getJSONArray("content"));
					categoryPopupWindow.showWindow();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		case R.id.txt_theme:
			if(areaJson!=null){
				try {
					popuOfSingle = new PopuOfSingle(mContext, findViewById(v
							.getId()), areaHandler,areaJson.getString("name"),areaJson.getJSONArray("content"));
					popuOfSingle.showWindow();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		case R.id.txt_recommended:
			if(hotJson!=null){
				try {
					popuOfSingle_2 = new PopuOfSingle_2(mContext, findViewById(v
							.getId()), hotHandler,hotJson.getString("name"),hotJson.getJSONArray("content"));
					popuOfSingle_2.showWindow();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		case R.id.loadfail:
			Load(keyword, list_type);
			break;
		default:
			break;
		}
	}
	@Override
	public void onMore() {
		More(keyword, list_type);
	}

	/**
	 * Advances in steps of 10; with num=25, min becomes 10, 20 and then 30, and 30 >= 25 ends
	 * paging. When min equals num, the last page has been shown and no more is offered.
	 */
	private void update(int num) {
		min+=10;
		if(min >= num){
			list.isnoMore();
		}else{
			list.ishaveMore();
		}
	}

	
	private PopuOfDouble categoryPopupWindow;
	private PopuOfSingle popuOfSingle;
	private PopuOfSingle_2 popuOfSingle_2;

	TextView txt_city,txt_theme,txt_recommended,btn_search;
	

	/**
	 * Category sent by More and Refresh. categoryHandler sets it from the pop-up choice and Load
	 * resets it to cat_id.
	 */
	int cat_idkey=0;
	
	
	/**
	 * Receives the category pop-up's choice, with the id in arg1 and its name in obj. It shows the
	 * name on the label and reloads from the first page with that category.
	 */
	@SuppressLint("HandlerLeak")
	public Handler categoryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			//分类选择
			if (msg.obj!=null) {
				//关闭分类选择
				categoryPopupWindow.hideWindow();
				cat_idkey=msg.arg1;
				txt_city.setText(((String)msg.obj));
				//刷新列表
				showLoadingDialog("加载中...");
				Refresh(keyword,list_type);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler areaHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj!=null) {
				popuOfSingle.hideWindow();
				hot=msg.arg1+"";
				txt_theme.setText(((String)msg.obj));
				showLoadingDialog("加载中...");
				Refresh(keyword,list_type);
			}
		}
	};
	
	/**
	 * obj carries the chosen price text, which is both sent as the price filter and shown on the
	 * label before the list reloads from the first page.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj!=null) {
				popuOfSingle_2.hideWindow();
				price=(String) msg.obj;
				txt_recommended.setText(price);
				showLoadingDialog("加载中...");
				Refresh(keyword,list_type);
			}
		}
	};

	
}
