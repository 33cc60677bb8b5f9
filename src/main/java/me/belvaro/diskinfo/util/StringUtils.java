package me.belvaro.diskinfo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for the readers of /proc files and command output.
 */
public class StringUtils {

    /**
     * Splits on runs of white space, ignoring white space at both ends; null gives null and a
     * blank string no fields.
     */
    public static String[] split(String str) {
        if (str == null) return null;
        String trimmed = str.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    /**
     * Splits at each separator, e.g. "179:66" at ':' gives "179" and "66"; null gives null.
     */
    public static String[] split(String str, char separator) {
        return str == null ? null : str.split(Pattern.quote(String.valueOf(separator)));
    }

    public static String[] splitWords(String str) {
        return split(str);
    }

    /**
     * The text before the first separator, or the whole text when there is none.
     */
    public static String substringBefore(String str, char separator) {
        int index = str.indexOf(separator);
        return index == -1 ? str : str.substring(0, index);
    }

    /**
     * Drops every occurrence of the character at the end of the text.
     */
    public static String stripTrailing(String str, char c) {
        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == c) end--;
        return str.substring(0, end);
    }

    public static String removeChar(String str, char c) {
        return str.replace(String.valueOf(c), "");
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Squeezes each run of the character to one, e.g. "a  b" with ' ' gives "a b".
     */
    public static String collapse(String str, char c) {
        String single = String.valueOf(c);
        return str.replaceAll(Pattern.quote(single) + "+", Matcher.quoteReplacement(single));
    }
}
