/*
 * Parses a hex color, expanding short forms before passing it to Color.parseColor.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.Color;

public final class ColorParser {
    public static int parseHexColor(String hexColor) {
        if (hexColor != null && hexColor.charAt(0) == '#') {
            // Each digit of a 3 or 4 digit form is doubled, so "#abc" becomes "#aabbcc" and
            // "#abcd" becomes "#aabbccdd".
            switch (hexColor.length()) {
                case 4:
                case 5:
                    String sb = "#";
                    for (int i = 1; i < hexColor.length(); i++) {
                        sb += hexColor.charAt(i);
                        sb += hexColor.charAt(i);
                    }
                    hexColor = sb;
                    break;
            }
        }
        return Color.parseColor(hexColor);
    }
}
