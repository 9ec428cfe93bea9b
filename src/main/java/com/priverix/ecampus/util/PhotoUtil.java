/*
 * Reports whether external storage is mounted, the same test as CommonUtil.hasSDCard.
 */
package com.priverix.ecampus.util;

import android.os.Environment;

/**
 * 图片相关工具
 */
public class PhotoUtil {

	/**
	 * 存储卡是否可用
	 */
	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
