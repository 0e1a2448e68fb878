/*
 * Converts a colour string into an ARGB int and throws IllegalArgumentException for a null string,
 * a wrong length, a missing '#' or a non-hex digit.
 */
package com.mivorio.dev315366.app310943;

/**
 * Parses "#RRGGBB" (opaque) and "#AARRGGBB" colour strings.
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parseColor(String colorString) {
        if (colorString == null || (colorString.length() != 7 && colorString.length() != 9) || colorString.charAt(0) != '#') {
            throw new IllegalArgumentException("Unknown color: " + colorString);
        }
        // Each digit is shifted in 4 bits at a time; the long is cast to int once at the end.
        long color = 0;
        for (int i = 1; i < colorString.length(); i++) {
            int digit = Character.digit(colorString.charAt(i), 16);
            if (digit < 0) throw new IllegalArgumentException("Unknown color: " + colorString);
            color = (color << 4) | digit;
        }
        // Example: "#336699" builds 0x336699, and the OR makes it 0xFF336699, fully opaque.
        // "#80FF0000" keeps its own alpha of 0x80.
        if (colorString.length() == 7) color |= 0xFF000000L;
        return (int)color;
    }
}
