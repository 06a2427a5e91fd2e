/*
 * Provides small string helpers for empty checks, HTML tag detection and stripping, truncation by
 * length or by line count, joining, and phone-number matching. A tag is anything from '<' to the
 * next '>'.
 */
package net.privirex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
	private static Pattern TAG_PATTERN = Pattern.compile("<[^>]*>");
	
	public static boolean isEmpty(String value) {
		return null == value || "".equals(value);
	}
	
	public static boolean containsHtml(String source) {
		String _source = source.replace('\n', ' ');
		return TAG_PATTERN.matcher(_source).find();
	}
	
	public static String truncate(String message, int limit) {
		String msg = stripHtml(message);
		if (msg.length() > limit) {
			// The result can be up to limit + 6 characters long because of the appended marker.
			msg = msg.substring(0, limit) + "......";
		}
		return msg;
	}
	
	public static String truncateLines(String message, int limit) {
		String[] lines = message.split("\n");
		List<String> result = new ArrayList<String>();
		// This only applies when there are more lines than limit; otherwise the message is
		// returned unchanged, blank lines included. For example, with limit 2 and lines "a", "",
		// "b", "c", indices 0 to 2 are scanned, the blank line is dropped, and the result is
		// "a\nb......".
		if (lines.length > limit) {
			for (int i = 0; i < lines.length; i++) {
				if (!lines[i].trim().equals("")) {
					result.add(lines[i]);
				}
				
				if (i == limit) {
					break;
				}
			}
			StringBuffer ret = new StringBuffer();
			for (int i = 0; i < result.size(); i++) {
				if (i > 0) ret.append("\n");
				ret.append(result.get(i));
			}
			ret.append("......");
			message = ret.toString();
		}
		return message;
	}
	
	public static String stripHtml(String source) {
		return source.replaceAll("<[^>]*>", "");
	}
	
	public static String join(Collection items, String delim) {
		String result = "";
		// Null or empty input gives "". Items are appended with StringBuffer.append(Object), so a
		// null item shows up as "null".
		if (null == items || items.size() == 0) {
			return result;
		}
		
		StringBuffer buf = new StringBuffer();
		int i = 0;
		for (Object obj:items) {
			if (i > 0) buf.append(delim);
			buf.append(obj);
			i++;
		}
		return buf.toString();
	}
	
	public static String truncateWithEllipsis(String source, int num) {
        // Because the test is >=, a string exactly num long still gets " ..." added.
        if (source.length() >= num) {
            return source.substring(0, num) + " ...";
        }
        return source;
	}
	
	public static boolean isPhoneNumber(String source) {
		if (isEmpty(source)) {
			return false;
		}
		
		// This matches 11 digits: a 1, then one of 3, 5, 6, 7 or 8, then nine digits. matches()
		// requires the whole string to fit.
		String phonePattern = "[1][35678]\\d{9}";
		return source.matches(phonePattern);
	}
}
