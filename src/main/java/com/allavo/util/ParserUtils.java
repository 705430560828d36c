package com.allavo.util;

import java.util.Locale;
import java.util.regex.Pattern;

public class ParserUtils {
    private static final Pattern SANITIZE_PATTERN = Pattern.compile("[^a-z0-9-_]");

    /**
     * Lower-cases the id and drops every character that is not URI-path safe, so "1-3" stays "1-3".
     */
    public static String sanitizeId(String input) {
        return SANITIZE_PATTERN.matcher(input.toLowerCase(Locale.US)).replaceAll("");
    }
}
