/*
 * Returns CommonUtil's root path followed by "tao/files/"; both branches of the SD card check give
 * the same value.
 */
package com.priverix.ecampus.util;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "tao/files/";
		} else {
			return CommonUtil.getRootFilePath() + "tao/files/";
		}
	}

}
