package com.belrero.widget.image;

/** Display options of a loaded bitmap. */
public class BitmapDisplayConfig {
	private int bitmapWidth;
	private int bitmapHeight;
	private boolean hasAnimation = true;

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}
}
