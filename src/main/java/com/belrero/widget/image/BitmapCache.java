package com.belrero.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrero.util.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Disk cache of bitmaps as PNG files in the app's cache folder, one file per key (the key's
 * SHA-1). The memory cache is com.belrero.gst.common.BitmapCache.
 */
public class BitmapCache {
	private File dir;

	public BitmapCache(Context context) {
		dir = new File(context.getCacheDir(), "belrero_images");
	}

	private File getFile(String key) {
		return new File(dir, SecurityUtil.EncoderBySHA1(key) + ".png");
	}

	/** A null bitmap (failed download) is not stored. */
	public void addBitmapToDiskCacheByPng(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(getFile(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	/** null when the key is not cached. */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null)
			return null;
		File file = getFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void clearCache(String key) {
		if (key != null)
			getFile(key).delete();
	}
}
