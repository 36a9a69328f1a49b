package com.vellatra.eschool.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class RegularUtils {

    /**
     * A mainland Chinese mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileExact(String input) {
        return Pattern.matches("^1[3-9]\\d{9}$", input);
    }

    /**
     * A name of 2 to 20 Chinese characters, letters, digits or underscores.
     */
    public static boolean isUsername(String input) {
        return Pattern.matches("^[\\w\\u4e00-\\u9fa5]{2,20}$", input);
    }
}
