/*
 * Holds one string helper that strips every whitespace character, so "a b\tc\n" becomes "abc".
 */
package com.Player.Core.Utils;

public class CommenUtil {

	/**
	 * Removes blanks, tabs and line breaks (every whitespace character). A null string gives "".
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s", "");
	}
}
