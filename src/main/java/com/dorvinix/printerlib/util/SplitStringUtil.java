package com.dorvinix.printerlib.util;

import java.util.regex.Pattern;

public class SplitStringUtil {

	/** The parts between literal separators, empty ones kept. */
	public static String[] split(String text, String separator) {
		return text.split(Pattern.quote(separator), -1);
	}
}
