/*
 * TextView subclass with no behavior of its own, offering the code and XML constructors.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提示框和加载框里的文字。
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
