/*
 * Bottom tab switcher. The constructor adds the first fragment to the container and marks tab 0 as
 * selected. A click on a different tab hides the current fragment and shows the chosen one, adding
 * it on first use and keeping it afterwards. It then updates the icons and passes the new index to
 * the optional listener. Tabs and fragments are matched by index.
 */
package com.priverix.ecampus.activity.maintabs;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.priverix.ecampus.BaseFragment;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Theme;

import java.util.List;

/**
 * 底部标签：点标签图切换 fragmentContentId 里显示的 Fragment，选中的标签用主题图标。
 */
public class FragmentTabAdapter implements View.OnClickListener {

	/**
	 * Unselected icons, one per tab by index. setIcons reads NORMAL[i] and selected[i] for every
	 * tab, so both need at least as many entries as there are tabs.
	 */
	private static final int[] NORMAL = { R.drawable.tab1_3, R.drawable.tab2_3, R.drawable.tab3_3, R.drawable.tab4_3 };

	private Activity activity;
	private List<BaseFragment> fragments;
	private int fragmentContentId;
	private ImageView[] tabs;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(Activity activity, List<BaseFragment> fragments, int fragmentContentId, ImageView[] tabs) {
		this.activity = activity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.tabs = tabs;
		for (ImageView tab : tabs) {
			tab.setOnClickListener(this);
		}
		activity.getFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(0)).commit();
		setIcons(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// Clicking the tab that is already selected does nothing, and the listener is not
			// called either.
			if (tabs[i] == v && i != currentTab) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(i);
				}
			}
		}
	}

	private void showTab(int index) {
		BaseFragment fragment = fragments.get(index);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// Hiding instead of removing keeps the fragment and its views alive for the next switch.
		ft.hide(fragments.get(currentTab));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		setIcons(index);
	}

	private void setIcons(int index) {
		// Built on each call, so the Theme icons in effect at that moment are used.
		int[] selected = { Theme.tab1_1, Theme.tab2_1, Theme.tab3_1, Theme.tab4_1 };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setImageResource(i == index ? selected[i] : NORMAL[i]);
		}
		// currentTab changes only here, after the transaction is committed, so showTab still hides
		// the previous fragment.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(int index);
	}
}
