package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.PopThreeAdapter_2;

import org.json.JSONArray;

/**
 * 推荐条件选择弹窗：选中后由 handler 收到 obj = 所选文字。
 */
public class PopuOfSingle_2 {
	private PopupWindow popupWindow;
	private View anchor;

	public PopuOfSingle_2(Context context, View anchor, Handler handler, String currentName, JSONArray content) {
		this.anchor = anchor;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_other, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(new PopThreeAdapter_2(context, content, handler, currentName));
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setOutsideTouchable(true);
	}

	public void showWindow() {
		popupWindow.showAsDropDown(anchor);
	}

	public void hideWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
