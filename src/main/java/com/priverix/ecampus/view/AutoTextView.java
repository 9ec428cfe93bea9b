/*
 * Cycles a list of strings in a TextSwitcher: each new line slides in from below while the old one
 * slides out above. The next runnable advances index every INTERVAL ms and wraps to the first
 * line. The cycle is started by setTextAuto and onAttachedToWindow, stopped on detach, and runs
 * only with two or more strings. Clicks report index, the line currently shown.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * 公告滚动条：逐条向上滚动显示文字，点击时回报当前条目的序号
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	// 每条停留的时间
	private static final int INTERVAL = 3000;
	private ArrayList<String> texts = new ArrayList<String>();
	private int index = 0;
	private int textColor = Color.BLACK;
	private int textSize = 14;
	private onItemClickListener listener;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Modulo wraps the position, e.g. with three strings index goes 0, 1, 2, 0; start only
			// posts this runnable when there is more than one string.
			index = (index + 1) % texts.size();
			setText(texts.get(index));
			postDelayed(this, INTERVAL);
		}
	};

	public AutoTextView(Context context) {
		super(context);
		setFactory(this);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && texts.size() > 0) {
					listener.onItemClick(index);
				}
			}
		});
	}

	/**
	 * Offsets are fractions of the view's own height: slide(1f, 0f) enters from one full height
	 * below, and slide(0f, -1f) leaves one height up.
	 */
	private Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setTextColor(textColor);
		t.setTextSize(textSize);
		return t;
	}

	/**
	 * makeView only styles children as they are created, so the children that already exist are
	 * restyled here too; setTextSize does the same.
	 */
	public void setTextColor(String color) {
		textColor = Color.parseColor(color);
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(textColor);
		}
	}

	/**
	 * @param size 字号（sp）
	 */
	public void setTextSize(int size) {
		textSize = size;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextSize(size);
		}
	}

	/**
	 * 设置要滚动显示的文字，从第一条开始
	 */
	public void setTextAuto(ArrayList<String> list) {
		texts = list;
		index = 0;
		// setCurrentText shows the first line without animation; an empty list shows a blank line
		// and does not cycle.
		setCurrentText(texts.size() > 0 ? texts.get(0) : "");
		start();
	}

	private void start() {
		removeCallbacks(next);
		if (texts.size() > 1) {
			postDelayed(next, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.listener = listener;
	}

	public interface onItemClickListener {
		void onItemClick(int position);
	}
}
