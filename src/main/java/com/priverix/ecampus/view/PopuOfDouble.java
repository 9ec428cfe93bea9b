/*
 * Builds a full-width, focusable popup holding one list. Its PopOneAdapter receives the category
 * JSON, the popup view, the handler, the current name and the index of the group found for that
 * name. The popup drops down below the anchor and closes on a touch outside it.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.PopOneAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 两级分类选择弹窗：左边一级分类，右边其子分类；选中子分类后由 handler 收到
 * arg1 = cid，obj = 分类名。
 */
public class PopuOfDouble {
	private PopupWindow popupWindow;
	private View anchor;

	public PopuOfDouble(Context context, View anchor, Handler handler, String currentName, JSONArray content) {
		this.anchor = anchor;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(new PopOneAdapter(context, content, view, handler, findGroup(content, currentName), currentName));
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	// 当前分类所在的一级分类，找不到时为 -1（显示第一个）
	private static int findGroup(JSONArray content, String currentName) {
		// Searches each group's "child" array for a "cat_name" equal to currentName and returns
		// the first matching group index; a group whose JSON lacks those keys is skipped.
		if (content == null) {
			return -1;
		}
		for (int i = 0; i < content.length(); i++) {
			try {
				JSONArray child = content.getJSONObject(i).getJSONArray("child");
				for (int j = 0; j < child.length(); j++) {
					if (child.getJSONObject(j).getString("cat_name").equals(currentName)) {
						return i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public void showWindow() {
		popupWindow.showAsDropDown(anchor);
	}

	public void hideWindow() {
		// Checking isShowing lets this be called whether or not the popup is open.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
