/*
 * Shows the shopping cart page in a WebView inside a main tab and turns page actions into native
 * screens, dialogs and requests. onResume checks the login state and either loads the cart URL
 * with the HTTP client's header map or shows a login panel instead. Page actions arrive through
 * the CustomWebViewClient callbacks, which start activities, show the shared confirm dialog or
 * post to the cart endpoint. Network replies come back to handler2, keyed by the request code
 * passed in arg1. Pages can also call get() as window.handler, which feeds handler to set up the
 * toggle button in the title bar.
 */
package com.priverix.ecampus.activity.maintabs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.ecampus.BaseDialog;
import com.priverix.ecampus.BaseFragment;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.payment.Paymentconfirmation;
import com.priverix.ecampus.util.CustomWebViewClient;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.view.HandyTextView;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
public class Fragment5 extends BaseFragment
{
	ImageView btn_back;
	TextView title_textView;
	TextView btn_set;
	BaseDialog baseDialog;
	protected WebView mWebView;
	String id;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// URL is read again in handler2: when a confirmed alert request returns "1", the page
		// reloads from this address.
		URL = QUrl.cart_url;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment5, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void init()
	{
		ImageView tou = (ImageView) findViewById(R.id.tou);
		tou.setImageResource(Theme.tou);
		
		// GetAlert and showDialog share this one dialog, and each sets its message and both
		// buttons again before showing it.
		baseDialog = BaseDialog.getDialog(mContext, "E校区", "", "确定", null, "取消", null);
		mWebView = (WebView) findViewById(R.id.baseweb_webview);
		mWebView.getSettings()
		.setJavaScriptEnabled(true);
		// 4.2 以前页面脚本能调用这个对象的全部公有方法，所以不加
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// AddInteractive's script calls get() through the name "handler", so the two must stay
			// in step.
			mWebView.addJavascriptInterface(Fragment5.this,
					"handler");
		}
		
		title_textView = (TextView) findViewById(R.id.title);
		title_textView.setText("购物车");
		btn_back = (ImageView) findViewById(R.id.btn_back);
		// This screen is a top-level tab, so it has no back button.
		btn_back.setVisibility(View.GONE);
		btn_set = (TextView) findViewById(R.id.btn_set);
		mWebView.setWebViewClient(new CustomWebViewClient()
		{
			@Override
			public void showProgress()
			{
				showLoadingDialog("请稍候");
			}
			
			@Override
			public void onStarted(WebView view, String url)
			{
				// Each new page hides the toggle button until that page reports labels again
				// through get().
				btn_set.setVisibility(View.GONE);
			}
			@Override
			public void dismissProgress()
			{
				dismissLoadingDialog();
			}
			
			@Override
			public void GoShop(int shop_id)
			{
				Intent intent = new Intent(mContext, ShopActvitiy.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
			}
			
			@Override
			public void GoDetails(int resid)
			{
				Intent intent = new Intent(mContext, ResActivity.class);
				intent.putExtra("aid", String.valueOf(resid));
				startActivity(intent);
			}
			
			@Override
			public void GoCart()
			{
				if (mApplication.loginState)
				{
					Intent intent = new Intent(mContext, Child_Activity.class);
					intent.putExtra("http_url",
							QUrl.cart_url);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mContext, LoginActivity.class);
					// Request code 6: onActivityResult opens the cart in Child_Activity when login
					// returns result 2.
					startActivityForResult(intent, 6);
				}
			}
			
			@Override
			public void GetAlert(String string)
			{
				// Format: "<path>:<message>", the path is requested when confirmed
				string = URLDecoder.decode(string);
				// The string is split at its first colon, so the message may hold colons but the
				// path cannot. For example, "order/cancel?id=7:Cancel?" gives newurl = mobile_url
				// + "order/cancel?id=7" and text "Cancel?".
				final String newurl = QUrl.mobile_url+string.substring(0,string.indexOf(":"));
				String text = string.substring(string.indexOf(":")+1);
				DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Request code 1 sends the reply to handler2's case 1, which reloads the
						// page on a "1" body.
						QHttpClient.get(mContext).GetConnectionString(newurl, null, 1, handler2);
						
						if (baseDialog.isShowing())
						{
							baseDialog.dismiss();
						}
					}
				};
				DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (baseDialog.isShowing())
						{
							baseDialog.dismiss();
						}
					}
				};
				baseDialog.setMessage(text);
				baseDialog.setButton1("确定", Y_btn);
				baseDialog.setButton2("取消", N_btn);
				baseDialog.show();
			}
			
			@Override
			public void LoadUrl(String url)
			{
				// The client's header map goes only to the hosts of mobile_url and cart_url; other
				// hosts get a plain load without it.
				if (isAppHost(url))
				{
					mWebView.loadUrl(url, QHttpClient.get(mContext).getMap());
				}
				else
				{
					mWebView.loadUrl(url);
				}
			}
			
			@Override
			public void Login()
			{
				
			}
			
			@Override
			public void AddToCart(String IdString)
			{
				// The ids are kept in a field so that, if the user must log in first,
				// onActivityResult case 5 can post the same ids afterwards.
				string = IdString;
				
				if (mApplication.loginState)
				{
					// Request code 3: handler2 reads the JSON status and info from the reply.
					QHttpClient.get(mContext).PostConnection(QUrl.mallcart_url, "cart="+string, null, 3, handler2);
				}
				else
				{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 5);
				}
			}
			
			@Override
			public void NewOrder(String OrderString)
			{
				Intent intent = new Intent(mContext,
						Paymentconfirmation.class);
				intent.putExtra("orderString", OrderString);
				// Request code 0: a result of 3 from the payment screen reloads the page.
				startActivityForResult(intent, 0);
			}
			
			@Override
			public void Recharge(String string)
			{
				
			}
			
			@Override
			public void Registration(String string)
			{
				
			}
			
			@Override
			public void Binding(String string)
			{
				
			}
			
			@Override
			public void AddInteractive(WebView view)
			{
				// Passes the innerHTML of the element "phonekongjian" back to get(); an empty
				// element is dropped there.
				view.loadUrl("javascript:window.handler.get(document.getElementById('phonekongjian').innerHTML);");
			}
			
			@Override
			public void OpenNew(String url)
			{
				Intent intent = new Intent(mContext, Child_Activity.class);
				intent.putExtra("http_url", url);
				startActivity(intent);
			}

		});
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match those used by NewOrder (0), AddToCart (5) and GoCart (6); other
		// results are ignored.
		switch (requestCode)
		{
		case 0:
			switch (resultCode)
			{
			case 3:
				mWebView.reload();
				break;
			}
			break;
		case 5:
			switch (resultCode)
			{
			case 2:
				QHttpClient.get(mContext).PostConnection(QUrl.mallcart_url, "cart="+string, null, 3, handler2);
				break;
				
			}
			break;
		case 6:
			switch (resultCode)
			{
			case 2:
				Intent intent = new Intent(mContext, Child_Activity.class);
				intent.putExtra("http_url",
						QUrl.cart_url);
				startActivity(intent);
				break;
			}
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void showCustomToast(String text)
	{
		// The view is inflated with no parent because the Toast supplies its own window.
		View toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
	@Override
	public void onDestroy()
	{
		// The WebView is destroyed before the base class cleanup, so nothing may load into it
		// after this.
		mWebView.destroy();
		super.onDestroy();
	}
	
	@JavascriptInterface
	public void get(String data)
	{
		// Null or empty input is dropped here, so handler never parses blank text.
		if (data == null || data.equals(""))
		{
			
		}
		else
		{
			// JavaScript interface calls run on a WebView background thread, so the text is posted
			// to handler, which touches btn_set and the WebView on its own thread.
			Message msg = new Message();
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Format: "<label1>||<label2>||<javascript>"
			String data = (String)msg.obj;
			// The split uses the first and last "||". For example, "Edit||Done||toggleEdit()"
			// gives name1 "Edit", name2 "Done" and method "toggleEdit()".
			final String name1 = data.substring(0,data.indexOf("||"));
			final String name2 = data.substring(data.indexOf("||")+2, data.lastIndexOf("||"));
			final String method = data.substring(data.lastIndexOf("||")+2);
			btn_set.setText(name1);
			btn_set.setVisibility(View.VISIBLE);
			btn_set.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Each click swaps the label between the two names and runs the same script,
					// so the page itself tracks which state it is in.
					if (btn_set.getText().toString().equals(name1))
					btn_set.setText(name2);
					else
					btn_set.setText(name1);
					mWebView.loadUrl("javascript:"+method);
				}
			});
		}
	};
	Handler handler2 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			JSONObject jsonObject;
			// arg1 carries the request code and arg2 the HTTP status; only status 200 is acted on.
			switch (msg.arg1)
			{
			case 1:
				switch (msg.arg2)
				{
				case 200:
					// A body of exactly "1" counts as success and reloads the page with the header
					// map.
					if (((String) msg.obj).equals("1"))
					{
						mWebView.loadUrl(QHttpClient.GetMainURL(URL), QHttpClient.get(mContext).getMap());
						mWebView.getSettings()
								.setLayoutAlgorithm(
										WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

					}
					break;
				}
				break;
			case 2:
				switch (msg.arg2)
				{
				case 200:
					showCustomToast("支付成功");
					break;
				}
				break;
			case 3:
				switch (msg.arg2)
				{
				case 200:
					if (msg.obj != null)
					{
						// For request 3 the reply arrives as an already parsed JSONObject, not a
						// String.
						jsonObject = (JSONObject) msg.obj;
						try
						{
							int status = jsonObject.getInt("status");
							String info = jsonObject.getString("info");
							// Status 1 shows the dialog that offers to open the cart; any other
							// status shows info as a toast.
							if (status == 1)
							{
								showDialog(info);
							}
							else
								showCustomToast(info);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					break;

				}
				break;
			}
		}
	};
	// Holds the last cart id string from AddToCart, so it can be sent again after login.
	String string = "";
	String URL = "";
	
	private static boolean isAppHost(String url)
	{
		if (url == null)
		{
			return false;
		}
		// A null url, or one with no host such as a relative path or a "javascript:" URL, gives
		// false.
		String host = Uri.parse(url).getHost();
		if (host == null)
		{
			return false;
		}
		// Hosts are compared without regard to case, so "Shop.Example" matches "shop.example".
		return host.equalsIgnoreCase(Uri.parse(QUrl.mobile_url).getHost())
				|| host.equalsIgnoreCase(Uri.parse(QUrl.cart_url).getHost());
	}
	
	void showDialog(String string)
	{
		DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mContext, Child_Activity.class);
				intent.putExtra("http_url",
						QUrl.cart_url);
				startActivity(intent);
				if (baseDialog.isShowing())
				{
					baseDialog.dismiss();
					
				}
			}
		};
		DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (baseDialog.isShowing())
				{
					baseDialog.dismiss();
					
				}
			}
		};
		baseDialog.setMessage(string);
		baseDialog.setMessage("添加成功");
		// "Go to cart" opens the cart page in Child_Activity; "Continue shopping" only closes the
		// dialog.
		baseDialog.setButton1("去购物车", Y_btn);
		baseDialog.setButton2("继续购物", N_btn);
		baseDialog.show();
	}
	
	@Override
	public void onRefresh()
	{
		
	}
	@Override
	public void onResume()
	{
		// currentIndex defaults to 2, so when the intent has no index, this tab counts itself as
		// current and refreshes.
		int index = getActivity().getIntent()
				.getIntExtra("currentIndex", 2);
		if (index == 2)
		{
			// Clears the old page first, so it does not show while the new load runs or after
			// logout.
			mWebView.clearView();
			if (mApplication.loginState)
			{
				mWebView.loadUrl(QHttpClient.GetMainURL(QUrl.cart_url), QHttpClient.get(mContext).getMap());
				findViewById(R.id.loginlt).setVisibility(View.GONE);
				findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.loginlt).setVisibility(View.VISIBLE);
				findViewById(R.id.content).setVisibility(View.GONE);
			}
			
		}
		super.onResume();
	}
}
