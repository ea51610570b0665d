/*
 * Maps each letter a–z to the letter at the same index in A–Z for display only; the field's text
 * stays as typed.
 */
package com.belrero.util;

import android.text.method.ReplacementTransformationMethod;

/** Shows typed lower-case letters as upper-case (car plates). */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
	/**
	 * Replacement is by position, so both arrays must have the same length and order.
	 */
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
