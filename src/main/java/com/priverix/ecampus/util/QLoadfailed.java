/*
 * Switches a screen between its PullToRefreshView content and a placeholder layout for failed or
 * empty loads. Either constructor looks up the same three views by id, from an activity or from an
 * inflated view, and the show methods then only change visibility, the placeholder image and its
 * click listener. Callers choose showXListView, showLoadFailed or showLoadNull, passing the
 * listener to run when the placeholder is tapped, typically to retry.
 */
package com.priverix.ecampus.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priverix.ecampus.R;
import com.priverix.ecampus.view.PullToRefreshView;

public class QLoadfailed {
	private RelativeLayout load_failed;
	private ImageView img_loadfailed;
	private PullToRefreshView mPullToRefreshView;

	public QLoadfailed(Activity activity) {
		load_failed = (RelativeLayout) activity.findViewById(R.id.load_failed);
		img_loadfailed = (ImageView) activity.findViewById(R.id.img_loadfailed);
		mPullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.main_pull_refresh_view);
	}

	public QLoadfailed(View view) {
		load_failed = (RelativeLayout) view.findViewById(R.id.load_failed);
		img_loadfailed = (ImageView) view.findViewById(R.id.img_loadfailed);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
	}

	public void showXListView() {
		mPullToRefreshView.setVisibility(View.VISIBLE);
		load_failed.setVisibility(View.GONE);
	}

	public void showLoadFailed(OnClickListener clickListener) {
		mPullToRefreshView.setVisibility(View.GONE);
		load_failed.setVisibility(View.VISIBLE);
		img_loadfailed.setImageResource(R.drawable.kongbai_failed);
		load_failed.setOnClickListener(clickListener);
	}

	/**
	 * Unlike showLoadFailed, this leaves the pull-to-refresh view's visibility as it was and only
	 * reveals the placeholder with the empty-state image.
	 */
	public void showLoadNull(OnClickListener clickListener) {
		load_failed.setVisibility(View.VISIBLE);
		img_loadfailed.setImageResource(R.drawable.kongbai_null);
		load_failed.setOnClickListener(clickListener);
	}
}
