/*
 * Builds one indicator dot for each image path in the "array" intent extra, then gives the same
 * list to ResGalleyAdapter to fill the gallery.
 */
package com.priverix.ecampus.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.ecampus.BaseBigGalleryActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.ResGalleyAdapter;

import java.util.ArrayList;

public class ResBigGallery extends BaseBigGalleryActivity {
	ResGalleyAdapter adapter;

	@Override
	protected void initViews() {
		// The caller must supply this extra; the loop reads its size directly.
		ArrayList<String> arrayList = getIntent().getStringArrayListExtra(
				"array");
		// Each dot is a 20x20 view with 10-pixel side margins and a 25-pixel bottom margin, stored
		// in Focus_imageViews under index i to match the adapter's positions.
		for (int i = 0; i < arrayList.size(); i++) {
			ImageView home_image = new ImageView(this);
			home_image.setScaleType(ImageView.ScaleType.FIT_XY);
			Focus_imageViews.put(i, home_image);
			home_image.setBackgroundResource(R.drawable.home_radius);
			LinearLayout.LayoutParams wmParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			wmParams.setMargins(10, 0, 10, 25);
			wmParams.width = 20;
			wmParams.height = 20;
			myfocus_layout.addView(home_image, wmParams);
		}
		adapter = new ResGalleyAdapter(this, arrayList);
		gallery.setAdapter(adapter);
	}
}
