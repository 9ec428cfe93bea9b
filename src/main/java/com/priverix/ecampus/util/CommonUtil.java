/*
 * Picks a root path for files: the external storage root with a trailing slash when it is mounted,
 * otherwise the data directory followed by "/data/".
 */
package com.priverix.ecampus.util;

import android.os.Environment;

/**
 * 存储卡判断与根目录。
 */
public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
