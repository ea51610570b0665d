package com.belrero.util;

/** Input checks of the login, register and password screens. */
public class LoginUtil {

	/** 11-digit mainland mobile number starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 3-18 letters, digits or underscores. */
	public static boolean isPasswordForBelrero(String password) {
		return password != null && password.matches("[A-Za-z0-9_]{3,18}");
	}
}
