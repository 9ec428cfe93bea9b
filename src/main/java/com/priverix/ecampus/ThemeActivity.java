/*
 * Applies the stored theme before the normal activity setup runs, so its style takes effect.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.os.Bundle;

public class ThemeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Theme.init(ThemeActivity.this);
		super.onCreate(savedInstanceState);
	}
}
