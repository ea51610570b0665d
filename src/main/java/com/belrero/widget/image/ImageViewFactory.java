package com.belrero.widget.image;

import android.app.Activity;

/** Gives a screen its disk bitmap cache. */
public class ImageViewFactory {
	private BitmapCache bitmapCache;

	private ImageViewFactory(Activity activity) {
		bitmapCache = new BitmapCache(activity);
	}

	public static ImageViewFactory create(Activity activity) {
		return new ImageViewFactory(activity);
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}
}
