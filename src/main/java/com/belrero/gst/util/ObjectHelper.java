/*
 * Converts loosely typed values such as strings, bundle extras and numbers into numbers, dates,
 * strings, geo points and lists. It returns a default instead of throwing. The int and long
 * converters retry through Convert2Double, so decimal strings are truncated rather than rejected.
 * Convert2Double returns 0 for anything it cannot parse, including null.
 */
package com.belrero.gst.util;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.location.core.GeoPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lenient converters: bad or missing input gives 0, "" or null instead of an exception.
 */
public class ObjectHelper {

	public static boolean isEmpty(String val) {
		// A string of only whitespace counts as empty.
		return val == null || val.trim().length() == 0;
	}

	public static int Convert2Int(Object val) {
		if (val instanceof Number)
			return ((Number) val).intValue();
		try {
			// "12.7" fails parseInt and goes through Convert2Double to 12.7, which is cast to 12;
			// "abc" and null both end as 0.
			return Integer.parseInt(val.toString().trim());
		} catch (Exception e) {
			// "12.0" and the like
			return (int) Convert2Double(val);
		}
	}

	public static double Convert2Double(Object val) {
		if (val instanceof Number)
			return ((Number) val).doubleValue();
		try {
			return Double.parseDouble(val.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float Convert2Float(String val) {
		return (float) Convert2Double(val);
	}

	public static long Convert2Long(String val) {
		try {
			// Uses the same fallback: "5.9" gives 5, and null throws inside the try and ends as 0.
			return Long.parseLong(val.trim());
		} catch (Exception e) {
			return (long) Convert2Double(val);
		}
	}

	public static String Convert2String(int val) {
		return String.valueOf(val);
	}

	public static String Convert2String(double val) {
		return String.valueOf(val);
	}

	public static String Convert2String(Date date, String format) {
		if (date == null)
			return "";
		// Creates a new SimpleDateFormat on every call, using the default locale and time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
	public static Date Convert2Date(String val) {
		return Convert2Date(val, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date Convert2Date(String val, String format) {
		try {
			// parse reads from the start and can ignore trailing text. A null val, or text that
			// does not match the pattern, gives null.
			return new SimpleDateFormat(format).parse(val.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Latitude and longitude in degrees to a micro-degree GeoPoint. */
	public static GeoPoint Convert2GeoPoint(String lat, String lon) {
		return Convert2GeoPoint(Convert2Double(lat), Convert2Double(lon));
	}

	public static GeoPoint Convert2GeoPoint(double lat, double lon) {
		// Rounds to the nearest micro-degree, e.g. 39.90421 → 39904210.
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** Splits val by the regex separator, leaving out empty parts. */
	public static List<String> Convert2ListString(String val, String separator) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(val))
			return list;
		// separator is a regex, so callers must escape "|" or ".". Blank pieces are dropped and
		// the others trimmed, e.g. "a, ,b" split on "," gives [a, b].
		for (String s : val.split(separator)) {
			if (!isEmpty(s))
				list.add(s.trim());
		}
		return list;
	}

	/** val rounded half up to digits decimals, e.g. (2, 3.456) → "3.46". */
	public static String Convert2MathCount(int digits, double val) {
		try {
			// BigDecimal.valueOf uses the double's string form, so (2, 2.675) gives "2.68". NaN or
			// infinity throws and gives "0". toPlainString avoids exponent notation.
			return BigDecimal.valueOf(val).setScale(digits, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}

	public static int GetBundleInt(Activity activity, String key) {
		Bundle bundle = activity.getIntent().getExtras();
		// Extras of any type go through Convert2Int, so an int, a numeric string or a missing key
		// (which gives 0) all work.
		return bundle == null ? 0 : Convert2Int(bundle.get(key));
	}
}
