/*
 * Rounds a double half up to scale decimals. It works from the number's decimal string, so 2.675
 * at scale 2 becomes 2.68 rather than 2.67, the result its binary value would give.
 */
package com.belrero.gst.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
