/*
 * Lets the user rate and review one ordered item. The item's title, order id, picture and price
 * come from a JSON string in the Intent extra "json", and three rating bars plus a text box feed a
 * POST to the order-review URL. The reply handler closes the screen when the server returns status
 * 1 and otherwise shows the server's info message.
 */
package com.priverix.ecampus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.QLoadingDialog;
import com.priverix.ecampus.view.PirceTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class WriteReviews extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

	private RatingBar pinfen_WriteReviews;
	private RatingBar zhiliang_WriteReviews;
	private RatingBar sudu_WriteReviews;
	private EditText pinlun;
	private TextView btn_submit;
	private TextView title;
	private ImageView btn_back;
	private ImageView reviews_img;
	private TextView txt_order_id;
	private TextView txt_reviews_title;
	private PirceTextView reviews_pirce;
	private QHttpClient httpClient;
	private QLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_reviews);

		// Created once and reused for every submit; its replies go to handler.
		httpClient = new QHttpClient(this);
		loadingDialog = new QLoadingDialog(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		reviews_img = (ImageView) findViewById(R.id.reviews_img);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		txt_order_id = (TextView) findViewById(R.id.order_id);
		txt_reviews_title = (TextView) findViewById(R.id.reviews_title);
		reviews_pirce = (PirceTextView) findViewById(R.id.reviews_pirce);
		pinfen_WriteReviews = (RatingBar) findViewById(R.id.pinfen_WriteReviews);
		zhiliang_WriteReviews = (RatingBar) findViewById(R.id.zhiliang_WriteReviews);
		sudu_WriteReviews = (RatingBar) findViewById(R.id.sudu_WriteReviews);
		pinlun = (EditText) findViewById(R.id.pinlun_WriteReviews);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的点评");

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pinfen_WriteReviews.setOnRatingBarChangeListener(this);
		zhiliang_WriteReviews.setOnRatingBarChangeListener(this);
		sudu_WriteReviews.setOnRatingBarChangeListener(this);

		// Everything below, the submit listener included, depends on this parse. If the JSON is
		// invalid or a key is missing, the exception is printed and the submit button gets no
		// listener.
		String json = getIntent().getStringExtra("json");
		try {
			object = new JSONObject(json);

			txt_reviews_title.setText(object.getString("title"));
			txt_order_id.setText(object.getString("order_id"));
			final String url = object.getString("picurl");
			// The item's id is sent as aid, and order_id is sent unchanged alongside it.
			final String aid = object.getString("id");
			final String order_id = object.getString("order_id");
			reviews_img.setTag(url);
			ImageLoader.getInstance().DisplayImage(url, reviews_img, false, 200);

			reviews_pirce.setPrices((float) object.getDouble("price"), true);

			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String content = pinlun.getText().toString().trim();
					float description_star = pinfen_WriteReviews.getRating();
					float quality_star = zhiliang_WriteReviews.getRating();
					float speed_star = sudu_WriteReviews.getRating();

					// Only the free text is URL-encoded; ratings are appended as floats, so four
					// stars are sent as 4.0.
					String paramStr = "aid="+aid+"&order_id="+order_id+"&content="+
							URLEncoder.encode(content)+"&description_star="+description_star+"&quality_star="+
									quality_star+"&speed_star="+speed_star;
					// A rating bar left at 0 blocks the submit, so all three ratings are required;
					// the review text may be empty.
					if(description_star==0.0f||quality_star==0.0f||speed_star==0.0f){
						showCustomToast("请先评分！");
						return;
					}
					loadingDialog.showLoadingDialog("正在提交中……");
					httpClient.PostConnection(QUrl.OrderPinglun_url, paramStr, null, 0, handler);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left empty; the views are set up directly in onCreate.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Does nothing; the ratings are read from the bars only when submit is tapped.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

	}

	/**
	 * Runs on the main thread it was created on. The dialog is hidden for every reply, only a 200
	 * reply with a body is inspected, and a missing info or status key is caught and printed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				loadingDialog.hideloadingDialog();
				if (msg.obj != null) {
					switch (msg.arg2) {
					case 200:
						JSONObject jsonObject = (JSONObject) msg.obj;
						String info = jsonObject.getString("info");
						if (jsonObject.getInt("status") == 1) {
							finish();
						} else {
							showCustomToast(info);
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Replaced by the parsed extra in onCreate; stays an empty object if parsing fails.
	 */
	JSONObject object = new JSONObject();

}
