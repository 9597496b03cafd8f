/*
 * Truncates a string longer than cutPosition and appends dots, e.g. ("abcdef", 3) gives "abc...".
 */
package com.alsarex.adminhands.utils;

public class StringUtils {

    public static String cutSubstringWithDots(String source, int cutPosition) {
        if (source.length() > cutPosition)
            return source.substring(0, cutPosition) + "...";
        else
            return source;
    }
}
