/*
 * Converts between dp and pixels using a Context's display density, and reads the status bar
 * height from the platform's own dimension resources.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 物理尺寸工具类
 *
 */
public class DisplayUtils {

    private static final String TAG = DisplayUtils.class.getSimpleName();


    private static float dmDensityDpi = 0.0f;
    private static float scaledDensity = 0.0f;


    @Override
    public String toString() {

        return " dmDensityDpi:" + dmDensityDpi;
    }


    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        // Rounds to the nearest dp like dp2px, e.g. density 1.5 and 5 px give 3.33 + 0.5, truncated to 3.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        // Resources.getSystem() exposes the framework resources, so no Context is needed.
        return getDimenByName(Resources.getSystem(), "status_bar_height");
    }

    private static int getDimenByName(Resources resource, String name) {
        // Looks the dimension up by name in the "android" package; getIdentifier returns 0 when no
        // such resource exists.
        int resId = resource.getIdentifier(name, "dimen", "android");

        if (resId > 0) {

            return resource.getDimensionPixelSize(resId);
        } else {
            // A missing resource yields a height of 0.
            return 0;
        }
    }
}
