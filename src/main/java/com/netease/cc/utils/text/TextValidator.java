/*
 * Null-tolerant checks and parsing for user text.
 */
package com.netease.cc.utils.text;

public final class TextValidator {

    public static boolean isValid(String text) {
        // Whitespace-only text, like "  ", is invalid.
        return text != null && text.trim().length() > 0;
    }

    /**
     * The number, or 0 when the text is not one.
     */
    public static int toInt(String text) {
        try {
            // " 42 " gives 42; null, "4.2" and "3000000000", which overflows int, all give 0.
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
