/*
 * Shows a full-width list in a popup dropped below an anchor view. The public constructor fills
 * the list from a JSON array through PopThreeAdapter, which also receives the handler and the
 * current name. The protected constructor takes any adapter, so subclasses can supply different
 * rows.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.PopThreeAdapter;

import org.json.JSONArray;

/**
 * 地区选择弹窗：选中后由 handler 收到 arg1 = 地区 id，obj = 地区名。
 */
public class PopuOfSingle {
	private PopupWindow popupWindow;
	private View anchor;

	public PopuOfSingle(Context context, View anchor, Handler handler, String currentName, JSONArray content) {
		this(context, anchor, new PopThreeAdapter(context, content, handler, currentName));
	}

	protected PopuOfSingle(Context context, View anchor, ListAdapter adapter) {
		this.anchor = anchor;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_other, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(adapter);
		// Focusable is true, so the popup takes focus while open; together with the white
		// background and outside-touchable, a touch outside the list closes it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void showWindow() {
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Checks isShowing first, so calling this on a closed window does nothing.
	 */
	public void hideWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
