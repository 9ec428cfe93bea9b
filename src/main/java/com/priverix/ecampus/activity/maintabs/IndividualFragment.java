/*
 * Shows the signed-in user's profile tab: a pull-to-refresh list whose header holds name, balance,
 * points and avatar, with a server-built menu below it. onRefresh (run from onResume) compares the
 * application token with the token last loaded. On a change it posts the user-info and guide
 * requests, and their replies come back to handler keyed by arg1. Avatar changes flow from
 * showImgDialog through the camera or gallery, an optional crop and onActivityResult to
 * saveBitmap, which uploads the shared image file and reports to mHandler. handler also turns
 * share replies into IWXAPI requests.
 */
package com.priverix.ecampus.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.BaseFragment;
import com.priverix.ecampus.EditAliasActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Session;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.Zxing.demo.GetCodeActivity;
import com.priverix.ecampus.activity.Feedback;
import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.Reviews;
import com.priverix.ecampus.activity.ShezhiActivity;
import com.priverix.ecampus.adapter.Fragment_4_adapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.payment.Recharge;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.PhotoUtil;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.MoMoRefreshListView;
import com.priverix.ecampus.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header views are created in initListView, not in the fragment layout, so init must call it
 * before touching them.
 */
public class IndividualFragment extends BaseFragment implements View.OnClickListener {
	private TextView name;
	private ImageView erweima;
	private ImageView face, edit, btn_myhead;
	private LinearLayout lt_balance;

	private TextView user_balance, user_jifen;
	private TextView btn_login;
	Session mSession;
	private LinearLayout loginlt;
	MoMoRefreshListView listView;
	Fragment_4_adapter adapter;
	private QHttpClient httpClient;
	/**
	 * Last token the view was loaded for; starts empty so the first signed-in refresh always
	 * loads, and is null after a failed load so the next resume loads again.
	 */
	private String token = new String();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = Session.get(mContext);
		httpClient = new QHttpClient(mContext);
		// The app is registered with the IWXAPI once per fragment so the share branches of handler
		// can call sendReq later.
		api = WXAPIFactory.createWXAPI(mContext,
				"WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is placed in mView before delegating, and the fragment returns whatever
		// BaseFragment.onCreateView gives back.
		mView = inflater.inflate(R.layout.fragment4_new, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void init() {
		// initListView must run before the listeners below, because it assigns edit, face and
		// lt_balance.
		ImageView tou = (ImageView) findViewById(R.id.tou);
		tou.setImageResource(Theme.tou);
		loginlt = (LinearLayout) findViewById(R.id.loginlt);
		btn_login = (TextView) findViewById(R.id.btn_login);
		listView = (MoMoRefreshListView) findViewById(R.id.list);
		erweima = (ImageView) findViewById(R.id.erweima);
		initListView();
		btn_login.setOnClickListener(this);
		erweima.setOnClickListener(this);
		edit.setOnClickListener(this);
		face.setOnClickListener(this);
		lt_balance.setOnClickListener(this);
		// Start in the signed-out layout; onRefresh switches to the list only once it sees a login
		// state with a new token.
		erweima.setVisibility(View.GONE);
		loginlt.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void initListView() {

		// Inflated with no parent, so the header's own root layout params are not applied from a
		// container; every header view the fragment updates is looked up here.
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_4_header, null);
		name = (TextView) header.findViewById(R.id.name);
		lt_balance = (LinearLayout) header.findViewById(R.id.lt_balance);
		face = (ImageView) header.findViewById(R.id.face);
		face.setImageResource(Theme.tou);
		edit = (ImageView) header.findViewById(R.id.edit);
		edit.setImageResource(Theme.edit_alias);
		user_balance = (TextView) header.findViewById(R.id.user_balance);
		user_jifen = (TextView) header.findViewById(R.id.user_jifen);
		btn_myhead = (ImageView) header.findViewById(R.id.btn_myhead);

		listView.addHeaderView(header);

		// The adapter starts with no data; handler swaps in a new one built from the server menu
		// when the user-info reply arrives.
		adapter = new Fragment_4_adapter(mContext, null);

		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new MoMoRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reuses request tag 1, so its reply takes the same handler path
				// as the first load but leaves token unchanged.
				QHttpClient
						.get(mContext)
						.PostConnection(QUrl.getalluserinfo, "", null, 1,
								handler);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// the list has two header rows before the menu items
				if (position - 2 >= 0) {
					Fragment_4_adapter.ViewHolder4 holder = (Fragment_4_adapter.ViewHolder4) view.getTag();
					// Hides the row's marker dot as soon as it is tapped, before the type is
					// checked.
					holder.point.setVisibility(View.GONE);
					// Reads the adapter field, which handler replaces on each successful load, so
					// items always come from the latest menu.
					JSONObject jsonObject = adapter.getItem(position - 2);

					try {
						// Menu type codes: 4 opens reviews, 5 opens Child_Activity on the item's
						// link_value, 10 opens feedback, 8 opens settings; other types do nothing.
						int type = jsonObject.getInt("type");
						switch (type) {
						case 4:// 我的点评
							startActivity(new Intent(mContext, Reviews.class));
							break;
						case 5:
							Intent intent = new Intent(mContext,
									Child_Activity.class);
							intent.putExtra("http_url",
									jsonObject.getString("link_value"));
							startActivity(intent);
							break;
						case 10:
							startActivity(new Intent(mContext, Feedback.class));
							break;
						case 8:

							// Request code 3 routes the settings result to the theme switch in
							// onActivityResult.
							IndividualFragment.this.startActivityForResult(
									new Intent(mContext, ShezhiActivity.class),
									3);
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each case matches a view that init registered with this listener.
		switch (v.getId()) {
		case R.id.erweima:
			Intent intent2 = new Intent(mContext, GetCodeActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_login:
			// onActivityResult has no case for request code 2; the view updates after login
			// because onResume calls onRefresh.
			IndividualFragment.this.startActivityForResult(new Intent(mContext,
					LoginActivity.class), 2);
			break;
		case R.id.face:
			showImgDialog();
			break;
		case R.id.edit:
			Intent intent = new Intent(mContext, EditAliasActivity.class);
			startActivity(intent);
			break;
		case R.id.lt_balance:// 充值
			startActivity(new Intent(mContext, Recharge.class));
			break;
		}
	}

	@Override
	public void onResume() {
		// Refreshes before the base class resumes, so a login or logout made in another screen
		// shows on return.
		onRefresh();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 3:
			// result codes 101..107 select one of the seven themes
			switch (resultCode) {
			case 101:
				Theme.selecttheme(mContext, 1);
				break;
			case 102:
				Theme.selecttheme(mContext, 2);
				break;
			case 103:
				Theme.selecttheme(mContext, 3);
				break;
			case 104:
				Theme.selecttheme(mContext, 4);
				break;
			case 105:
				Theme.selecttheme(mContext, 5);
				break;
			case 106:
				Theme.selecttheme(mContext, 6);
				break;
			case 107:
				Theme.selecttheme(mContext, 7);
				break;
			default:
				return;
			}
			// The host activity is finished and a fresh MainActivity started; an unknown result
			// code returns early above, so nothing restarts.
			getActivity().finish();
			Intent intent2 = new Intent(mContext, MainActivity.class);
			startActivity(intent2);
			break;
		// Both the gallery pick and the crop return here. A picker that hands back its own image
		// in the intent has it copied into the file behind getImageUri(), which is then read.
		case IMAGE_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// If the returned Uri already equals the shared file, the crop wrote there itself
				// and no copy is needed; otherwise the picked image is copied over that file
				// first.
				if (intent != null && intent.getData() != null && !getImageUri().equals(intent.getData())) {
					copyToImageFile(intent.getData());
				}
				// A null bitmap (missing or undecodable file) skips the upload entirely.
				Bitmap newBitmap = decodeUriAsBitmap(getImageUri());
				if (newBitmap != null) {
					saveBitmap(newBitmap);
				}
			}
			break;
		// Camera capture wrote to getImageUri() via EXTRA_OUTPUT, so the crop is started on that
		// file and its result comes back as IMAGE_REQUEST_CODE.
		case 19:
			if (resultCode == Activity.RESULT_OK) {
				cropImageUri();
			}
			break;
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 120 by 120, written back into the
	 * same file it reads, with return-data false so the result is read from the file rather than
	 * the intent.
	 */
	public void cropImageUri() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(getImageUri(), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	/**
	 * Returns null when the stream cannot be opened or read, or when BitmapFactory cannot decode
	 * it.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Streams the content in 4096-byte chunks into the shared image file; the loop stops when read
	 * returns -1 at end of stream, and any IOException is only logged.
	 */
	private void copyToImageFile(Uri uri) {
		try {
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(getImageUri().getPath());
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the file at getImageUri() with the field type=avatar rather than the bitmap
	 * argument, which is only used for the local preview; the reply arrives at mHandler with arg1
	 * 1.
	 */
	private void saveBitmap(Bitmap photo) {
		httpClient = new QHttpClient(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "avatar");
		ArrayList<String> path = new ArrayList<String>();
		path.add(getImageUri().getPath());
		httpClient.uploadmoreFile(QUrl.edituserinfo_header, path, map, 1,
				mHandler);
		// The avatar preview changes at once, before the server replies.
		face.setImageBitmap(photo);
	}

	/**
	 * Handles the avatar upload reply: status 200 shows the server's info text, any other status
	 * shows a network error toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						JSONObject obj = (JSONObject) msg.obj;
						if (msg.obj != null) {
							try {
								String info = obj.getString("info");
								showCustomToast(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;

				default:
					showCustomToast("网络连接异常，请稍候再试");
					break;
				}
				break;

			default:
				break;
			}
		};

	};

	private static final int IMAGE_REQUEST_CODE = 10;
	private static final String IMAGE_FILE_NAME = "header.png";

	/**
	 * Lazily builds and caches one file Uri, ECPhoto/header.png under external storage; the camera
	 * output, crop input and output and the upload all share this single file. mkdir creates only
	 * the last directory level.
	 */
	private Uri getImageUri() {
		if (photoUri == null) {

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/ECPhoto");
			if (!file.exists()) {
				file.mkdir();
			}
			photoUri = Uri.fromFile(new File(file, IMAGE_FILE_NAME));
		}
		return photoUri;
	}

	Uri photoUri;

	/**
	 * Dispatches on the arg1 tag: 1 user info, 2 guide pictures, 3 and 5 share details, 4 and 6
	 * the fetched share thumbnail.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The loading and refresh indicators are stopped before the status is checked, so
				// they end on failures too.
				listView.isloadingdone();
				listView.onRefreshComplete();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null)
						try {
							JSONObject obj = (JSONObject) msg.obj;
							name.setText(obj.getString("alias"));
							user_balance.setText("￥" + obj.getString("yue"));
							user_jifen.setText(obj.getString("jifen"));

							ImageLoader.getInstance().DisplayImage(
									obj.getString("avatar"), face, false, 200);

							final JSONObject myHeadObject = obj
									.getJSONObject("myhead");
							JSONArray array = obj.getJSONArray("menu");
							// A new adapter is built and set on each success so the item click
							// listener sees the new menu.
							adapter = new Fragment_4_adapter(mContext, array);
							listView.setAdapter(adapter);
							if (myHeadObject.getInt("is_show") == 1) {
								btn_myhead.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams params = btn_myhead
										.getLayoutParams();
								// The banner height is the screen width divided by the server's
								// height value, e.g. 720 / 4 = 180 pixels.
								params.height = mScreenWidth
										/ myHeadObject.getInt("height");
								btn_myhead.setLayoutParams(params);
								ImageLoader.getInstance().DisplayImage(
										myHeadObject.getString("picurl"),
										btn_myhead, false, 200);
								btn_myhead
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													Intent intent = new Intent(
															mContext,
															Child_Activity.class);
													intent.putExtra(
															"http_url",
															myHeadObject
																	.getString("link"));
													startActivity(intent);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					break;
				default:
					token = null;
					break;
				}
				break;
			case 2:
				switch (msg.arg2) {

				case 200:
					if (msg.obj != null) {
						try {
							JSONObject object = (JSONObject) msg.obj;
							// When the guide data says is_show is 1, one full-screen guide dialog
							// opens per entry in picurl, in array order.
							object = object.getJSONObject("xintexing");
							if (object.getInt("is_show") == 1) {
								JSONArray array = object.getJSONArray("picurl");
								for (int i = 0; i < array.length(); i++) {
									String url = array.getString(i);
									showGuideDialog(url);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				break;
			case 3:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						try {
							JSONObject bs = (JSONObject) msg.obj;
							// Keeps the share link and text in fields for the thumbnail step, then
							// fetches the picture with 300 as the ImageLoader size argument,
							// replying to this handler with tag 4.
							shareurl = bs.getString("appAndriod");
							sharecontent = bs.getString("content");
							ImageLoader.getInstance().Getbitmap(mContext,
									bs.getString("picurl"), 4, handler, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					showCustomToast("网络连接失败");
					break;
				}
				break;
			// Builds a webpage message whose title and description are both the share text and
			// whose thumbnail is the fetched bitmap, and sends it to the timeline scene.
			case 4:
				dismissLoadingDialog();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = shareurl;
						WXMediaMessage mwimage = new WXMediaMessage(webpage);
						mwimage.title = sharecontent;
						mwimage.description = sharecontent;
						Bitmap thumbBmp = (Bitmap) msg.obj;
						mwimage.thumbData = Util.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The transaction id only needs to differ per request; it is "webpage"
						// followed by the current milliseconds.
						req.transaction = buildTransaction("webpage");
						req.message = mwimage;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}
					break;

				default:
					showCustomToast("网络连接失败");
					break;
				}
				break;
			case 5:
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						try {
							JSONObject bs = (JSONObject) msg.obj;
							// Same as tag 3, but the thumbnail reply is tagged 6 so the share goes
							// to a chat instead of the timeline.
							shareurl = bs.getString("appAndriod");
							sharecontent = bs.getString("content");
							ImageLoader.getInstance().Getbitmap(mContext,
									bs.getString("picurl"), 6, handler, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					showCustomToast("网络连接失败");
					break;
				}
				break;
			case 6:
				dismissLoadingDialog();
				switch (msg.arg2) {
				case 200:
					if (msg.obj != null) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = shareurl;
						WXMediaMessage mwimage = new WXMediaMessage(webpage);
						mwimage.title = sharecontent;
						mwimage.description = sharecontent;
						Bitmap thumbBmp = (Bitmap) msg.obj;
						mwimage.thumbData = Util.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = mwimage;
						// WXSceneSession targets a single chat, unlike the timeline scene used for
						// tag 4.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
					break;

				default:
					showCustomToast("网络连接失败");
					break;
				}
				break;
			}
		};
	};

	String shareurl, sharecontent;
	private IWXAPI api;

	/**
	 * With a null type the id is just the milliseconds string; otherwise the type is prefixed.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Full-screen transparent dialog whose image is stretched with FIT_XY; tapping the image or
	 * outside it closes the dialog.
	 */
	private void showGuideDialog(String picUrl) {
		final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageLoader.getInstance().DisplayImage(picUrl, image, false, 800);

		dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Loads only when the token changes: with token "" and TOKEN "abc" it stores "abc" and posts
	 * both requests, and the next resume with TOKEN still "abc" does nothing. The logged-out
	 * branch clears the header only once, then sets token to "".
	 */
	@Override
	public void onRefresh() {
		if (mApplication.loginState) {
			if (!BaseApplication.TOKEN.equals(token)) {
				token = BaseApplication.TOKEN;
				QHttpClient.get(mContext).PostConnection(QUrl.getalluserinfo,"", null, 1, handler);
				erweima.setVisibility(View.VISIBLE);
				loginlt.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The guide request runs alongside the user-info request; its reply uses tag 2.
				QHttpClient.get(mContext).PostConnection(QUrl.xintexing,
						"xuhao=1", null, 2, handler);
			}
		} else {
			if(!"".equals(token)){
				token = "";
				face.setImageResource(Theme.tou);
				name.setText("");
				user_balance.setText("");
				user_jifen.setText("");
				erweima.setVisibility(View.GONE);
				loginlt.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// Drops the banner image and listener so a later account does not inherit the
				// previous user's banner link.
				btn_myhead.setVisibility(View.GONE);
				btn_myhead.setImageBitmap(null);
				btn_myhead.setOnClickListener(null);
			}
		}
	}

	Dialog getImgDialog;

	/**
	 * The dialog is built once and reused on later taps; without external storage it only shows a
	 * toast, since the photo file lives there.
	 */
	private void showImgDialog() {

		if (!PhotoUtil.isSdcardExisting()) {
			showCustomToast("未找到存储卡");
			return;
		}
		if (getImgDialog == null) {
			getImgDialog = new Dialog(mContext);
			getImgDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			getImgDialog.setCanceledOnTouchOutside(true);
			getImgDialog.setContentView(R.layout.imgdialog);
			getImgDialog.findViewById(R.id.btn1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Gallery pick with crop extras, aimed at the shared file, so its
							// result goes straight to the IMAGE_REQUEST_CODE branch.
							Intent intent = new Intent("android.intent.action.GET_CONTENT");
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 120);
							intent.putExtra("outputY", 120);
							intent.putExtra("scale", true);
							intent.putExtra("return-data", false);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,getImageUri());
							intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
							intent.putExtra("noFaceDetection", true);
							startActivityForResult(intent, IMAGE_REQUEST_CODE);
							getImgDialog.cancel();
						}
					});
			getImgDialog.findViewById(R.id.btn2).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Camera capture into the shared file; request code 19 leads to
							// cropImageUri before the upload.
							Intent intent = new Intent(  
				                    MediaStore.ACTION_IMAGE_CAPTURE);  
				            intent.putExtra(MediaStore.EXTRA_OUTPUT,  
				            		getImageUri());  
				            startActivityForResult(intent,  
				                    19);  
							getImgDialog.cancel();
						}
					});
			getImgDialog.findViewById(R.id.btn3).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getImgDialog.cancel();
						}
					});
			// Widens the dialog to the full screen width and pins it to the bottom edge.
			Window dialogWindow = getImgDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow
					.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			dialogWindow.setAttributes(lp);
		}

		getImgDialog.show();

	}

}
