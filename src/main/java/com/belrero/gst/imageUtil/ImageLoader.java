/*
 * Loads network images into ImageViews in three levels: an in-memory LruCache, one file per URL
 * under the app cache's images folder, and a download on a pool of five threads. Decoded bitmaps
 * are posted back to the main looper. imageViews keeps the latest URL asked for each view, so a
 * recycled view ignores late results for older URLs. clearCache empties both the memory and the
 * disk level.
 */
package com.belrero.gst.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 内存缓存 + 磁盘缓存, 后台下载, 主线程显示
 */
public class ImageLoader {
	// 大图(如路况照片)按此边长采样解码
	private static final int SAMPLE_SIZE = 480;
	/**
	 * The cache is bounded by 8 MiB of pixel data. sizeOf counts row bytes times height, e.g. a
	 * 480x640 ARGB_8888 bitmap weighs 480*4*640 = 1,228,800 bytes, so six of them fit.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Weak keys let views that are gone drop out of the map. The map is synchronized because
	 * DisplayImage writes it and the posted callbacks read it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most five downloads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * 显示 url 图片, 加载期间显示 defaultRes (0 为不设); sample 为 true 时按 SAMPLE_SIZE 缩小解码
	 */
	public void DisplayImage(final String url, final ImageView imageView, int defaultRes, final boolean sample) {
		// This is recorded before the cache check, so even a cache hit supersedes any request
		// still pending for this view.
		imageViews.put(imageView, url);
		// rows shown before their picture URL is known keep the default image
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A cache miss shows the placeholder first, so a recycled view does not keep its old
		// picture while loading.
		if (defaultRes != 0)
			imageView.setImageResource(defaultRes);
		if (url == null)
			return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread and may hit the network or disk.
				final Bitmap bmp = getBitmap(url, sample);
				if (bmp == null)
					return;
				// The bitmap is cached before posting, so later requests for this URL from other
				// views hit memory.
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 行被复用时只显示最后请求的图片
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * Returns the decoded bitmap from the disk file, downloading it first when absent, or null on
	 * any failure. The file is named by the URL's hashCode in decimal.
	 */
	private Bitmap getBitmap(String url, boolean sample) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				FileOutputStream os = new FileOutputStream(file);
				boolean done = new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, os);
				os.close();
				// A failed download deletes the partial file so the next request tries again.
				if (!done) {
					file.delete();
					return null;
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (sample) {
				// The first pass reads only the image dimensions, with no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				int scale = 1;
				// Doubles the scale while both halved sides stay at least SAMPLE_SIZE, e.g.
				// 2000x1500 becomes scale 2, since at 4 the height 375 falls below 480, and
				// decodes as 1000x750.
				while (opts.outWidth / (scale * 2) >= SAMPLE_SIZE && opts.outHeight / (scale * 2) >= SAMPLE_SIZE)
					scale *= 2;
				// Fresh options clear inJustDecodeBounds so the second pass decodes pixels.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = scale;
			}
			// A file that cannot be decoded gives null, which DisplayImage treats as no result.
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			// Any exception also discards the cached file, so a later call downloads it again.
			file.delete();
			return null;
		}
	}

	/**
	 * Downloads still in the pool are not cancelled and may refill both caches after this returns.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}
}
