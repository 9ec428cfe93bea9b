/*
 * Stacks a hidden header, the content view and a footer in one vertical column, and turns a drag
 * past the content's end into a scroll of the whole layout that reveals the header or footer.
 * onInterceptTouchEvent decides whether a drag belongs to the layout, and onTouchEvent moves it
 * and tracks PULL against RELEASE. Letting go in RELEASE calls startRefresh, which notifies the
 * listener. The layout then stays REFRESHING and ignores new pulls until the caller invokes
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的布局：刷新头在内容上方，加载尾在内容下方，
 * 内容（第二个子控件）滚到顶再下拉露出刷新头，滚到底再上拉露出加载尾，拉够后松开即回调。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	// 1 为下拉（头部），-1 为上拉（尾部）
	private int mode = 0;
	/**
	 * Shared by both directions, so only one of the header or footer can be active at a time.
	 */
	private int state = IDLE;
	/**
	 * Y of the last ACTION_DOWN; every pull distance is measured from it.
	 */
	private float downY;
	private int touchSlop;

	private View header, footer;
	private ImageView headerImage, footerImage;
	private View headerProgress, footerProgress;
	private TextView headerText, updatedAt, footerText;
	private int headerHeight, footerHeight;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated without a root and measured unconstrained to get its natural height; a negative
		// top margin of that height parks it just above the visible area.
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		headerHeight = measure(header);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		// Added in the constructor, before the children from XML, so the header is child 0 and the
		// first XML child is child 1.
		addView(header, lp);
		resetHeader();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, null);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerHeight = measure(footer);
		// Added after inflation, so the footer comes after the XML content.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		resetFooter();
	}

	private static int measure(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	private void resetHeader() {
		headerImage.setVisibility(VISIBLE);
		headerImage.setImageResource(android.R.drawable.arrow_down_float);
		headerProgress.setVisibility(GONE);
		headerText.setText("下拉刷新");
	}

	private void resetFooter() {
		footerImage.setVisibility(VISIBLE);
		footerImage.setImageResource(android.R.drawable.arrow_up_float);
		footerProgress.setVisibility(GONE);
		footerText.setText("上拉加载更多");
	}

	// 按拉动方向判断能否拉出头部或尾部
	private int pullMode(float dy) {
		// Refuses a pull while refreshing, while inside the touch slop, or while fewer than three
		// children exist.
		if (state == REFRESHING || Math.abs(dy) <= touchSlop || getChildCount() < 3) {
			return 0;
		}
		View content = getChildAt(1);
		// A positive dy is a downward drag: the header may show only if a header listener exists
		// and the content cannot scroll further up. Upward drags need a footer listener and
		// content that cannot scroll further down.
		if (dy > 0 && headerListener != null && !content.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < 0 && footerListener != null && !content.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mode = pullMode(ev.getY() - downY);
			// Returning true takes the rest of the gesture away from the content, so later events
			// go to onTouchEvent.
			return mode != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			mode = 0;
			// Claiming the down event keeps the event stream coming here when no child consumed
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The direction is chosen once per gesture; dragging back only clamps the pull to zero
			// and never switches direction.
			if (mode == 0) {
				mode = pullMode(dy);
			}
			if (mode == 1) {
				// The pull is half the finger distance. For example, a 300 px drag gives 150,
				// which is RELEASE with a 120 px header. Scrolling to -pull slides the content
				// down.
				int pull = Math.max(0, (int) (dy / 2));
				scrollTo(0, -pull);
				setPullState(pull >= headerHeight ? RELEASE : PULL);
			} else if (mode == -1) {
				int pull = Math.max(0, (int) (-dy / 2));
				scrollTo(0, pull);
				setPullState(pull >= footerHeight ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Does nothing if no pull began or a refresh is already running; a release short of
			// the threshold springs back and forgets the direction.
			if (mode != 0 && state != REFRESHING) {
				if (state == RELEASE) {
					startRefresh();
				} else {
					scrollTo(0, 0);
					state = IDLE;
					mode = 0;
				}
			}
			return true;
		}
		return true;
	}

	private void setPullState(int newState) {
		// Texts and arrows change only on a real state change, not on every move.
		if (state == newState) {
			return;
		}
		state = newState;
		if (mode == 1) {
			headerText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
			headerImage.setImageResource(state == RELEASE ? android.R.drawable.arrow_up_float
					: android.R.drawable.arrow_down_float);
		} else {
			footerText.setText(state == RELEASE ? "松开加载" : "上拉加载更多");
			footerImage.setImageResource(state == RELEASE ? android.R.drawable.arrow_down_float
					: android.R.drawable.arrow_up_float);
		}
	}

	private void startRefresh() {
		// Set first, so pullMode refuses new pulls while the listener works. The scroll snaps to
		// the full header or footer height.
		state = REFRESHING;
		if (mode == 1) {
			scrollTo(0, -headerHeight);
			headerImage.setVisibility(GONE);
			headerProgress.setVisibility(VISIBLE);
			headerText.setText("正在刷新...");
			// pullMode only returns 1 when a header listener is set.
			headerListener.onHeaderRefresh(this);
		} else {
			scrollTo(0, footerHeight);
			footerImage.setVisibility(GONE);
			footerProgress.setVisibility(VISIBLE);
			footerText.setText("正在加载...");
			footerListener.onFooterRefresh(this);
		}
	}

	/**
	 * 下拉刷新完成
	 */
	public void onHeaderRefreshComplete() {
		// Scroll and state reset only when no footer load holds the layout (mode -1); the header
		// views and update time are refreshed either way.
		if (mode == 1 || mode == 0) {
			scrollTo(0, 0);
			state = IDLE;
			mode = 0;
		}
		resetHeader();
		updatedAt.setText("最后更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/**
	 * 上拉加载完成
	 */
	public void onFooterRefreshComplete() {
		// Mirror of the header case: a running header refresh (mode 1) keeps its scroll and state.
		if (mode == -1 || mode == 0) {
			scrollTo(0, 0);
			state = IDLE;
			mode = 0;
		}
		resetFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
