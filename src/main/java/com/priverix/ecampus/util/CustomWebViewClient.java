package com.priverix.ecampus.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页与客户端的交互：页面通过 app://动作名?v=参数 的链接调用客户端功能，
 * 其他链接在当前页面中打开（由 LoadUrl 打开，只有本应用服务器上的页面带上客户端的请求头）。
 * 参数都经过 URL 编码；GetAlert 和 Recharge 收到的仍是编码后的文字，其余动作收到解码后的文字。
 */
public abstract class CustomWebViewClient extends WebViewClient {

	private static final String SCHEME = "app://";

	// 提交订单
	public abstract void NewOrder(String OrderString);

	// 加入购物车
	public abstract void AddToCart(String IdString);

	// 去购物车
	public abstract void GoCart();

	// 商品详情
	public abstract void GoDetails(int id);

	// 店铺
	public abstract void GoShop(int id);

	// 确认提示，参数仍为编码后的 "路径:提示文字"
	public abstract void GetAlert(String string);

	// 礼品码充值，参数仍为编码后的文字
	public abstract void Recharge(String string);

	// 第三方账号注册（JSON）
	public abstract void Registration(String string);

	// 第三方账号绑定（JSON）
	public abstract void Binding(String string);

	// 在当前页面打开
	public abstract void LoadUrl(String url);

	// 在新页面打开
	public abstract void OpenNew(String url);

	// 需要登录
	public abstract void Login();

	public abstract void showProgress();

	public abstract void dismissProgress();

	public abstract void onStarted(WebView view, String url);

	public abstract void AddInteractive(WebView view);

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
			String rest = url.substring(SCHEME.length());
			String action = rest;
			String value = "";
			int q = rest.indexOf('?');
			if (q >= 0) {
				action = rest.substring(0, q);
				String query = rest.substring(q + 1);
				int eq = query.indexOf('=');
				if (eq >= 0) {
					value = query.substring(eq + 1);
					int amp = value.indexOf('&');
					if (amp >= 0) {
						value = value.substring(0, amp);
					}
				}
			}
			if (action.endsWith("/")) {
				action = action.substring(0, action.length() - 1);
			}
			doAction(action, value);
		} else {
			LoadUrl(url);
		}
		return true;
	}

	/**
	 * Action names compare case-insensitively, and an unknown action is ignored. LoadUrl is never
	 * reached from here.
	 */
	private void doAction(String action, String value) {
		if (action.equalsIgnoreCase("NewOrder")) {
			NewOrder(Uri.decode(value));
		} else if (action.equalsIgnoreCase("AddToCart")) {
			AddToCart(Uri.decode(value));
		} else if (action.equalsIgnoreCase("GoCart")) {
			GoCart();
		} else if (action.equalsIgnoreCase("GoDetails")) {
			GoDetails(Integer.parseInt(Uri.decode(value)));
		} else if (action.equalsIgnoreCase("GoShop")) {
			GoShop(Integer.parseInt(Uri.decode(value)));
		} else if (action.equalsIgnoreCase("GetAlert")) {
			GetAlert(value);
		} else if (action.equalsIgnoreCase("Recharge")) {
			Recharge(value);
		} else if (action.equalsIgnoreCase("Registration")) {
			Registration(Uri.decode(value));
		} else if (action.equalsIgnoreCase("Binding")) {
			Binding(Uri.decode(value));
		} else if (action.equalsIgnoreCase("OpenNew")) {
			OpenNew(Uri.decode(value));
		} else if (action.equalsIgnoreCase("Login")) {
			Login();
		}
	}

	/**
	 * Shows progress before the subclass's onStarted hook runs; onPageFinished dismisses it and
	 * then calls AddInteractive with the loaded view.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		showProgress();
		onStarted(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dismissProgress();
		AddInteractive(view);
	}
}
