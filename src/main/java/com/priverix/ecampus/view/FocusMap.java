/*
 * Ad carousel built on a ViewFlipper holding one image per AdvertInfo, plus a row of dot
 * indicators. setAdapter rebuilds both rows, and show moves to a wrapped position, with an
 * optional slide, and repaints the dots. start reschedules the slide runnable only when automatic
 * is on and there is more than one ad. All touches go to a GestureDetector: a tap reports the
 * shown ad, and a horizontal fling steps one page. The fling restarts the timer so autoplay waits
 * a full interval after a manual swipe.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;

import java.util.ArrayList;

/**
 * 广告轮播：左右滑动切换，可自动轮播，底部圆点指示当前页，点击回报当前广告。
 * 高度为宽度的 2/5。
 */
public class FocusMap extends FrameLayout {
	// 自动轮播间隔
	private static final int INTERVAL = 4000;
	private ViewFlipper adv_pager;
	private LinearLayout viewGroup;
	private ArrayList<AdvertInfo> list = new ArrayList<AdvertInfo>();
	private boolean automatic = false;
	private OnItemClickListener listener;
	private GestureDetector detector;

	private final Runnable slide = new Runnable() {
		@Override
		public void run() {
			show(adv_pager.getDisplayedChild() + 1, true, true);
			postDelayed(this, INTERVAL);
		}
	};

	public FocusMap(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.focus_map, this, true);
		adv_pager = (ViewFlipper) findViewById(R.id.adv_pager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN lets the detector receive the rest of the gesture;
				// onTouchEvent also returns true for the same reason.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null && list.size() > 0) {
					int position = adv_pager.getDisplayedChild();
					listener.onItemClick(position, getItem(position));
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 横向滑动时不让外层的滚动控件拦截
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// Runs on each mostly horizontal scroll step so a scrolling parent does not
					// take over the swipe.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY) && list.size() > 1) {
					// A leftward fling (negative velocityX) moves to the next ad, and a rightward
					// one to the previous.
					boolean forward = velocityX < 0;
					show(adv_pager.getDisplayedChild() + (forward ? 1 : -1), forward, true);
					start();
				}
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Forces the height to two fifths of the given width, e.g. 1080 px wide gives 432 px high,
		// whatever height the parent asks for.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 2 / 5, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	public void setAdapter(ArrayList<AdvertInfo> advInfos) {
		list = advInfos;
		adv_pager.removeAllViews();
		viewGroup.removeAllViews();
		// Dots are 6 dp square with 3 dp of margin on either side.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (AdvertInfo info : list) {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(R.drawable.img_default);
			// Each image shows the default drawable until ImageLoader delivers the picture,
			// requested with a target size of 800.
			ImageLoader.getInstance().DisplayImage(info.src, img, false, 800);
			adv_pager.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			viewGroup.addView(dot, lp);
		}
		// A single ad shows no dots.
		viewGroup.setVisibility(list.size() > 1 ? VISIBLE : GONE);
		// Jumps to the first ad without animation.
		show(0, true, false);
		start();
	}

	public void setAutomaticsliding(boolean automatic) {
		this.automatic = automatic;
		start();
	}

	public AdvertInfo getItem(int position) {
		return list.get(position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private void show(int position, boolean forward, boolean animate) {
		int count = list.size();
		if (count == 0) {
			return;
		}
		// Wraps both ways: with 4 ads, -1 becomes 3 and 4 becomes 0.
		position = (position % count + count) % count;
		if (animate) {
			// Going forward, the new page enters from the right and the old one leaves to the
			// left; going backward mirrors this. Offsets are in parent widths.
			adv_pager.setInAnimation(move(forward ? 1f : -1f, 0f));
			adv_pager.setOutAnimation(move(0f, forward ? -1f : 1f));
		} else {
			adv_pager.setInAnimation(null);
			adv_pager.setOutAnimation(null);
		}
		adv_pager.setDisplayedChild(position);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			((ImageView) viewGroup.getChildAt(i)).setImageResource(
					i == position ? R.drawable.home_focus_radius : R.drawable.home_radius);
		}
	}

	private Animation move(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(400);
		return animation;
	}

	private void start() {
		removeCallbacks(slide);
		if (automatic && list.size() > 1) {
			postDelayed(slide, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(slide);
		super.onDetachedFromWindow();
	}

	public interface OnItemClickListener {
		void onItemClick(int position, Object object);
	}
}
