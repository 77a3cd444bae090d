/*
 * RecyclerView subclass that adds nothing; its constructor lets layouts inflate it from XML.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The horizontal list of EQ bands.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
