package com.belrero.util;

import java.security.MessageDigest;

public class SecurityUtil {

	/** Lower-case hex SHA-1 of the UTF-8 text (the password digest sent to the server). */
	public static String EncoderBySHA1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
