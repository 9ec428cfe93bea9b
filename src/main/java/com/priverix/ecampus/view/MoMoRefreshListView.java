/*
 * ListView with pull-to-refresh and a load-more footer. The header wrapper is added as the first
 * row, cannot be selected, and is hidden by a negative top padding. onTouchEvent tracks a downward
 * drag from the top and reveals the header by half the finger distance, moving through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING; it calls onRefresh on release past the
 * header height. The caller must end a refresh with onRefreshComplete and report paging with
 * isloadingdone, ishaveMore or isnoMore. The footer loads only in MORE_HAVE and never while
 * refreshing.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部加载更多的列表。
 * 列表自带一个刷新头（第 0 行）；设置了 OnMoreListener 后在底部加一个“加载更多”行。
 */
public class MoMoRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private static final int MORE_NONE = 0;
	private static final int MORE_HAVE = 1;
	private static final int MORE_LOADING = 2;
	private static final int MORE_NO = 3;

	// 刷新头
	private LinearLayout header;
	private ImageView arrow, loading;
	private TextView title, time;
	private int headerHeight;
	private Animation loadingAnimation;
	private int state = DONE;
	private boolean tracking = false;
	private float startY;

	// 加载更多
	private View footer;
	private View footerProgress;
	private TextView footerText;
	private int moreState = MORE_NONE;

	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View content = LayoutInflater.from(context).inflate(R.layout.include_pull_to_refreshing_header, null);
		arrow = (ImageView) content.findViewById(R.id.refreshing_header_iv_arrow);
		loading = (ImageView) content.findViewById(R.id.refreshing_header_iv_loading);
		title = (TextView) content.findViewById(R.id.refreshing_header_htv_title);
		time = (TextView) content.findViewById(R.id.refreshing_header_htv_time);
		loading.setVisibility(GONE);
		title.setText("下拉刷新");
		time.setText("最后刷新: " + now());
		// Measuring with unspecified specs gives the header's natural height before layout, and
		// that height is the pull distance needed to trigger a refresh.
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = content.getMeasuredHeight();
		// 外层容器用负的上内边距把刷新头藏起来，拉出多少就露出多少
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setHeader(0);
		addHeaderView(header, null, false);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		setOnScrollListener(this);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date());
	}

	private void setHeader(int visible) {
		// visible is how many pixels to show: 0 hides the header fully, headerHeight shows all of
		// it, and larger values add space above it.
		header.setPadding(0, visible - headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Tracking begins only when the first row is at the top and fully shown, and
				// startY comes from that move event, not from ACTION_DOWN.
				if (!tracking && getFirstVisiblePosition() == 0 && getChildCount() > 0
						&& getChildAt(0).getTop() >= 0) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					// Halving adds resistance: with a 120 px header, a 300 px drag reveals 150 px
					// and switches to RELEASE_TO_REFRESH.
					int pull = (int) ((ev.getY() - startY) / 2);
					if (pull > 0) {
						setHeader(pull);
						setState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// Keeps the list pinned to the top and consumes the event so the list does
						// not scroll while the header stretches.
						setSelection(0);
						return true;
					}
					if (state != DONE) {
						setHeader(0);
						setState(DONE);
					}
					// 往上推时交给列表滚动，下次回到顶部再重新开始
					if (pull < 0) {
						tracking = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
					if (state == RELEASE_TO_REFRESH) {
						setState(REFRESHING);
						// State stays REFRESHING, which turns off pull tracking until
						// onRefreshComplete.
						refreshListener.onRefresh();
					} else {
						setHeader(0);
						setState(DONE);
					}
					// 已当作下拉处理，不再当作点击
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		// A repeated state is skipped, so the header text and arrow change only on a real
		// transition.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
		case DONE:
			title.setText("下拉刷新");
			arrow.setRotation(0);
			break;
		case RELEASE_TO_REFRESH:
			title.setText("松开刷新");
			arrow.setRotation(180);
			break;
		case REFRESHING:
			setHeader(headerHeight);
			title.setText("正在刷新");
			arrow.setVisibility(GONE);
			loading.setVisibility(VISIBLE);
			loading.startAnimation(loadingAnimation);
			break;
		}
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		setState(DONE);
		setHeader(0);
		loading.clearAnimation();
		loading.setVisibility(GONE);
		arrow.setVisibility(VISIBLE);
		time.setText("最后刷新: " + now());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnMoreListener(OnMoreListener listener) {
		moreListener = listener;
		if (footer == null) {
			footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_loading_item, null);
			footerProgress = footer.findViewById(R.id.progressbar);
			footerText = (TextView) footer.findViewById(R.id.mFtvTitle);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			addFooterView(footer, null, false);
			// The footer starts blank in MORE_NONE, so nothing loads until ishaveMore is called.
			showMore(MORE_NONE);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void isloadingdone() {
		// Only ends a running load; a MORE_NO set by isnoMore is kept.
		if (moreState == MORE_LOADING) {
			showMore(MORE_HAVE);
		}
	}

	/**
	 * 没有更多数据了
	 */
	public void isnoMore() {
		showMore(MORE_NO);
	}

	/**
	 * 还有更多数据
	 */
	public void ishaveMore() {
		showMore(MORE_HAVE);
	}

	private void showMore(int newState) {
		moreState = newState;
		if (footer == null) {
			return;
		}
		footerProgress.setVisibility(moreState == MORE_LOADING ? VISIBLE : GONE);
		switch (moreState) {
		case MORE_HAVE:
			footerText.setText("加载更多");
			break;
		case MORE_LOADING:
			footerText.setText("正在加载...");
			break;
		case MORE_NO:
			footerText.setText("没有更多了");
			break;
		default:
			footerText.setText("");
			break;
		}
	}

	private void loadMore() {
		// The MORE_HAVE check blocks repeat calls while a load runs, since onScroll fires many
		// times.
		if (moreState == MORE_HAVE && moreListener != null && state != REFRESHING) {
			showMore(MORE_LOADING);
			moreListener.onMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到底部、露出“加载更多”行时自动加载
		if (footer != null && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}
}
