/*
 * Passes a color string straight to Android's Color.parseColor and returns its int.
 */
package com.quavidex.btsmartaudio.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 解析颜色
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
