/*
 * Format checks for email text and mobile numbers; the mobile check is LoginUtil's.
 */
package com.belrero.util;

public class StringUtils {

	public static boolean isEmail(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isMobile(String mobile) {
		return LoginUtil.isMobileNO(mobile);
	}
}
