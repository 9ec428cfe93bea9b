/*
 * Abstract main screen with four tabs: home, maker, mall and me. onCreate builds the fragments in
 * tab order and passes them to FragmentTabAdapter. The adapter also gets the tab content container
 * id and the four tab images. Separately, onClick maps a tab view id to a tab index, and
 * setUpFragmentLayout slides a cursor image from the current slot to the chosen one. The static
 * currentIndex is shared by every instance in the process. Refresh forwards a refresh request to
 * the fragments.
 */
package com.priverix.ecampus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.priverix.ecampus.activity.maintabs.ChuangkeFragment;
import com.priverix.ecampus.activity.maintabs.FragmentTabAdapter;
import com.priverix.ecampus.activity.maintabs.HomePageFragment;
import com.priverix.ecampus.activity.maintabs.IndividualFragment;
import com.priverix.ecampus.activity.maintabs.MallFragment;
import com.priverix.ecampus.jpush.JpushloadingActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabAcivity extends JpushloadingActivity implements
		View.OnClickListener {
	/**
	 * The order of this list defines the tab indices, from TAB1 at 0 to TAB4 at 3.
	 */
	public List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	public final static int TAB1 = 0; // 首页
	public final static int TAB2 = 1; // 创客
	public final static int TAB3 = 2; // 商城
	public final static int TAB4 = 3; // 我
	public final static int TAB5 = 4;
	/**
	 * Static, so the last selected slot outlives any single activity instance within the process.
	 */
	public static int currentIndex = 0; // 当前定位
	public BaseApplication mApplication;
	ImageView cursor;
	Context mContext;
	/**
	 * Width of one tab slot in pixels. Slot n starts at n times this value.
	 */
	private int mWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mApplication = (BaseApplication) getApplication();
		mContext=this;
		fragments.add(new HomePageFragment());
		fragments.add(new ChuangkeFragment());
		fragments.add(new MallFragment());
		fragments.add(new IndividualFragment());
		// imgs[i] sits at the same index as fragments.get(i), so each tab image lines up with its
		// fragment.
		ImageView[] imgs = new ImageView[4];
		imgs[0] = (ImageView) findViewById(R.id.tab_1);
		imgs[1] = (ImageView) findViewById(R.id.tab_2);
		imgs[2] = (ImageView) findViewById(R.id.tab_3);
		imgs[3] = (ImageView) findViewById(R.id.tab_4);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, imgs);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(int index) {
						// The extra listener only logs the index of the checked tab.
						System.out.println("Extra---- " + index + " checked!!! ");
					}
				});
	}

	/**
	 * Builds a horizontal move from the current slot's x to the target slot's x. For example, with
	 * mWidth 120, going from TAB4 to TAB2 gives TranslateAnimation(360, 120, 0, 0). No branch
	 * matches when index equals currentIndex, so animation stays null and the cursor does not
	 * move. cursor and mWidth must be set before this runs.
	 */
	private void setUpFragmentLayout(int index) {
		Animation animation = null;
		switch (index) {
		case TAB1:
			if (currentIndex == TAB2)
				animation = new TranslateAnimation(mWidth, 0, 0, 0);
			else if (currentIndex == TAB3)
				animation = new TranslateAnimation(2 * mWidth, 0, 0, 0);
			else if (currentIndex == TAB4)
				animation = new TranslateAnimation(3 * mWidth, 0, 0, 0);
			else if (currentIndex == TAB5)
				animation = new TranslateAnimation(4 * mWidth, 0, 0, 0);
			break;
		case TAB2:
			if (currentIndex == TAB1)
				animation = new TranslateAnimation(0, mWidth, 0, 0);
			else if (currentIndex == TAB3)
				animation = new TranslateAnimation(2 * mWidth, mWidth, 0, 0);
			else if (currentIndex == TAB4)
				animation = new TranslateAnimation(3 * mWidth, mWidth, 0, 0);
			else if (currentIndex == TAB5)
				animation = new TranslateAnimation(4 * mWidth, mWidth, 0, 0);
			break;
		case TAB3:
			if (currentIndex == TAB1)
				animation = new TranslateAnimation(0, 2 * mWidth, 0, 0);
			else if (currentIndex == TAB2)
				animation = new TranslateAnimation(mWidth, 2 * mWidth, 0, 0);
			else if (currentIndex == TAB4)
				animation = new TranslateAnimation(3 * mWidth, 2 * mWidth, 0, 0);
			else if (currentIndex == TAB5)
				animation = new TranslateAnimation(4 * mWidth, 2 * mWidth, 0, 0);
			break;
		case TAB4:
			if (currentIndex == TAB1)
				animation = new TranslateAnimation(0, 3 * mWidth, 0, 0);
			else if (currentIndex == TAB2)
				animation = new TranslateAnimation(mWidth, 3 * mWidth, 0, 0);
			else if (currentIndex == TAB3)
				animation = new TranslateAnimation(2 * mWidth, 3 * mWidth, 0, 0);
			else if (currentIndex == TAB5)
				animation = new TranslateAnimation(4 * mWidth, 3 * mWidth, 0, 0);
			break;
		case TAB5:
			if (currentIndex == TAB1)
				animation = new TranslateAnimation(0, 4 * mWidth, 0, 0);
			else if (currentIndex == TAB2)
				animation = new TranslateAnimation(mWidth, 4 * mWidth, 0, 0);
			else if (currentIndex == TAB3)
				animation = new TranslateAnimation(2 * mWidth, 4 * mWidth, 0, 0);
			else if (currentIndex == TAB4)
				animation = new TranslateAnimation(3 * mWidth, 4 * mWidth, 0, 0);
			break;
		}
		// Updated even when no animation was built, so the next move starts from this slot.
		currentIndex = index;
		if (animation != null) {
			// Fill-after keeps the cursor at the end position once the 300 ms move finishes,
			// instead of snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the four tab ids are handled. Clicks on any other view are ignored.
		switch (id) {
		case R.id.tab_1:
			setUpFragmentLayout(TAB1);
			break;
		case R.id.tab_2:
			setUpFragmentLayout(TAB2);
			break;
		case R.id.tab_3:
			setUpFragmentLayout(TAB3);
			break;
		case R.id.tab_4:
			setUpFragmentLayout(TAB4);
			break;
		}
	}

	/**
	 * Calls onRefresh only on fragments that are currently added to the activity. Detached
	 * fragments are skipped.
	 */
	public void Refresh(){
		for (int i = 0; i < fragments.size(); i++) {
			BaseFragment baseFragment = fragments.get(i);
			if (baseFragment.isAdded()) {
				baseFragment.onRefresh();
			}
		}
	}
}
