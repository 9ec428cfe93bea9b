/*
 * Shows one shop's header, category menu and paged product list. The data comes from POSTs to the
 * shop-detail URL that carry the page number, shop_id and the chosen category in link_value.
 * Replies arrive on handler, where arg1 tells a first-page load (1) from a load-more (4). A
 * first-page load rebuilds the header, the menu and the adapter, while a load-more appends to the
 * existing list. Category taps push their link_value onto linkList and reload from page 1, and
 * back() pops that stack before it will finish the activity. The second list style has an
 * add-to-cart button that posts through cartHandler, detouring through LoginActivity when the user
 * is logged out.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.ShopListAdapter;
import com.priverix.ecampus.adapter.ShopListAdapter_two;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.datamanage.ShopItem;
import com.priverix.ecampus.datamanage.ShopMenuItem;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.MoMoRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActvitiy extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnMoreListener {
	private MoMoRefreshListView list;
	private BaseAdapter adapter;
	/**
	 * Products of the loaded pages; replaced on each first-page load and appended to by each
	 * load-more.
	 */
	private ArrayList<ShopItem> arrayList;
	/**
	 * Read from the launching Intent; 0 when the extra is absent.
	 */
	int shop_id;

	/**
	 * Menu containers for the three styles; on each load only the one chosen by shop_yangshi_type
	 * is filled.
	 */
	LinearLayout menu_lt_1;
	LinearLayout menu_lt_2;
	LinearLayout menu_lt_3;

	ImageView img_show_logo;
	View lt;
	ImageView img_bg;
	TextView txt_show_name;
	TextView txt_goods_count;
	TextView txt_shop_addr;
	RatingBar rat_shop_rating;
	TextView title_text;
	/**
	 * Menu style from the last reply that had categories; it also picks the adapter, with 1
	 * choosing ShopListAdapter and any other value ShopListAdapter_two. It keeps its previous
	 * value (0 at start) when a reply has no categories.
	 */
	int shop_yangshi_type;

	View menu_title_1;
	View menu_title_2;
	View menu_title_3;
	View title_btn;
	/**
	 * Holder around the second-style menu; title_btn toggles it and every first-page reply hides
	 * it.
	 */
	View sv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		shop_id = getIntent().getIntExtra("shop_id", 0);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		list = (MoMoRefreshListView) findViewById(R.id.list);
		list.setOnMoreListener(this);
		list.setOnRefreshListener(this);

		menu_lt_1 = (LinearLayout) findViewById(R.id.menu_lt_1);
		menu_lt_2 = (LinearLayout) findViewById(R.id.menu_lt_2);
		menu_lt_3 = (LinearLayout) findViewById(R.id.menu_lt_3);
		sv2 = findViewById(R.id.menu_sv_2);

		img_show_logo = (ImageView) findViewById(R.id.img_show_logo);
		lt = findViewById(R.id.lt);
		img_bg = (ImageView) findViewById(R.id.img_bg);
		txt_show_name = (TextView) findViewById(R.id.title);
		txt_goods_count = (TextView) findViewById(R.id.txt_goods_count);
		txt_shop_addr = (TextView) findViewById(R.id.txt_shop_addr);
		title_btn = findViewById(R.id.title_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		rat_shop_rating = (RatingBar) findViewById(R.id.rat_shop_rating);

		menu_title_1 = findViewById(R.id.menu_title_1);
		menu_title_2 = findViewById(R.id.menu_title_2);
		menu_title_3 = findViewById(R.id.menu_title_3);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		title_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sv2.getVisibility() == View.VISIBLE) {
					sv2.setVisibility(View.GONE);
				} else {
					sv2.setVisibility(View.VISIBLE);
				}
			}
		});

		// Dismissed by handler once the first-page reply arrives.
		showLoadingDialog("请稍候");

	}

	@Override
	protected void initEvents() {
		// Every first-page request resets to page 1; updatepage then advances page when the reply
		// is handled.
		page = 1;
		new QHttpClient(mContext).PostConnection(QUrl.shopdetail_url, "p=" + page + "&shop_id=" + shop_id
				+ "&type=1&link_value=" + link_value, null, 1, handler);
	}

	@Override
	public void onMore() {
		// Sends the page that updatepage already advanced past the last loaded one, and tags the
		// reply with arg1 4 so it is appended rather than replacing the list.
		new QHttpClient(mContext).PostConnection(QUrl.shopdetail_url, "p=" + page + "&shop_id=" + shop_id
				+ "&type=1&link_value=" + link_value, null, 4, handler);
	}

	@Override
	public void onRefresh() {
		initEvents();
	}

	/**
	 * Set by each successful first-page reply; 0 until then.
	 */
	private int total_page = 0;
	private int page = 1;

	/**
	 * Runs after each handled 200 reply to move page to the next one to fetch and to tell the list
	 * whether more exists. Example with total_page 3: the first load gives page 2 and ishaveMore,
	 * the next load-more gives 3 and ishaveMore, and the one after gives 4, so isnoMore stops
	 * further paging.
	 */
	private void updatepage() {
		page++;
		if (page > total_page) {
			list.isnoMore();
		} else {
			list.ishaveMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 2 with requestCode 5, the login started from the cart button, is
		// handled; it resends the add-to-cart for the aid saved before login.
		switch (resultCode) {
		case 2:
			switch (requestCode) {
			case 5:
				showLoadingDialog("请稍候");
				QHttpClient.get(mContext).PostConnection(QUrl.mallcart_url, "cart=" + aid + "||1", null, 1, cartHandler);
				break;

			}
			break;
		}
	}

	/**
	 * Product id from the last cart tap, kept so the request can be resent after a login.
	 */
	String aid;

	/**
	 * Created without a Looper argument during construction on the main thread, so its messages
	 * run on that thread and may touch views. arg1 is the tag passed to PostConnection and arg2 is
	 * compared against 200.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				// These run for every first-page reply, including replies that are not 200, so the
				// list's loading and refresh states are always ended.
				list.isloadingdone();
				sv2.setVisibility(View.GONE);
				list.onRefreshComplete();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						// A fresh list for each first-page load, so a refresh or category change
						// replaces the products instead of adding to them.
						arrayList = new ArrayList<ShopItem>();
						ArrayList<ShopMenuItem> shop_category_arr = new ArrayList<>();
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							String background_image = jsonObject.getString("background_image");
							total_page = jsonObject.getInt("total_page");
							// An empty background_image hides the header block lt.
							if (background_image.equals("")) {
								lt.setVisibility(View.GONE);
							} else {
								lt.setVisibility(View.VISIBLE);
							}
							ImageLoader.getInstance().DisplayImage(jsonObject.getString("picurl"), img_show_logo,
									false, 200);

							ImageLoader.getInstance().DisplayImage(background_image, img_bg, false, 500);

							// Compared with each menu entry's link_value to choose the highlighted
							// category.
							String current_shop_cat_id = jsonObject.getString("current_shop_cat_id");

							txt_show_name.setText(jsonObject.getString("subject"));
							txt_shop_addr.setText("所在地：" + jsonObject.getString("address"));
							rat_shop_rating.setRating((float) jsonObject.getDouble("stars"));
							txt_goods_count.setText("商品数：" + jsonObject.getString("pro_num"));
							JSONArray array = jsonObject.getJSONArray("prolist");
							for (int i = 0; i < array.length(); i++) {
								ShopItem item = new ShopItem();
								item.setAid(array.getJSONObject(i).getString("link_value"));
								item.setPicurl(array.getJSONObject(i).getString("pro_picurl"));
								item.setPrice(array.getJSONObject(i).getString("pro_price"));
								item.setPrice_old(array.getJSONObject(i).getString("pro_price_old"));
								item.setTitle(array.getJSONObject(i).getString("pro_subject"));
								item.setLink_type(array.getJSONObject(i).getString("link_type"));
								item.setLink_value(array.getJSONObject(i).getString("link_value"));
								arrayList.add(item);
							}
							
							
							// Clearing all three containers first stops menus piling up across
							// reloads and removes a menu from a container the new style no longer
							// uses.
							if (menu_lt_1.getChildCount() >0) {
								menu_lt_1.removeAllViews();
							}
							
							if (menu_lt_2.getChildCount() > 0) {
								menu_lt_2.removeAllViews();
							}
							
							if (menu_lt_3.getChildCount() > 0) {
								menu_lt_3.removeAllViews();
							}
							array = jsonObject.getJSONArray("shop_category_arr");

							// With no categories, all menu titles are hidden and shop_yangshi_type
							// is not read.
							if (array.length() > 0) {
								// A leading "all products" entry with link_value "0" is prepended,
								// so a reply whose current_shop_cat_id is "0" highlights it.
								ShopMenuItem item = new ShopMenuItem();
								item.link_value = "0";
								item.pro_subject = "全部商品";
								shop_yangshi_type = jsonObject.getInt("shop_yangshi_type");
								shop_category_arr.add(item);
								for (int i = 0; i < array.length(); i++) {
									ShopMenuItem item2 = new ShopMenuItem();
									item2.link_value = array.getJSONObject(i).getString("link_value");
									item2.pro_subject = array.getJSONObject(i).getString("pro_subject");
									shop_category_arr.add(item2);
								}

								if (shop_yangshi_type == 1) {
									menu_title_1.setVisibility(View.VISIBLE);
									menu_title_2.setVisibility(View.GONE);
									menu_title_3.setVisibility(View.GONE);

									getMenu1(menu_lt_1, shop_category_arr, current_shop_cat_id);
								} else if (shop_yangshi_type == 2) {
									menu_title_1.setVisibility(View.GONE);
									menu_title_2.setVisibility(View.VISIBLE);
									menu_title_3.setVisibility(View.GONE);
									getMenu2(menu_lt_2, shop_category_arr, current_shop_cat_id);
								} else {
									shop_yangshi_type = 2;
									menu_title_1.setVisibility(View.GONE);
									menu_title_2.setVisibility(View.GONE);
									menu_title_3.setVisibility(View.VISIBLE);
									getMenu2(menu_lt_3, shop_category_arr, current_shop_cat_id);
								}
							} else {
								menu_title_1.setVisibility(View.GONE);
								menu_title_2.setVisibility(View.GONE);
								menu_title_3.setVisibility(View.GONE);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						updatepage();

						if (shop_yangshi_type == 1) {
							adapter = new ShopListAdapter(ShopActvitiy.this, arrayList);
						} else {
							adapter = new ShopListAdapter_two(ShopActvitiy.this, arrayList, new ShopListAdapter_two.CarClick() {

								@Override
								public void onClick(String id) {
									// Saved before branching so onActivityResult can resend it
									// after login.
									aid = id;
									if (mApplication.loginState) {
										showLoadingDialog("请稍候");
										QHttpClient.get(mContext).PostConnection(QUrl.mallcart_url, "cart=" + aid + "||1",
												null, 1, cartHandler);
									} else {
										Intent intent = new Intent(mContext, LoginActivity.class);
										startActivityForResult(intent, 5);
									}

								}
							});
						}
						list.setAdapter(adapter);
					}
					break;

				}
				break;
			case 4:
				// Load-more replies skip the header and menu work, and they need an earlier
				// first-page reply to have created arrayList and adapter.
				list.isloadingdone();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject obj = (JSONObject) msg.obj;
						try {
							JSONArray array = obj.getJSONArray("prolist");
							for (int i = 0; i < array.length(); i++) {
								ShopItem item = new ShopItem();
								item.setAid(array.getJSONObject(i).getString("link_value"));
								item.setPicurl(array.getJSONObject(i).getString("pro_picurl"));
								item.setPrice(array.getJSONObject(i).getString("pro_price"));
								item.setPrice_old(array.getJSONObject(i).getString("pro_price_old"));
								item.setTitle(array.getJSONObject(i).getString("pro_subject"));
								item.setLink_type(array.getJSONObject(i).getString("link_type"));
								item.setLink_value(array.getJSONObject(i).getString("link_value"));
								// Appended to the list the current adapter was constructed with,
								// which notifyDataSetChanged then reports.
								arrayList.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						updatepage();
						adapter.notifyDataSetChanged();
					}
					break;
				}
				break;
			}
		}
	};

	/**
	 * Category filter sent with every request; empty means no category has been chosen from the
	 * menu.
	 */
	String link_value = "";

	/**
	 * linkList works as a stack of chosen categories. Example: after tapping A then B it is [A,
	 * B]; back drops B and reloads A, then drops A and reloads with an empty link_value, and only
	 * a third back finishes.
	 */
	private void back() {
		if (linkList.size() > 0) {
			showLoadingDialog("请稍候");
			linkList.remove(linkList.size() - 1);
			if (linkList.size() == 0) {
				link_value = "";
			} else {
				link_value = linkList.get(linkList.size() - 1);
			}
			initEvents();
		} else {
			finish();
		}
	}

	/**
	 * Builds one menu entry per category and highlights the one matching current_id. A tap sets
	 * link_value, pushes it on linkList for back() and reloads from page 1.
	 */
	private void getMenu1(LinearLayout view, ArrayList<ShopMenuItem> arrayList, String current_id) {
		for (int i = 0; i < arrayList.size(); i++) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.common_menu_item, null);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			String subject = arrayList.get(i).pro_subject;
			final String value = arrayList.get(i).link_value;
			if (current_id.equals(value)) {
				text.setTextColor(Color.WHITE);
				text.setBackgroundColor(0xff67b221);

			}
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					link_value = value;
					linkList.add(value);
					showLoadingDialog("请稍候");
					onRefresh();
				}
			});
			text.setText(subject);
			view.addView(itemView);
		}
	}

	/**
	 * Shared by both menu builders and back(); each tap pushes onto it, even a repeat tap on the
	 * same category.
	 */
	ArrayList<String> linkList = new ArrayList<String>();

	/**
	 * Works like getMenu1 but uses the second item layout, and the highlighted entry's name also
	 * becomes title_text, the label on the button that toggles sv2.
	 */
	private void getMenu2(LinearLayout view, ArrayList<ShopMenuItem> arrayList, String current_id) {
		for (int i = 0; i < arrayList.size(); i++) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.common_menu_item_2, null);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			String subject = arrayList.get(i).pro_subject;
			final String value = arrayList.get(i).link_value;
			if (current_id.equals(value)) {
				text.setTextColor(Color.WHITE);
				text.setBackgroundColor(0xff67b221);
				title_text.setText(subject);
			}
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					link_value = value;
					linkList.add(value);
					showLoadingDialog("请稍候");
					onRefresh();
				}
			});
			text.setText(subject);
			view.addView(itemView);
		}
	}

	/**
	 * Handles add-to-cart replies: on 200 the server's info text is toasted, and any other status
	 * under tag 1 shows a generic network-failure toast.
	 */
	Handler cartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							showCustomToast(jsonObject.getString("info"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;

				default:
					showCustomToast("网络连接失败，请稍后再试");
					break;
				}
				break;
			}
		}
	};
}
