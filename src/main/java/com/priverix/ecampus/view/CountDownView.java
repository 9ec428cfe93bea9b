/*
 * Shows a titled countdown measured against SystemClock.elapsedRealtime, so changes to the wall
 * clock do not shift it. setTime stores the end moment, and showTime redraws days, hours, minutes
 * and seconds. showTime then reposts itself to fire when the shown second changes. Detaching
 * cancels the tick, and reattaching resumes it.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;

/**
 * 倒计时控件：标题 + 剩余的天、时、分、秒，每秒更新一次。
 * setTime 的参数是剩余秒数，到 0 或小于 0 时不显示时间。
 */
public class CountDownView extends LinearLayout {
	private TextView title, day, hour, min, sec;
	private LinearLayout time;
	// 结束时刻（开机以来的毫秒数）
	private long endTime = 0;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			showTime();
		}
	};

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_countdown, this, true);
		// 标题和时间栏不设 id，免得与页面上的 title 等控件混淆
		title = (TextView) getChildAt(0);
		time = (LinearLayout) getChildAt(1);
		day = (TextView) findViewById(R.id.day);
		hour = (TextView) findViewById(R.id.hour);
		min = (TextView) findViewById(R.id.min);
		sec = (TextView) findViewById(R.id.sec);
	}

	public void setTitle(String text) {
		title.setText(text);
		title.setVisibility(text.equals("") ? GONE : VISIBLE);
	}

	public void setTitleColor(String color) {
		title.setTextColor(Color.parseColor(color));
	}

	/**
	 * @param seconds 剩余秒数
	 */
	public void setTime(long seconds) {
		endTime = SystemClock.elapsedRealtime() + seconds * 1000;
		showTime();
	}

	private void showTime() {
		removeCallbacks(tick);
		long left = endTime - SystemClock.elapsedRealtime();
		if (left <= 0) {
			time.setVisibility(GONE);
			return;
		}
		// Rounds the remaining milliseconds up, so 1500 ms shows as 2 seconds and the display
		// hides only when no time is left.
		long s = (left + 999) / 1000;
		time.setVisibility(VISIBLE);
		long d = s / 86400;
		day.setText(d + "天");
		day.setVisibility(d > 0 ? VISIBLE : GONE);
		// E.g. 90061 s gives 1 day, then 01 hours, 01 minutes, 01 seconds.
		hour.setText(two(s % 86400 / 3600));
		min.setText(two(s % 3600 / 60));
		sec.setText(two(s % 60));
		// Waits until the shown second changes: with 1500 ms left it fires after 500 ms, when 1000
		// ms remain.
		long next = left % 1000;
		postDelayed(tick, next == 0 ? 1000 : next);
	}

	private static String two(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// endTime stays 0 until setTime is called, so an unset view does not start ticking.
		if (endTime > 0) {
			showTime();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
