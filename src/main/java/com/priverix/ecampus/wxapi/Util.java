/*
 * Turns a bitmap into JPEG bytes, first scaling it so its longer side is at most 150 px, then
 * lowering the quality to fit the byte limit.
 */
package com.priverix.ecampus.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的缩略图：压成 JPEG，不超过微信限定的 32KB。
 */
public class Util {
	private static final int THUMB_SIZE = 150;
	private static final int MAX_BYTES = 32 * 1024;

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		Bitmap thumb = bmp;
		int max = Math.max(bmp.getWidth(), bmp.getHeight());
		if (max > THUMB_SIZE) {
			// Keeps the aspect ratio: 600x300 becomes 150x75, and a 1x1000 strip becomes 1x150
			// because a width of 0 is clamped to 1.
			thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() * THUMB_SIZE / max),
					Math.max(1, bmp.getHeight() * THUMB_SIZE / max), true);
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 90;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Quality steps through 90, 70, 50, 30 and 10, and stops at 10 even if the result is still
		// over the limit.
		while (output.size() > MAX_BYTES && quality > 10) {
			output.reset();
			quality -= 20;
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		if (thumb != bmp) {
			thumb.recycle();
		}
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
