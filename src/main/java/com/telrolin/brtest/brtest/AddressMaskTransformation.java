/*
 * Returns a CharSequence view that adds a colon after every two characters of the source without
 * copying it. length and charAt work out positions from the source on each call, so edits show up
 * at once. subSequence and toString build a fixed String from them.
 */
package com.telrolin.brtest.brtest;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the hex digits of a Bluetooth address as XX:XX:XX:XX:XX:XX while the text itself keeps
 * no colons. The shown text is a live view of the field's text, so it follows each edit.
 */
public class AddressMaskTransformation implements TransformationMethod
{
    @Override
    public CharSequence getTransformation(final CharSequence source, View view)
    {
        return new CharSequence()
        {
            @Override
            public int length()
            {
                // One colon between each pair: 12 digits give 12 + 5 = 17 characters, 3 digits
                // give "AB:C" of length 4, and an empty source gives 0.
                return source.length() + Math.max(0, (source.length() - 1) / 2);
            }

            @Override
            public char charAt(int index)
            {
                // Every third position is a colon. The others map back by skipping the colons
                // before them, so index 4 reads source index 3.
                return index % 3 == 2 ? ':' : source.charAt(index - index / 3);
            }

            @Override
            public CharSequence subSequence(int start, int end)
            {
                // Builds a String snapshot, unlike the live sequence around it.
                StringBuilder builder = new StringBuilder(end - start);
                for (int i = start; i < end; i++)
                    builder.append(charAt(i));
                return builder.toString();
            }

            @Override
            public String toString()
            {
                return subSequence(0, length()).toString();
            }
        };
    }

    /**
     * Nothing depends on focus, so there is no state to update here.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // the mask is the same with or without focus
    }
}
