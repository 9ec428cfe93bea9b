/*
 * Base screen for a large image gallery with a row of focus indicator images. onCreate inflates
 * the layout and looks up the gallery and the indicator container. It then sets a selection
 * listener that highlights the indicator at the selected position, and finally calls the
 * subclass's initViews to fill both.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.ecampus.view.FocusGallery;

public abstract class BaseBigGalleryActivity extends ThemeActivity {
	public FocusGallery gallery;
	protected SparseArray<ImageView> Focus_imageViews = new SparseArray<ImageView>();
	/** 焦点指示图的父容器 */
	protected LinearLayout myfocus_layout;
	protected ImageView oldimage;
	Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_big_gallery);
		gallery = (FocusGallery) findViewById(R.id.gall);
		myfocus_layout = (LinearLayout) findViewById(R.id.myfocus_layout);
		mContext=this;
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if (oldimage != null) {
					oldimage.setBackgroundResource(R.drawable.home_radius);
				}
				// Focus_imageViews must hold an image for every position the gallery can select. A
				// missing key returns null here.
				Focus_imageViews.get(position).setBackgroundResource(
						R.drawable.home_focus_radius);
				// Remembers the highlighted indicator, so the next selection can reset it to the
				// plain background.
				oldimage = Focus_imageViews.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs after the listener is set, so selections made while the subclass fills the gallery
		// still update the indicators.
		initViews();
	}


	protected abstract void initViews();
}
