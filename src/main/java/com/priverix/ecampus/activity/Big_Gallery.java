/*
 * Shows a carousel of ads fetched from the server before the app's main screen. initViews posts an
 * ad request whose reply arrives on handler. On a good reply, handler builds one small indicator
 * per ad, gives the picture URLs to a BigGalleyAdapter and starts MyThread. MyThread pages the
 * gallery forward every 2.5 seconds and opens MainActivity after the last picture. A failed or
 * unusable reply, or the back key, goes to MainActivity at once.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.ecampus.BaseBigGalleryActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.adapter.BigGalleyAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.FocusGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Big_Gallery extends BaseBigGalleryActivity {

	/**
	 * Set only after a successful ad reply; it holds the picture URLs and the is_show_button flag.
	 */
	BigGalleyAdapter adapter;

	protected void initViews() {
		QHttpClient httpClient = new QHttpClient(Big_Gallery.this);
		// The 1 tags the reply; handler acts only on messages whose arg1 is 1, and reads the HTTP
		// status from arg2.
		httpClient.PostConnection(QUrl.mallad_url, "type=start_ad", null, 1,
				handler);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// A status other than 200, a null body, or one without the ad keys skips the ads
				// and goes straight to MainActivity.
				switch (msg.arg2) {
				case 200: {
					if (msg.obj != null) {
						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
		
							ArrayList<String> arrayList = new ArrayList<String>();
							JSONArray array = jsonObject.getJSONArray("index_ad");

                           int is_show_button=jsonObject.getInt("is_show_button");
							for (int i = 0; i < array.length(); i++) {
								ImageView home_image = new ImageView(Big_Gallery.this);
					        	 
					        	 home_image.setScaleType(ImageView.ScaleType.FIT_XY);
					        	 
					        	 
					        	 // Stored under the same index i as its picture in arrayList, so
					        	 // each indicator lines up with a gallery position.
					        	 Focus_imageViews.put(i, home_image);
					        	
					        	
					        	 home_image.setBackgroundResource(R.drawable.home_radius);
					        	 
					             LinearLayout.LayoutParams wmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					             wmParams.setMargins(10, 0, 10, 25);
					             // These replace the WRAP_CONTENT sizes above, giving each
					             // indicator a fixed 20 by 20 pixel box.
					             wmParams.width=20;
					             wmParams.height=20;
					             myfocus_layout.addView(home_image, wmParams);							
								
								
								
								String url = array.getJSONObject(i).getString(
										"picurl");

								arrayList.add(url);

							}
							adapter = new BigGalleyAdapter(Big_Gallery.this,
									arrayList,is_show_button);
							// The adapter must be set before MyThread is built, because the
							// MyThread constructor reads the gallery's item count.
							gallery.setAdapter(adapter);
							
							
							// 2.5秒换一次图片
							new MyThread(gallery).start();					
							
						} catch (JSONException e) {
							e.printStackTrace();
							Intent mainIntent = new Intent(Big_Gallery.this,
									MainActivity.class);
							Big_Gallery.this.startActivity(mainIntent);
							Big_Gallery.this.finish();
						}
					} else {
						Intent mainIntent = new Intent(Big_Gallery.this,
								MainActivity.class);
						Big_Gallery.this.startActivity(mainIntent);
						Big_Gallery.this.finish();
					}

					break;
				}

				default: {
					Intent mainIntent = new Intent(Big_Gallery.this,
							MainActivity.class);
					Big_Gallery.this.startActivity(mainIntent);
					Big_Gallery.this.finish();
				}
					break;
				}

				break;

			default:
				break;
			}
		};

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 当BACK键被按下的行为 */
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			/* 进入主界面 */
			Intent mainIntent = new Intent(this, MainActivity.class);
			// Finishing here also stops MyThread, whose loop checks isFinishing.
			this.startActivity(mainIntent);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/* 每2.5秒换一次图片 */
	class MyThread implements Runnable {
		private boolean RuningState;// 启动是否进行
		private int maxPosition;// 最大位置
		/**
		 * Last position the timer moved to; it is compared with the gallery's selection to notice
		 * a manual swipe.
		 */
		int NowPosition;// 当前位置
		FocusGallery focusGallery;

		public MyThread(FocusGallery focusGallery) {
			this.focusGallery = focusGallery;
			maxPosition = focusGallery.getCount() - 1;
			RuningState = false;// 默认停止
			NowPosition = 0;
		}

		/**
		 * Created while MyThread is constructed inside the reply handler on the main thread, so
		 * ticks sent from run are handled on that thread and may touch the gallery.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// If the user swiped, this tick only resyncs, and the next automatic advance
					// waits another 2.5 seconds.
					if (NowPosition != focusGallery.getSelectedItemPosition()) {
						NowPosition = focusGallery.getSelectedItemPosition();
					} else if (focusGallery.getSelectedItemPosition() == maxPosition) {
						// With three ads, maxPosition is 2: the ticks at 2.5 s and 5 s move to
						// positions 1 and 2, and the tick at 7.5 s finds position 2 and leaves.
						RuningState = false;
						// Skips the jump when the back key has already finished the activity.
						if (!Big_Gallery.this.isFinishing()) {
							Intent mainIntent = new Intent(Big_Gallery.this,
									MainActivity.class);
							Big_Gallery.this.startActivity(mainIntent);
							Big_Gallery.this.finish();
						}

					} else {

						
						// Drives the gallery as if the user scrolled and pressed right;
						// NowPosition is raised to match, so the next tick does not take the move
						// for a swipe.
						focusGallery.onScroll(null, null, 20, 0);
						focusGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						NowPosition++;
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		private void start() {
			RuningState = true;
			new Thread(this).start();
		}

		public void run() {
			while (RuningState) {
				if (Big_Gallery.this.isFinishing()) {
					break;
				}
				try {
					// Sleeps before each tick, so the first picture stays up for 2.5 seconds; any
					// exception from the sleep is ignored and the loop goes on.
					Thread.sleep(2500);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	class test{
		String type;
		String content;
	}
}
