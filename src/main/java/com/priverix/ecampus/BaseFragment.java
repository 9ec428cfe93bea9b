/*
 * Base for the main tab fragments. onAttach captures the host activity as context, along with the
 * application, the Session, the screen width and a loading dialog. onCreateView then calls the
 * subclass's init and returns mView. A subclass must therefore inflate and assign mView before
 * calling super.onCreateView, because both init and findViewById here read it. onRefresh is left
 * for each tab to define.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priverix.ecampus.dialog.FlippingLoadingDialog;
import com.priverix.ecampus.view.HandyTextView;

/**
 * 标签页基类：子类在 onCreateView 里先给 mView 赋值再调用 super，这里调用 init() 并返回 mView。
 */
public abstract class BaseFragment extends Fragment {

	protected View mView;
	protected Context mContext;
	protected BaseApplication mApplication;
	protected Session mSession;
	protected int mScreenWidth;
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mApplication = (BaseApplication) activity.getApplication();
		mSession = Session.get(activity);
		mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mLoadingDialog = new FlippingLoadingDialog(activity, "请求提交中");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init runs before mView is handed back, so any views it looks up belong to the layout the
		// subclass assigned.
		init();
		return mView;
	}

	protected abstract void init();

	public abstract void onRefresh();

	/**
	 * Looks ids up inside this fragment's own view, not the activity's. It needs mView to be set
	 * already.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showCustomToast(String text) {
		View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}
