/*
 * Hides a header above the scrolling content and, once the content is at its top, turns a downward
 * drag into a scroll of the whole layout that reveals the header. Passing the header height
 * switches to RELEASE_TO_REFRESH, and dragging back switches it back. Letting go in
 * RELEASE_TO_REFRESH calls refresh, which pins the header open and notifies the listener. The
 * layout stays REFRESHING and refuses new pulls until finishRefresh collapses it; PULL_TO_REFRESH
 * doubles as the idle state.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新布局：刷新头藏在顶部，第二个子控件（滚动内容）滚到顶后继续下拉即露出刷新头，
 * 拉过刷新头高度松开就刷新。
 */
public class RefreshableView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View refreshView;
	private ImageView arrow, loading;
	private TextView title, time;
	private int headerHeight;
	private Animation loadingAnimation;
	private int state = PULL_TO_REFRESH;
	/**
	 * True from the moment a drag is accepted until the finger lifts; gates all scrolling in
	 * onTouchEvent.
	 */
	private boolean pulling = false;
	private float downY;
	private int touchSlop;
	private RefreshListener refreshListener;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshView = LayoutInflater.from(context).inflate(R.layout.include_pull_to_refreshing_header, null);
		arrow = (ImageView) refreshView.findViewById(R.id.refreshing_header_iv_arrow);
		loading = (ImageView) refreshView.findViewById(R.id.refreshing_header_iv_loading);
		title = (TextView) refreshView.findViewById(R.id.refreshing_header_htv_title);
		time = (TextView) refreshView.findViewById(R.id.refreshing_header_htv_time);
		loading.setVisibility(GONE);
		title.setText("下拉刷新");
		time.setText("最后刷新: " + now());
		// Measured unconstrained before any layout, so the height is known for the hiding margin
		// and the release threshold.
		refreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = refreshView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// 刷新头在内容上方，拉动时整体滚动把它露出来
		lp.topMargin = -headerHeight;
		addView(refreshView, lp);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date());
	}

	// 内容已滚到顶部
	private boolean atTop() {
		// With no content child yet, the layout counts as being at the top.
		return getChildCount() < 2 || !getChildAt(1).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward drags beyond the slop count, so taps and upward scrolls stay with the
			// content.
			if (state != REFRESHING && ev.getY() - downY > touchSlop && atTop()) {
				pulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Claiming the down event keeps later events coming here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && state != REFRESHING && ev.getY() - downY > touchSlop && atTop()) {
				pulling = true;
			}
			if (pulling) {
				// Half the finger distance, never negative: a 200 px drag pulls 100, which crosses
				// a 90 px header into RELEASE_TO_REFRESH; dropping back below 90 returns to
				// PULL_TO_REFRESH.
				int pull = Math.max(0, (int) ((ev.getY() - downY) / 2));
				scrollTo(0, -pull);
				if (pull >= headerHeight && state == PULL_TO_REFRESH) {
					state = RELEASE_TO_REFRESH;
					title.setText("松开刷新");
					arrow.setRotation(180);
				} else if (pull < headerHeight && state == RELEASE_TO_REFRESH) {
					state = PULL_TO_REFRESH;
					title.setText("下拉刷新");
					arrow.setRotation(0);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// pulling is cleared in both branches, so the next gesture starts fresh.
			if (pulling) {
				pulling = false;
				if (state == RELEASE_TO_REFRESH) {
					refresh();
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		}
		return true;
	}

	private void refresh() {
		state = REFRESHING;
		scrollTo(0, -headerHeight);
		title.setText("正在刷新");
		arrow.setRotation(0);
		arrow.setVisibility(GONE);
		loading.setVisibility(VISIBLE);
		loading.startAnimation(loadingAnimation);
		// With no listener, the header stays open in REFRESHING until finishRefresh is called.
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void finishRefresh() {
		// Resets unconditionally, whether or not a refresh was running, and stamps the time of the
		// refresh.
		state = PULL_TO_REFRESH;
		scrollTo(0, 0);
		title.setText("下拉刷新");
		time.setText("最后刷新: " + now());
		loading.clearAnimation();
		loading.setVisibility(GONE);
		arrow.setVisibility(VISIBLE);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}
}
