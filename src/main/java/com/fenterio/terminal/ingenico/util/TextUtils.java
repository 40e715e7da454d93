/*
 * Holds a shared UTF-8 charset and a check that a string is neither null nor only whitespace.
 */
package com.fenterio.terminal.ingenico.util;

import java.nio.charset.Charset;

public final class TextUtils {

	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	public static boolean isNotBlank(final String s) {
		return s != null && !s.trim().isEmpty();
	}
}
