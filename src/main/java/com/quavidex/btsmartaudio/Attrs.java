/*
 * Supplies attribute id arrays for obtainStyledAttributes. A view reads the resulting TypedArray
 * by position, so index 0 of Lrc is its text size, and reordering or inserting ids shifts every
 * index.
 */
package com.quavidex.btsmartaudio;

/**
 * Styleable attribute sets read by the app's custom views, built from framework attributes
 * (obtainStyledAttributes needs each array sorted by id, which this order is).
 */
public final class Attrs {
    public static final class Styleable {
        /**
         * LrcView: 0 text size, 1 text colour, 2 highlight colour, 3 line spacing, 4 visible rows.
         */
        public static final int[] Lrc = {
                android.R.attr.textSize, android.R.attr.textColor, android.R.attr.textColorHighlight,
                android.R.attr.verticalSpacing, android.R.attr.maxLines
        };
    }
}
