/*
 * Loads remote images through a process-wide instance: a pool of three threads downloads and
 * decodes them, and an LruCache keeps the decoded bitmaps. Results go either to an ImageView on
 * the main thread (DisplayImage) or to a caller's Handler as a message (Getbitmap). Cache keys are
 * URL plus "#" plus size, so one picture requested at two sizes is stored twice. mViews records
 * the last URL asked for each view, so a late download cannot overwrite a newer image.
 */
package com.priverix.ecampus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：在后台线程下载并缩放，放进内存缓存，再回到主线程显示。
 * size 为目标边长（像素），-1 表示不缩放。
 */
public class ImageLoader {

	private static ImageLoader mInstance;
	/**
	 * The limit is one eighth of the heap the VM may use, counted in bitmap bytes through sizeOf;
	 * a 256 MB limit allows 32 MB of bitmaps.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * Weak keys let views that are no longer referenced drop out, and the synchronized wrapper is
	 * needed because the map is written on the caller's thread and read on the main thread.
	 */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * busy 为 true 时（列表滑动中）只用缓存里的图，不去下载。
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean busy, final int size) {
		if (url == null || url.equals("")) {
			return;
		}
		mViews.put(imageView, url);
		Bitmap bitmap = mCache.get(url + "#" + size);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (busy) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, size);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Sets the bitmap only if this view still wants this URL; a reused list
						// row that was given another URL meanwhile keeps its newer image.
						if (bitmap != null && url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 取得图片后向 handler 发消息：arg1 为 index，成功时 arg2 为 200、obj 为 Bitmap，失败时 arg2 为 0。
	 */
	public void Getbitmap(Context context, final String url, final int index, final Handler handler, final int size) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(url, size);
				// 调用者可能回收这张图，所以给它缓存之外的副本
				if (bitmap != null) {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = index;
				msg.arg2 = bitmap == null ? 0 : 200;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		});
	}

	private Bitmap load(String url, int size) {
		String key = url + "#" + size;
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			byte[] data = download(QHttpClient.GetMainURL(url));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Finds the largest power-of-two sample that keeps both sides at least size: 1200×800
			// with size 300 accepts 2 (600×400), then stops at 4 because 800/4 = 200 is under 300,
			// so sample is 2.
			if (size > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
					sample *= 2;
				}
				// A fresh Options is needed because the first pass set inJustDecodeBounds, which
				// would make the real decode return no pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				mCache.put(key, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
