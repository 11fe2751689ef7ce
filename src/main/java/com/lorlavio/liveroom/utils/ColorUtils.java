package com.lorlavio.liveroom.utils;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {

    /**
     * Multiplies each channel of a "#RRGGBB" or "#AARRGGBB" color by its factor, capped at 255,
     * and returns the result as "#AARRGGBB" with the alpha kept.
     */
    public static String adjustRGBFactor(String color, float redFactor, float greenFactor, float blueFactor) {
        int value = Color.parseColor(color);
        int red = Math.min(255, Math.round(Color.red(value) * redFactor));
        int green = Math.min(255, Math.round(Color.green(value) * greenFactor));
        int blue = Math.min(255, Math.round(Color.blue(value) * blueFactor));
        return String.format(Locale.US, "#%02X%02X%02X%02X", Color.alpha(value), red, green, blue);
    }
}
