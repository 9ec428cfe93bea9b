/*
 * Loads one product by the aid extra, posting with tag 1 to productdetail_url. The shared handler
 * fills the views, collects the picture URLs into piclist, shows the shop button when shop_id is
 * non-zero and builds the review rows. Adding to the cart posts with tag 2 and only toasts the
 * server's info text. count, piclist and shop_id are the state the click handler reads, so the
 * gallery click does nothing until the detail reply has filled piclist.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.adapter.EvaluationAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 for the "aid" extra: picture, name, price, struck old price, description and the
 * product's reviews (EvaluationAdapter rows) from productdetail_url. The picture (or the enlarge icon) opens ResBigGallery with all pictures;
 * -/+ set the quantity added to the cart ("cart=<aid>||<count>"), after a login (request 5) when
 * signed out; the shop button opens the product's shop.
 */
public class ResActivity extends BaseActivity implements View.OnClickListener {

	String aid;
	int shop_id;
	/**
	 * Cart quantity, starting at 1. Minus never takes it below 1, and plus has no upper bound
	 * here.
	 */
	int count = 1;
	ArrayList<String> piclist = new ArrayList<String>();
	ImageView img, fangda;
	TextView name, price, price_old, count_text, description, btn_shop, evaluation_count;
	LinearLayout addlt;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			// arg1 is the request tag: 1 for the detail reply, 2 for the add-to-cart reply. arg2
			// is the HTTP status.
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							name.setText(jsonObject.getString("subject"));
							price.setText("￥" + jsonObject.getString("price"));
							String old_price = jsonObject.getString("old_price");
							// An empty old_price hides the struck-through label; otherwise the
							// label shows with a ￥ prefix.
							if (old_price.equals("")) {
								price_old.setVisibility(View.GONE);
							} else {
								price_old.setText("￥" + old_price);
							}
							description.setText(jsonObject.getString("description"));
							JSONArray pics = jsonObject.getJSONArray("pics");
							// piclist is replaced on each reply, so the gallery always receives
							// the latest pictures.
							piclist = new ArrayList<String>();
							for (int i = 0; i < pics.length(); i++) {
								piclist.add(pics.getString(i));
							}
							if (piclist.size() > 0) {
								// Only the first picture is shown on this screen; the gallery
								// receives the whole list.
								ImageLoader.getInstance().DisplayImage(piclist.get(0), img, false, 400);
							}
							shop_id = jsonObject.getInt("shop_id");
							if (shop_id != 0) {
								btn_shop.setVisibility(View.VISIBLE);
							}
							JSONArray reviews = jsonObject.getJSONArray("reviews");
							evaluation_count.setText("商品评价（" + reviews.length() + "）");
							EvaluationAdapter evaluationAdapter = new EvaluationAdapter(mContext, reviews);
							// Old review rows are removed before rebuilding, and each row comes
							// from getView with no recycled view. For example, 3 reviews give the
							// heading 商品评价（3） and three child rows.
							addlt.removeAllViews();
							for (int i = 0; i < evaluationAdapter.getCount(); i++) {
								addlt.addView(evaluationAdapter.getView(i, null, addlt));
							}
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
			case 2:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						try {
							// The add-to-cart result appears only as the server's info text;
							// nothing else on screen changes.
							showCustomToast(((JSONObject) msg.obj).getString("info"));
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("商品详情");
		img = (ImageView) findViewById(R.id.img);
		fangda = (ImageView) findViewById(R.id.fangda);
		fangda.setImageResource(Theme.fangda);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		price_old = (TextView) findViewById(R.id.price_old);
		// Sets the paint flags to strike-through plus anti-alias, replacing any flags the paint
		// already had.
		price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		count_text = (TextView) findViewById(R.id.count_text);
		description = (TextView) findViewById(R.id.description);
		btn_shop = (TextView) findViewById(R.id.btn_shop);
		evaluation_count = (TextView) findViewById(R.id.count);
		addlt = (LinearLayout) findViewById(R.id.addlt);
	}

	@Override
	protected void initEvents() {
		aid = getIntent().getStringExtra("aid");
		findViewById(R.id.btn_back).setOnClickListener(this);
		img.setOnClickListener(this);
		fangda.setOnClickListener(this);
		findViewById(R.id.btn_jian).setOnClickListener(this);
		findViewById(R.id.btn_jia).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		btn_shop.setOnClickListener(this);
		showLoadingDialog("加载中...");
		// The detail fetch starts here, after the views exist and aid has been read.
		QHttpClient.get(mContext).PostConnection(QUrl.productdetail_url, "aid=" + aid, null, 1, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img:
		case R.id.fangda:
			if (piclist.size() > 0) {
				Intent intent = new Intent(mContext, ResBigGallery.class);
				intent.putStringArrayListExtra("array", piclist);
				startActivity(intent);
			}
			break;
		case R.id.btn_jian:
			if (count > 1) {
				count--;
				count_text.setText(count + "");
			}
			break;
		case R.id.btn_jia:
			count++;
			count_text.setText(count + "");
			break;
		case R.id.add_btn:
			// loginState on the application object decides between posting now and logging in
			// first.
			if (mApplication.loginState) {
				AddToCart();
			} else {
				startActivityForResult(new Intent(mContext, LoginActivity.class), 5);
			}
			break;
		case R.id.btn_shop:
			Intent intent = new Intent(mContext, ShopActvitiy.class);
			intent.putExtra("shop_id", shop_id);
			startActivity(intent);
			break;
		}
	}

	private void AddToCart() {
		showLoadingDialog("请稍候");
		// The body joins aid and count with ||. For example, aid "12" with count 3 gives
		// cart=12||3.
		QHttpClient.get(mContext).PostConnection(QUrl.mallcart_url, "cart=" + aid + "||" + count, null, 2, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login started from the cart button (request 5) that succeeds (result 2) adds it then.
		if (requestCode == 5 && resultCode == 2) {
			AddToCart();
		}
	}
}
