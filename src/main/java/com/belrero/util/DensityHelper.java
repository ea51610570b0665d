/*
 * Reads the display metrics of the context's resources.
 */
package com.belrero.util;

import android.content.Context;

/** Screen size in pixels and dip to pixel conversion. */
public class DensityHelper {

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5,
		// plus 0.5, so 5 pixels.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** {width, height} */
	public static int[] getScreenSize(Context context) {
		return new int[] { getScreenWidth(context), getScreenHeight(context) };
	}
}
