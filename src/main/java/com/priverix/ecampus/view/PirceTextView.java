/*
 * Shows a price with two decimals and draws the decimal part and the yuan sign at three quarters
 * size, e.g. 12.5 with symbol becomes ￥12.50 with "￥" and ".50" smaller.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 价格文字：保留两位小数，人民币符号和小数部分用小一号的字
 */
public class PirceTextView extends TextView {

	public PirceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param price 价格
	 * @param symbol 是否显示“￥”
	 */
	public void setPrices(float price, boolean symbol) {
		// Locale.US guarantees a '.' separator, which the indexOf lookup below depends on.
		String text = (symbol ? "￥" : "") + String.format(Locale.US, "%.2f", price);
		SpannableString span = new SpannableString(text);
		int dot = text.indexOf('.');
		span.setSpan(new RelativeSizeSpan(0.75f), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (symbol) {
			span.setSpan(new RelativeSizeSpan(0.75f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(span);
	}
}
