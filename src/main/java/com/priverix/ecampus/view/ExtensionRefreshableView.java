/*
 * Vertical drag container that keeps an inflated header above its other children, hidden by a
 * negative top margin equal to the header's measured height, and moves the header by changing that
 * margin. onInterceptTouchEvent takes over a mostly vertical drag only when the ScrollView at
 * child index 1 is at its top (finger moving down) or at its bottom (finger moving up), and
 * records which edge in Sign_State. onTouchEvent then passes each move delta to getheader or
 * getBelow. On release, fling uses the final margin to choose refreshing, the poster position or
 * the hidden state. A host must call finishRefresh after onRefresh to leave REFRESHING.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priverix.ecampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上拉下拉的可滑动布局
 */
public class ExtensionRefreshableView extends LinearLayout {
	// 头部下方的滚动子视图
	ScrollView ChildView;
	/**
	 * Measured height of the ScrollView's first child, updated by canScroll and used to detect the
	 * bottom edge.
	 */
	int ChildViewHeight;							
	/**
	 * Values for Sign_State: SIGN_UP means the drag began with the list at its top, SIGN_DOWN at
	 * its bottom; doMovement ignores moves under SIGN_NO.
	 */
	private final int SIGN_NO =0;
	private final int SIGN_UP =1;
	private final int SIGN_DOWN =2;
// 是否打开广告
	private Boolean POSTERS_SHOW = false;
	/**
	 * Set by canScroll and reset only by returnInitState, so it carries over between gestures
	 * until the header returns to rest.
	 */
	private int Sign_State =0;
	// 存储当前的滑动状态
	private float xDistance, yDistance, xLast, yLast,yFirst;
	// 下拉箭头的转180°动画
	private android.view.animation.RotateAnimation mPullAnimation;
	// 下拉箭头转回的动画
	private android.view.animation.RotateAnimation mReverseAnimation;
	// 旋转动画
	private Animation mLoadingAnimation;
	// 正在加载
	private ImageView mIvLoading;

	// 刷新头部
	private View refreshView;
	// 下拉刷新文字描述
	private TextView downTextView;
	// 下拉箭头
	private ImageView refreshIndicatorView;
	// 刷新头部的高度（负值）
	private int refreshTargetTop = -10;
	// 回调监听
	private OnOpenListener mOnOpenListener;
	// 刷新监听
	private RefreshListener refreshListener;

	private Context mContext;
	/**
	 * Header state; REFRESHING blocks all drag handling in onTouchEvent until finishRefresh resets
	 * it.
	 */
	private int mState;
	private static final int RELEASE_TO_REFRESH = 0;
	// 下拉前
	private static final int PULL_TO_REFRESH = 1;
	// 刷新中
	private static final int REFRESHING = 2;
	private TextView timeTextView;

	public ExtensionRefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ExtensionRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	// 初始化初始头下拉动画
	private void init() {
		// Inflated without a parent so that it can be added below with its own layout params.
		refreshView = LayoutInflater.from(mContext).inflate(
				R.layout.include_pull_to_refreshing_header, null);
		mIvLoading = (ImageView) refreshView
				.findViewById(R.id.refreshing_header_iv_loading);
		refreshIndicatorView = (ImageView) refreshView
				.findViewById(R.id.refreshing_header_iv_arrow);
		downTextView = (TextView) refreshView
				.findViewById(R.id.refreshing_header_htv_title);
		
		timeTextView=(TextView) refreshView
				.findViewById(R.id.refreshing_header_htv_time);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		//获取当前时间 
		Date curDate = new Date(System.currentTimeMillis());
		//进行格式化 
		String   date   =   formatter.format(curDate);
		timeTextView.setText("最后刷新: "+date);
		
		// 用来计算头部移动
		measureView(refreshView);
		// Negative header height, e.g. a 120 px header gives -120, so a margin of this value puts
		// the header just above the visible area.
		refreshTargetTop = -refreshView.getMeasuredHeight();
		// 布局管理器
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				-refreshTargetTop);
		// Adding the header in the constructor, before any XML children are attached, makes it
		// child 0, which is why canScroll looks for the ScrollView at index 1.
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		// 添加视图到当前渲染的界面上
		addView(refreshView, lp);
		// 添加下拉后的动画 
		mPullAnimation = new android.view.animation.RotateAnimation(0, -180,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// The arrow turns half a turn about its centre when the drag crosses the refresh
		// threshold; fill-after keeps it flipped until the reverse animation runs.
		mPullAnimation.setInterpolator(new LinearInterpolator());
		mPullAnimation.setDuration(250);
		mPullAnimation.setFillAfter(true);
		// 添加松开后的动画
		mReverseAnimation = new android.view.animation.RotateAnimation(-180, 0,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
		// 初始化状态
		mLoadingAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading);
		mState = PULL_TO_REFRESH;
	}

	// 只有通过下面一个方法才可以得到具体的大小
	@SuppressWarnings("deprecation")
	private void measureView(View child) {
		// 得到等下数值的参数信息
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// The header has no params yet because it was inflated without a parent, so full width and
		// wrap-content height are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 子view的宽度
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			// 如果是具体的高度
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			// Non-positive heights such as WRAP_CONTENT are measured unconstrained, so the header
			// gets its natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		// 测量当前头部的大小
		child.measure(childWidthSpec, childHeightSpec);
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives gestures that onInterceptTouchEvent took over or that no child consumed.
		// Returning true keeps the gesture here; while posters are shown, presses and near-still
		// releases go to LinearLayout's own handling instead.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yLast = event.getY(); 
			// yFirst and xLast keep the press point so that ACTION_UP can measure the total
			// displacement.
			yFirst=event.getY();
			xLast=event.getX();
			if(POSTERS_SHOW){
			return super.onTouchEvent(event);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			float curY=event.getY();
			// Delta since the previous event, not since the press, so each move adds only its own
			// step to the margin.
			int moveY=(int) (curY-yLast);
			// 如果不刷新的话
			if (mState != REFRESHING) {
				doMovement(moveY);
			}
			yLast=curY;
			break;
		case MotionEvent.ACTION_UP:
			if (mState != REFRESHING) {
				fling();
			}
			// These now hold press minus release; e.g. a press at y=300 and a release at y=303
			// give -3, inside the ±5 px tap window.
			xLast-=event.getX();
			yFirst-=event.getY();
			// 广告显示时，几乎没有移动的点击交给父类处理
			if(POSTERS_SHOW&&yFirst<5&&yFirst>-5&&xLast<5&&xLast>-5){
			return super.onTouchEvent(event);
			}
			break;
		}
		return true;
	}

	/**
	 * 
	 * 松开操作
	 */
	private void fling() {
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		// Example with a 100 px header in an 800 px view: a margin above 0 refreshes; with posters
		// shown, a margin below -700 keeps them; otherwise a margin below -300 opens them;
		// anything else hides the header.
		if (lp.topMargin > 0) {
			// 正在刷新
			refresh();
		} else if (POSTERS_SHOW&&lp.topMargin < -getHeight()-refreshTargetTop) {
			// 显示广告
			showPosters();
		} else if (POSTERS_SHOW==false&&lp.topMargin < refreshTargetTop*3) {
			showPosters();
		} else {
			returnInitState();
		}
	}

	// 更新完成以后会执行这个方法
	public void finishRefresh() {
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) refreshView
				.getLayoutParams();

		// Puts the header back at its hidden margin at once, without the stepped animation.
		lp.topMargin = refreshTargetTop;
		refreshView.setLayoutParams(lp);
		// 更新最新刷新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String   date   =   formatter.format(curDate);
		
		downTextView.setText("下拉刷新");
		timeTextView.setText("最后刷新: "+date);
		mState = PULL_TO_REFRESH;

		mIvLoading.setVisibility(View.GONE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		mIvLoading.clearAnimation();
	}

	/*
	 * 显示广告
	 *                     
	 */
	private void showPosters() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// The target sits one view height beyond the hidden position, e.g. -800 + -100 = -900, and
		// the task steps the margin down toward it.
		new HideHeaderTask(lp, -getHeight()+refreshTargetTop , false).execute();
		POSTERS_SHOW = true;
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	} 

	// 下拉的初始化状态
	private void returnInitState() {
		Sign_State=SIGN_NO;
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// Steps the margin up toward the hidden position; a margin already above it, e.g. -50 with
		// a target of -100, snaps straight to the target on the first step.
		new HideHeaderTask(lp, refreshTargetTop, true).execute();
		downTextView.setText("下拉刷新");
		POSTERS_SHOW = false;
		mState = PULL_TO_REFRESH;
		if (mOnOpenListener != null) {
			mOnOpenListener.onClose();
		}
	}

	/**
	 * 刷新接口的回调
	 */
	private void refresh() {
		LayoutParams lp = (LayoutParams) refreshView
				.getLayoutParams();
		// A zero margin shows the whole header.
		lp.topMargin = 0;
		refreshView.setLayoutParams(lp);
		downTextView.setText("正在刷新");

		mIvLoading.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.GONE);
		refreshIndicatorView.clearAnimation();

		mIvLoading.clearAnimation();
		mIvLoading.startAnimation(mLoadingAnimation);

		// The state becomes REFRESHING only when a listener is set; without one the header stays
		// open but drags are still processed.
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
			mState = REFRESHING;
		}
	}

	@Override
	public void computeScroll() {
	}

	/**
	 * 控制视图大小变化的
	 * 
	 * @param moveY
	 *            增加移动的参数
	 */
	private void doMovement(int moveY) {
		// Moves made before canScroll has chosen an edge, or after returnInitState cleared it,
		// change nothing.
		if(Sign_State==SIGN_UP){
			getheader(moveY);
		}
		if(Sign_State==SIGN_DOWN){
			getBelow(moveY);
		}

	}
		
	// 识别条向上移动     ：当广告已经显示时）和（非广告显示时但后面列表已经拉上去时）
	private void getBelow(int moveY){
		LayoutParams lp = (LayoutParams) refreshView
		.getLayoutParams();
		float topMargin = lp.topMargin;
		// Downward drags move at 1.2x and are applied only while the margin stays below the hidden
		// position, e.g. -900 with a 50 px move gives -840.
		if(moveY>0){
			float flying= 1.2f;
			int tempMargin =(int) (flying*moveY + topMargin);
			if(tempMargin<refreshTargetTop){
				lp.topMargin = tempMargin;  
				refreshView.setLayoutParams(lp);
			}
				
		}else{
			// Upward drags move at 0.7x with no lower bound.
			float flying= 0.7f;
			int tempMargin =(int) (flying*moveY + topMargin);
			lp.topMargin = tempMargin;  
			refreshView.setLayoutParams(lp);
		}
	}
	// 识别条向下移动     ：当主列表已经显示时（广告没滑动到界面时）
	private void getheader(int moveY){
		LayoutParams lp = (LayoutParams) refreshView
		.getLayoutParams();
		// 返回头布局的topMargin
		float topMargin = lp.topMargin;
		// 如果是向下移动
		if (moveY > 0) {
			// Downward drags are damped to 0.4x, e.g. margin -100 with a 50 px move becomes -80.
			float flying= 0.4f;
			int tempMargin =(int) (flying*moveY + topMargin);
			lp.topMargin = tempMargin;  
			refreshView.setLayoutParams(lp);
			
		}else{
			// Upward drags move at 0.9x and are dropped if they would go past the hidden position.
			float flying= 0.9f;
			int tempMargin =(int) (flying*moveY + topMargin);
			if(tempMargin>=refreshTargetTop){
			lp.topMargin = tempMargin;  
			refreshView.setLayoutParams(lp);
			}
		}
		// Label and arrow switch only when the margin crosses zero, so each crossing starts
		// exactly one flip animation.
		if (mState == RELEASE_TO_REFRESH) {
			// 如果小于0
			if (lp.topMargin < 0) {
				downTextView.setText("下拉刷新");
				refreshIndicatorView.clearAnimation();
				refreshIndicatorView.startAnimation(mReverseAnimation);
				mState = PULL_TO_REFRESH;
			}
		} else {
			if (lp.topMargin > 0) {
				refreshIndicatorView.clearAnimation();
				refreshIndicatorView.startAnimation(mPullAnimation);
				mIvLoading.clearAnimation();
				downTextView.setText("松开刷新");
				mState = RELEASE_TO_REFRESH;
			}
		}
		
	}
	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}


	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	// 刷新的接口
	public interface RefreshListener {
		public void onRefresh(ExtensionRefreshableView refreshView);
	}

	public interface OnOpenListener {
		public void onOpen();

		public void onClose();
	}
	// 监听子空间是否向上滑
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction(); 
		// Distances add up from ACTION_DOWN. The drag is taken over as soon as it is more vertical
		// than horizontal and canScroll accepts the current step's direction; otherwise false
		// leaves the event to the children.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = e.getX();
			yLast = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = e.getX();
			final float curY = e.getY();

			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			int moveY=(int)(curY-yLast);
			xLast = curX;
			yLast = curY;
		
			if(canScroll(moveY)&&xDistance<yDistance){
				return true;
			}
			break;
		}
		return false;
	}
	
	
	/**
	 * @param direction
	 *            1判断是但列表及广告可显示上拉动 ;-1对单列表可显示下拉否动
	 * @return
	 */
	private boolean canScroll(final int direction) {
		boolean result;
		// Child 1 must be a ScrollView or the cast throws; with fewer than two children nothing is
		// intercepted.
		if (getChildCount() > 1) {
			ChildView = (ScrollView) getChildAt(1);
			ChildViewHeight = ChildView.getChildAt(0).getMeasuredHeight();
			// 向上能滑动而且显示头部
			if (direction > 0 && ChildView.getScrollY() == 0) {
				if(Sign_State!= SIGN_UP){
					Sign_State=SIGN_UP;
					setBackgroundColor(Color.WHITE);	
				}
				result=true;
			} else if (direction < 0 && (ChildView.getScrollY() + ChildView.getHeight() >= ChildViewHeight)) {
					if(Sign_State!= SIGN_DOWN){
						Sign_State=SIGN_DOWN;
						setBackgroundColor(Color.TRANSPARENT);
					}
				result=true;
			}else{
				result=false;
			}
		} else{
			result=false;
		}
		return result;
	}

	

	/**
	 * Pause between animation steps; an interruption is printed and the step goes on.
	 */
	private void sleep(int time) {

		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// 移动刷新头的异步任务
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Shared with refreshView, so each value moves the header once it is applied on the UI
		 * thread.
		 */
		LayoutParams lp;
		int move;
		Boolean isreturnInitState;

		/*
		 * 隐藏刷新头的线程
		 * 
		 * @param lp 布局参数
		 * 
		 * @param move 目标topMargin
		 * 
		 * @param isreturnInitState 是否直接回复原样
		 */
		public HideHeaderTask(LayoutParams lp, int move,
				Boolean isreturnInitState) {
			this.lp = lp; 
			this.move = move;
			this.isreturnInitState = isreturnInitState;
		}
		// 开始线程
		@Override
		protected Integer doInBackground(Void... params) {
			// Steps 20 px every 3 ms, upward when returning to the initial state and downward
			// otherwise, and clamps the last step to the target; e.g. going from -300 to -100
			// publishes -280 through -120, then returns -100.
			int topMargin = lp.topMargin;
			while (true) { 
				if (isreturnInitState) {
					topMargin += 20;
					if (topMargin >= move) {
						topMargin = move;
						break;
					}

				} else {
					topMargin -= 20;
					if (topMargin <= move) {
						topMargin = move;
						break;
					}
				}
				publishProgress(topMargin);
				sleep(3);
			}
			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			// Runs on the UI thread, where the layout params can be reapplied.
			lp.topMargin = topMargin[0];
			refreshView.setLayoutParams(lp);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// Applies the clamped target, which doInBackground returned but did not publish.
			lp.topMargin = topMargin;
			refreshView.setLayoutParams(lp);
		}
	}

}
