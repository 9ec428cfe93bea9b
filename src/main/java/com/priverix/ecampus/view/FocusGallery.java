/*
 * Gallery subclass that adds nothing, offering the code and XML constructors of the platform
 * Gallery.
 */
package com.priverix.ecampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片画廊。
 */
public class FocusGallery extends Gallery {

	public FocusGallery(Context context) {
		super(context);
	}

	public FocusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
