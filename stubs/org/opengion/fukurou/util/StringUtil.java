/*
 * Stand-in for the web framework's string helpers that package an calls.
 */
package org.opengion.fukurou.util;

public final class StringUtil {
	private StringUtil() {}

	public static String valueOf(int value) {
		return String.valueOf(value);
	}

	/** Pads the number with zeros on the left to the given length. */
	public static String intFill(String value, int length) {
		StringBuilder buf = new StringBuilder(value);
		while(buf.length() < length) {
			buf.insert(0, '0');
		}
		return buf.toString();
	}

	/** Splits comma separated values, each one trimmed. */
	public static String[] csv2Array(String csv) {
		String[] values = csv.split(",", -1);
		for(int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
}
