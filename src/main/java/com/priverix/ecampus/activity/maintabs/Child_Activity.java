/*
 * Shows a web page in a WebView, starting from the URL passed in the "http_url" extra and loaded
 * with headers from QHttpClient, and turns page callbacks from CustomWebViewClient into native
 * screens, dialogs and HTTP requests. Each request tags its reply with an arg1 code: 1 for the
 * alert confirm, 3 for add to cart, 4 for recharge, and 5 for registration or binding. handler2
 * dispatches on that code and on the HTTP status in arg2. Actions that need a login start
 * LoginActivity for a result, and onActivityResult resumes them by request code; a cart id waiting
 * on that login is kept in the field string. A JavaScript bridge named "handler" lets the page
 * send a "label1||label2||script" string that sets up the btn_set toggle button.
 */
package com.priverix.ecampus.activity.maintabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.BaseDialog;
import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.RechargeSuccessActivity;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.payment.Paymentconfirmation;
import com.priverix.ecampus.util.CustomWebViewClient;
import com.priverix.ecampus.util.QHttpClient;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: chidren web display
 */
public class Child_Activity extends BaseActivity {
	/**
	 * Address of the page this screen shows; it is reloaded after a confirmed alert and after a
	 * successful login.
	 */
	public String URL ;
	BaseDialog baseDialog;
    protected WebView mWebView;
    TextView title_textView;
    ImageView btn_back;
    TextView btn_set;
    String id;
    /**
     * msg.arg1 says which request replied and arg2 carries the HTTP status, and only status 200
     * reads msg.obj; the loading dialog is dismissed first for every message, including failures.
     */
    Handler handler2 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		dismissLoadingDialog();
    		switch (msg.arg1) {
    		case 1:
    			switch (msg.arg2) {
    			case 200:
    				// A plain body of "1" means the alert action succeeded and the page is
    				// reloaded with its headers; any other body leaves the page as it is.
    				if (((String) msg.obj).equals("1")) {
    					mWebView.loadUrl(
    							QHttpClient.GetMainURL(URL), QHttpClient.get(
    									mContext).getMap(URL));
    					mWebView.getSettings().setLayoutAlgorithm(
    							WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    				}
    				break;

    			default:
    				break;
    			}
    			break;
    		case 2:
    			switch (msg.arg2) {
    			case 200:
    				showCustomToast("支付成功");
    				break;

    			default:
    				break;
    			}
    			break;
    		case 3:
    			switch (msg.arg2) {
    			case 200:

    				// A null reply is ignored without any message to the user.
    				if (msg.obj == null) {
    				} else {
    					JSONObject jsonObject = (JSONObject) msg.obj;
    					try {
    						int  status = jsonObject.getInt("status") ;
    						String info = jsonObject.getString("info") ;
    						// Status 1 offers a dialog that leads to the cart; any other status
    						// shows the server's info text as a toast.
    						if(status == 1) {
    							showDialog(info);
    						} else  {
    							showCustomToast(info);
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    				break;

    			default:
    				break;
    			}
    			break;
    		case 4 :
    			switch (msg.arg2) {
    			case 200 :
    				if (msg.obj == null) {

    				} else {
    					JSONObject jsonObject = (JSONObject) msg.obj ;
    					try {
    						// Status 2 means the recharge succeeded; the page is reloaded first,
    						// so a missing info/sum/title/totalnum/time key throws after the
    						// reload and RechargeSuccessActivity is never started.
    						if(jsonObject.getInt("status") == 2) {
    							mWebView.reload();
    							Intent i = new Intent(mContext, RechargeSuccessActivity.class);
    							i.putExtra("info", jsonObject.getString("info") );
    							i.putExtra("sum", jsonObject.getString("sum") );
    							i.putExtra("title", jsonObject.getString("title") );
    							i.putExtra("totalnum" , jsonObject.getString("totalnum") );
    							i.putExtra("time", jsonObject.getString("time") );
    							startActivity( i );
    						}else {
    							showCustomToast(jsonObject.getString("info")) ;
    							mWebView.reload();
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}

    				}

    				break;

    			// For recharge, and also for registration below, any non-200 status shows a
    			// timeout toast, while codes 1 and 3 stay silent on failure.
    			default:
    				showCustomToast("网络连接超时");
    				break;
    			}
    			break;
    		case 5 :
    			switch (msg.arg2) {
    			case 200 :
    				if (msg.obj == null) {

    				} else {
    					JSONObject jsonObject = (JSONObject) msg.obj ;
    					try {
    						int status = jsonObject.getInt("status") ;
    						// On status 1 the whole reply JSON goes back to the caller as the
    						// "bangding" extra with result code 1, and this screen closes.
    						if(status == 1) {
    							Intent intent =new Intent();
    							intent.putExtra("bangding", ""+jsonObject);
    							setResult(1, intent);
    							finish();
    						} else {
    							showCustomToast(jsonObject.getString("info")) ;
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}

    				}

    				break;

    			default:
    				showCustomToast("网络连接超时");
    				break;
    			}
    			break;

    		default:
    			break;
    		}
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set; it is null if the extra is missing.
		URL = getIntent().getStringExtra("http_url");
		setContentView(R.layout.child);
		// One dialog is shared by GetAlert and showDialog, which reset its message and buttons
		// each time they show it.
		baseDialog = BaseDialog.getDialog(mContext, "E校区", "", "确定", null, "取消", null) ;
		mWebView = (WebView) findViewById(R.id.baseweb_webview);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	// 4.2 以前页面脚本能调用这个对象的全部公有方法，所以不加
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		mWebView.addJavascriptInterface(this, "handler");
    	}
    	title_textView = (TextView) findViewById(R.id.title);
    	btn_back = (ImageView) findViewById(R.id.btn_back);
    	btn_set = (TextView) findViewById(R.id.btn_set);
    	btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mWebView.setWebChromeClient(new WebChromeClient() {

    		/**
    		 * 获得网页的加载进度显示
    		 */
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
    			super.onProgressChanged(view, newProgress);
    		}

    		/**
    		 * 获取Web页中的标题
    		 */
    		@Override
    		public void onReceivedTitle(WebView view, String title) {
    			// The page's title is mirrored into the native header.
    			title_textView.setText(title);
    			super.onReceivedTitle(view, title);
    		}

    	});

    	mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void NewOrder(String OrderString) {
				Intent i = new Intent(mContext, Paymentconfirmation.class);
				i.putExtra("orderString", OrderString);
				startActivityForResult(i, 0);
			}

			@Override
			public void AddToCart(String Idstring) {
				// The id is kept in the field string so that request code 5 in onActivityResult
				// can resend the same cart POST after a login.
				string = Idstring;
				if (mApplication.loginState) {
					QHttpClient q = new QHttpClient(mContext);
    				q.PostConnection(QUrl.mallcart_url, "cart="
    						+ string, null, 3, handler2);
				} else {
					Intent i = new Intent(mContext, LoginActivity.class);
					startActivityForResult(i, 5);
				}
			}

			@Override
			public void GoCart() {
				if (mApplication.loginState) {
					Intent i = new Intent(mContext, Child_Activity.class);
					i.putExtra("http_url",  QUrl.cart_url);
					startActivity(i);
				} else {
					Intent i = new Intent(mContext, LoginActivity.class);
					startActivityForResult(i, 6);
				}
			}

			@Override
			public void GoDetails(int id) {
				Intent i = new Intent(mContext, ResActivity.class);
				i.putExtra("aid", String.valueOf(id));
				startActivity(i);
			}

			@Override
			public void GoShop(int id) {
				Intent i = new Intent(mContext,  ShopActvitiy.class);
				i.putExtra("shop_id", id);
				startActivity(i);
			}

			@Override
			public void GetAlert(String string) {
				// The decoded text must look like "path:message". The part before the first colon
				// is added to QUrl.mobile_url to form the confirm URL, and the rest is the
				// message, so "a/b:Sure?" gives mobile_url+"a/b" and "Sure?". Without a colon,
				// substring throws.
				String temp = URLDecoder.decode(string);
				final String newurl  = QUrl.mobile_url+temp.substring(0, temp.indexOf(":")) ;
				final String text = temp.substring(temp.indexOf(":")+1) ;
				DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int which) {
							QHttpClient q = new QHttpClient(mContext);
							// The GET is tagged 1, so handler2 reloads the page when the body is
							// "1".
							q.GetConnectionString(newurl, null, 1, handler2);
							if (baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
					}
				};
				DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int which) {
							if (baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
					}
				};
				baseDialog.setMessage(text);
				baseDialog.setButton1("确定", Y_btn);
				baseDialog.setButton2("取消", N_btn);
				baseDialog.show() ;
			}

			@Override
			public void Recharge(String string) {
				// The decoded text is re-encoded with Uri.encode as the usergift query value, and
				// the reply is tagged 4.
				String mes = URLDecoder.decode(string);
				showLoadingDialog("请稍后");
				QHttpClient q = new QHttpClient(mContext);
				q.GetConnection(QUrl.usergift+"?usergift="+Uri.encode(mes),null,4 ,handler2);
			}

			@Override
			public void Registration(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string) ;
					showLoadingDialog("请稍后");
					// Values are URL-encoded and joined with "&&"; type is fixed to QQ_TBCS, and
					// the JSON key loginpwd is sent as pwd. A missing key throws before any
					// request is sent, so the catch must close the loading dialog itself.
					String paramStr = "mobilePhone=" + URLEncoder.encode(jsonObject.getString("mobilePhone"))
                            + "&&mobileVerifCode=" + URLEncoder.encode(jsonObject.getString("mobileVerifCode"))
                            + "&&type=QQ_TBCS" + "&&from=" + URLEncoder.encode(jsonObject.getString("from")) + "&&nick_name="	+ URLEncoder.encode(jsonObject.getString("nick_name"))
                            + "&&avatar=" + URLEncoder.encode(jsonObject.getString("avatar"))
                            + "&&openid=" + URLEncoder.encode(jsonObject.getString("openid"))
                            + "&&pwd=" + URLEncoder.encode(jsonObject.getString("loginpwd"));
					// Tagged 5, so handler2 treats the reply as a registration result and may
					// finish this screen.
					QHttpClient.get(mContext).PostConnection(QUrl.zhucelast, paramStr, null, 5,
							handler2);
				} catch (JSONException e) {
					dismissLoadingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void Binding(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string) ;
					showLoadingDialog("请稍后");
					// The fields match Registration except that loginname is added and loginpwd
					// keeps its own name; the reply is also tagged 5.
					String paramStr = "openid=" + URLEncoder.encode(jsonObject.getString("openid")) + "&&avatar="
                            + URLEncoder.encode(jsonObject.getString("avatar")) + "&&nick_name="
                            + URLEncoder.encode(jsonObject.getString("nick_name")) + "&&from=" + URLEncoder.encode(jsonObject.getString("from"))
                            + "&&loginname=" + URLEncoder.encode(jsonObject.getString("loginname")) + "&&loginpwd=" + URLEncoder.encode(jsonObject.getString("loginpwd"))
                            + "&&mobileVerifCode=" + URLEncoder.encode(jsonObject.getString("mobileVerifCode")) + "&&mobilePhone=" + URLEncoder.encode(jsonObject.getString("mobilePhone"));
                    QHttpClient.get(mContext).PostConnection(QUrl.zhanghaoshengji, paramStr, null, 5, handler2);
				} catch (JSONException e) {
					dismissLoadingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void LoadUrl(String string) {
				// Uses the same header map lookup as the first load, keyed by the new URL.
				mWebView.loadUrl(string, QHttpClient.get(mContext).getMap(string));
			}

			@Override
			public void showProgress() {
				showLoadingDialog("请稍候");
			}

			@Override
			public void dismissProgress() {
				dismissLoadingDialog();
			}

			@Override
			public void AddInteractive(WebView webView) {
				// Asks the page to pass the inner HTML of element 'phonekongjian' to get() through
				// the bridge; that text must follow the "label1||label2||script" form.
				webView.loadUrl("javascript:window.handler.get(document.getElementById('phonekongjian').innerHTML);");
			}

			@Override
			public void onStarted(WebView view, String url) {
				// The button is hidden whenever a page starts loading and comes back only when get
				// delivers a new setup string.
				btn_set.setVisibility(View.GONE);
			}

			@Override
			public void OpenNew(String url) {
				Intent i = new Intent(mContext, Child_Activity.class);
				i.putExtra("http_url", url);
				startActivity(i);
			}

			@Override
			public void Login() {
				Intent i = new Intent(mContext, LoginActivity.class);
				startActivityForResult(i, 7);
			}
    	});
    	// First load: GetMainURL(URL) with the header map from getMap(URL), laid out with
    	// NARROW_COLUMNS.
    	mWebView.loadUrl(
                QHttpClient.GetMainURL(URL), QHttpClient.get(
                        mContext).getMap(URL));
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are 0 for payment, 5 for add to cart waiting on a login, 6 for opening the
		// cart waiting on a login, and 7 for a login asked for by the page; a login result of 2
		// counts as success.
		switch (requestCode) {
			case 0 :
				switch (resultCode) {
					case 3 :
						// A result of 3 from Paymentconfirmation refreshes the page.
						mWebView.reload();
						break;
					default:
						break;
				}
			break;
			case 5 :
				switch (resultCode) {
					case 2:
						QHttpClient q = new QHttpClient(mContext);
						q.PostConnection(QUrl.mallcart_url, "cart="
								+ string, null, 3, handler2);
						break;
	
					default:
						break;
				}
			break;
			case 6 :
				switch (resultCode) {
	            	case 2:
	            		Intent i = new Intent(mContext, Child_Activity.class);
	    				i.putExtra("http_url",  QUrl.cart_url);
	    				startActivity(i);
	            		break;
	
	            	default:
	            		break;
            	}
				break;
			case 7 :
                // After a successful login the original URL is loaded again with fresh headers;
                // any other result closes this screen.
                if (resultCode == 2) {
                	mWebView.loadUrl(
                            QHttpClient.GetMainURL(URL), QHttpClient.get(
                                    mContext).getMap(URL));
                } else {
                	this.finish();
                }
                break;
			default :
				break;
		}
	}
	/**
	 * Last cart id sent by AddToCart; it stays empty until then.
	 */
	String string = "";
	@Override
	public void onDestroy() {

        // The WebView is destroyed before the activity is torn down.
        mWebView.destroy();

        super.onDestroy();

    }
	@Override
    public void onPause() {

        super.onPause();

        mWebView.onPause();

    }
	@Override
	protected void onResume() {
		super.onResume();
		 mWebView.onResume();
	}
	/**
	 * Runs on the main thread with the string from get. "on||off||js()" labels the button "on";
	 * each click flips the label between "on" and "off" and runs js() in the page. The string
	 * needs at least two "||" separators, or the middle substring throws.
	 */
	Handler  handler  = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String mes = (String) (msg.obj);
			final String name1 = mes.substring(0, mes.indexOf("||"));
			final String name2 = mes.substring(mes.indexOf("||")+2, mes.lastIndexOf("||"));
			final String method = mes.substring(mes.lastIndexOf("||")+2);
			btn_set.setText(name1);
			btn_set.setVisibility(View.VISIBLE);
			btn_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The script runs on every click, whichever label is showing.
					if (btn_set.getText().toString().equals(name1)) {
						btn_set.setText(name2);
					} else {
						btn_set.setText(name1);
					}
					mWebView.loadUrl("javascript:" + method);
				}
			});
		};
	};
	@JavascriptInterface
	public void get(String mes) {
		// Empty or null text is ignored. Bridge calls arrive off the UI thread, so the text is
		// passed through a Message to handler.
		if (mes == null || mes.equals("")) {
			
		} else {
			Message msg = new Message();
			msg.obj = mes;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Offers a choice after an item is added: open the cart in a new Child_Activity, or close the
	 * dialog and keep shopping.
	 */
	void showDialog(String string) {
		DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(mContext, Child_Activity.class);
					i.putExtra("http_url",  QUrl.cart_url);
					startActivity(i);
					if (baseDialog.isShowing()) {
						baseDialog.dismiss();
					}
			}
		};
		DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					if (baseDialog.isShowing()) {
						baseDialog.dismiss();
					}
			}
		};
		baseDialog.setMessage(string);
		baseDialog.setMessage("添加成功") ;
		baseDialog.setButton1("去购物车", Y_btn);
		baseDialog.setButton2("继续购物", N_btn);
		baseDialog.show();
	}
}
