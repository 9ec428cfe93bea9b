/*
 * Strips a query string: returns the URL up to the first '?', so "a?b=1" gives "a".
 */
package com.priverix.ecampus.util;

public class StringUtils {
	public static String GetBasicsURL(String URL) {
		if (URL.indexOf("?") != -1)
			return URL.substring(0, URL.indexOf("?"));
		else
			return URL;
	}
}
