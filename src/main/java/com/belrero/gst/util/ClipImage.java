/*
 * Decodes image bytes into a bitmap no larger than a maximum width and height. It first decodes
 * with a power-of-two sample size, then does an exact scale-down.
 */
package com.belrero.gst.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按最大宽高缩放图片
 */
public class ClipImage {

	public Bitmap getImageByByte(byte[] data, float maxWidth, float maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// The sample keeps doubling while halving again would still reach the limit. Example:
		// width 4000 with maxWidth 1000 gives 2000 (sample 2), then 1000 (sample 4), then 500,
		// where the loop stops; the decoded width is 1000.
		while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null)
			return null;
		float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
		// The sampled bitmap already fits, so no second copy is made; smaller images are never
		// enlarged.
		if (scale >= 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}
}
