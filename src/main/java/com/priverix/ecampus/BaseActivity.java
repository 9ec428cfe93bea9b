/*
 * Base for the app's screens. onCreate applies the theme before the platform onCreate, then
 * records the context, the application object and the screen size, which is also copied into the
 * Session. It builds one loading dialog that the show and dismiss helpers reuse. Nothing here
 * calls initViews or initEvents, so each subclass sets its layout and then calls both itself.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;
import com.priverix.ecampus.view.HandyTextView;

/**
 * 界面基类：套用主题，保存上下文与屏幕宽高，提供加载框和提示。
 * 子类在 setContentView 之后自己调用 initViews() 和 initEvents()。
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected BaseApplication mApplication;
	protected FlippingLoadingDialog mLoadingDialog;
	protected int mScreenWidth;
	protected int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme.init runs before super.onCreate and before any subclass setContentView.
		Theme.init(this);
		super.onCreate(savedInstanceState);
		mContext = this;
		mApplication = (BaseApplication) getApplication();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		Session.get(this).setmScreenWidth(mScreenWidth);
		Session.get(this).setmScreenHight(mScreenHeight);
		// Built once per screen with a default text. showLoadingDialog replaces that text only
		// when given a non-null string, so passing null keeps whatever text was set last.
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	/**
	 * isShowing is checked first, so reply handlers can call this even when no dialog was opened.
	 */
	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showCustomToast(String text) {
		View toastRoot = getLayoutInflater().inflate(R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	/**
	 * Returns the installed versionName from the package manager, or an empty string when the
	 * package lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
