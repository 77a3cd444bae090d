/*
 * GridView that always measures its full content height instead of a height limited by its parent.
 */
package com.quavidex.btsmartaudio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures itself to the full height of its rows, so it can sit inside a
 * ScrollView and let that one scroll.
 */
public class GridScrollView extends GridView {

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. AT_MOST with that
        // size lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
