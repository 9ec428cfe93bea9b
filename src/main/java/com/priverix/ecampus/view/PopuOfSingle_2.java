/*
 * Same popup as its parent, except that the rows come from PopThreeAdapter_2; all setup runs in
 * the protected parent constructor.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.priverix.ecampus.adapter.PopThreeAdapter_2;

import org.json.JSONArray;

/**
 * 推荐条件选择弹窗：选中后由 handler 收到 obj = 所选文字。
 */
public class PopuOfSingle_2 extends PopuOfSingle {

	public PopuOfSingle_2(Context context, View anchor, Handler handler, String currentName, JSONArray content) {
		super(context, anchor, new PopThreeAdapter_2(context, content, handler, currentName));
	}
}
