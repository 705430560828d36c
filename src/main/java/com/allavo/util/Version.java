package com.allavo.util;

/**
 * A dotted version such as "3.1.4", compared part by part as numbers; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {
    private final String[] parts;

    public Version(String version) {
        parts = version.split("\\.");
    }

    /**
     * @return -1 if this version is older than that one, 0 if equal, 1 if newer
     */
    @Override
    public int compareTo(Version that) {
        int length = Math.max(parts.length, that.parts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int thatPart = i < that.parts.length ? Integer.parseInt(that.parts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }
}
