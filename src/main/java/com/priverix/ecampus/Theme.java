/*
 * Keeps one process-wide theme number plus static drawable ids that screens read for their themed
 * images. init loads the stored "theme" preference only while the cached number is 0, defaulting
 * to 2. It then points every drawable field at the matching numbered variant for themes 1 to 7,
 * and it applies the matching style on every call. selecttheme stores a new number and resets the
 * cache, so the change shows up only at the next init. Because init calls setTheme, it has to run
 * before an activity inflates its layout.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Theme {
	public static final int THEME_1 = 1;
	public static final int THEME_2 = 2;
	
	/**
	 * 0 means "not loaded yet"; any other value counts as loaded, so init skips the preference
	 * read and the drawable reassignment.
	 */
	private static int THEME = 0;
	/**
	 * These initial values are the theme 2 set, the same as the preference default, so readers see
	 * consistent ids even before init has run.
	 */
	public static int tab1_1 = R.drawable.tab1_1_2;
	public static int tab2_1 = R.drawable.tab2_1_2;
	public static int tab3_1 = R.drawable.tab3_1_2;
	public static int tab4_1 = R.drawable.tab4_1_2;
	public static int tab5_1 = R.drawable.tab5_1_2;
	public static int tou = R.drawable.tou_2;
	public static int you = R.drawable.you_2;
	public static int yen = R.drawable.yen_coin_2;
	public static int fangda = R.drawable.fangda_2;
	public static int edit_alias = R.drawable.edit_alias_2;


	// Stores the chosen theme and clears the cached one so the next init() reloads it
	public static void selecttheme(Context context, int chooseTheme)
	{
		THEME = 0;
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("theme", chooseTheme);
		// commit writes synchronously, so an init called right after this already reads the new
		// number.
		editor.commit();
	}
	/**
	 * Returns the cached number as text, which is "0" until init has run and again after
	 * selecttheme until the next init.
	 */
	public static String getTHEME(){
		return String.valueOf(Theme.THEME);
    }
	public static void init(Activity activity) {
		// Example: after selecttheme(ctx, 3) the cache is 0, so this branch reads 3 and sets
		// tab1_1 to tab1_1_3, tou to tou_3, and so on.
		if (Theme.THEME == 0) {
			Theme.THEME = PreferenceManager.getDefaultSharedPreferences(
					activity).getInt("theme", Theme.THEME_2);
			// A stored number outside 1..7 matches no case, so the fields keep what they held: the
			// theme 2 ids on first load, or the previous theme's ids after a selecttheme. THEME
			// still keeps that nonzero number, so later calls do not reload it.
			switch (Theme.THEME) {
			case Theme.THEME_1:
				Theme.tab1_1 = R.drawable.tab1_1_1;
				Theme.tab2_1 = R.drawable.tab2_1_1;
				Theme.tab3_1 = R.drawable.tab3_1_1;
				Theme.tab4_1 = R.drawable.tab4_1_1;
				Theme.tab5_1 = R.drawable.tab5_1_1;
				Theme.tou = R.drawable.tou_1;
				Theme.you = R.drawable.you_1;
				Theme.yen = R.drawable.yen_coin_1;
				Theme.fangda = R.drawable.fangda_1;
				Theme.edit_alias = R.drawable.edit_alias_1;
				break;
			case Theme.THEME_2:
				Theme.tab1_1 = R.drawable.tab1_1_2;
				Theme.tab2_1 = R.drawable.tab2_1_2;
				Theme.tab3_1 = R.drawable.tab3_1_2;
				Theme.tab4_1 = R.drawable.tab4_1_2;
				Theme.tab5_1 = R.drawable.tab5_1_2;
				Theme.tou = R.drawable.tou_2;
				Theme.you = R.drawable.you_2;
				Theme.yen = R.drawable.yen_coin_2;
				Theme.fangda = R.drawable.fangda_2;
				Theme.edit_alias = R.drawable.edit_alias_2;
				break;
			case 3:
				Theme.tab1_1 = R.drawable.tab1_1_3;
				Theme.tab2_1 = R.drawable.tab2_1_3;
				Theme.tab3_1 = R.drawable.tab3_1_3;
				Theme.tab4_1 = R.drawable.tab4_1_3;
				Theme.tab5_1 = R.drawable.tab5_1_3;
				Theme.tou = R.drawable.tou_3;
				Theme.you = R.drawable.you_3;
				Theme.yen = R.drawable.yen_coin_3;
				Theme.fangda = R.drawable.fangda_3;
				Theme.edit_alias = R.drawable.edit_alias_3;
				break;
			case 4:
				Theme.tab1_1 = R.drawable.tab1_1_4;
				Theme.tab2_1 = R.drawable.tab2_1_4;
				Theme.tab3_1 = R.drawable.tab3_1_4;
				Theme.tab4_1 = R.drawable.tab4_1_4;
				Theme.tab5_1 = R.drawable.tab5_1_4;
				Theme.tou = R.drawable.tou_4;
				Theme.you = R.drawable.you_4;
				Theme.yen = R.drawable.yen_coin_4;
				Theme.fangda = R.drawable.fangda_4;
				Theme.edit_alias = R.drawable.edit_alias_4;
				break;
			case 5:
				Theme.tab1_1 = R.drawable.tab1_1_5;
				Theme.tab2_1 = R.drawable.tab2_1_5;
				Theme.tab3_1 = R.drawable.tab3_1_5;
				Theme.tab4_1 = R.drawable.tab4_1_5;
				Theme.tab5_1 = R.drawable.tab5_1_5;
				Theme.tou = R.drawable.tou_5;
				Theme.you = R.drawable.you_5;
				Theme.yen = R.drawable.yen_coin_5;
				Theme.fangda = R.drawable.fangda_5;
				Theme.edit_alias = R.drawable.edit_alias_5;
				break;
			case 6:
				Theme.tab1_1 = R.drawable.tab1_1_6;
				Theme.tab2_1 = R.drawable.tab2_1_6;
				Theme.tab3_1 = R.drawable.tab3_1_6;
				Theme.tab4_1 = R.drawable.tab4_1_6;
				Theme.tab5_1 = R.drawable.tab5_1_6;
				Theme.tou = R.drawable.tou_6;
				Theme.you = R.drawable.you_6;
				Theme.yen = R.drawable.yen_coin_6;
				Theme.fangda = R.drawable.fangda_6;
				Theme.edit_alias = R.drawable.edit_alias_6;
				break;
			case 7:
				Theme.tab1_1 = R.drawable.tab1_1_7;
				Theme.tab2_1 = R.drawable.tab2_1_7;
				Theme.tab3_1 = R.drawable.tab3_1_7;
				Theme.tab4_1 = R.drawable.tab4_1_7;
				Theme.tab5_1 = R.drawable.tab5_1_7;
				Theme.tou = R.drawable.tou_7;
				Theme.you = R.drawable.you_7;
				Theme.yen = R.drawable.yen_coin_7;
				Theme.fangda = R.drawable.fangda_7;
				Theme.edit_alias = R.drawable.edit_alias_7;
				break;
			}
		}
		// This runs even when the cache was already loaded, because each new activity needs its
		// own setTheme. A number outside 1..7 leaves the activity's default style in place.
		switch (Theme.THEME) {
		case Theme.THEME_1:
			activity.setTheme(R.style.MyTheme1);
			break;
		case Theme.THEME_2:
			activity.setTheme(R.style.MyTheme2);
			break;
		case 3:
			activity.setTheme(R.style.MyTheme3);
			break;
		case 4:
			activity.setTheme(R.style.MyTheme4);
			break;
		case 5:
			activity.setTheme(R.style.MyTheme5);
			break;
		case 6:
			activity.setTheme(R.style.MyTheme6);
			break;
		case 7:
			activity.setTheme(R.style.MyTheme7);
			break;
		}
	}

}
