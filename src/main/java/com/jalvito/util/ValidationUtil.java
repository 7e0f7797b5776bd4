package com.jalvito.util;

public class ValidationUtil {

	/**
	 * Returns the string as it is; null stays null (an empty string counts as set).
	 */
	public static String getStringIfNotNull(String value) {
		// No check or trimming is done here.
		return value;
	}
}
