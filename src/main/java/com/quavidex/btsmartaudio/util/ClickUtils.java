/*
 * Provides a click listener that forwards a click to onDebouncedClick only if more than 1500 ms
 * have passed since the last forwarded click. Each subclass instance keeps its own timer.
 */
package com.quavidex.btsmartaudio.util;

import android.view.View;

import java.util.Calendar;

public class ClickUtils {

    /**
     * 去抖动的点击监听
     *
     */
    public static abstract class DebounceClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Starting from 0, the first click always passes. Example: with clicks at t, t+1 s and
            // t+2 s, the second is dropped and the third passes.
            if (currentTime - lastClickTime > 1500) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        protected abstract void onDebouncedClick(View v);

    }
}
