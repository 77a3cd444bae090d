/*
 * NumberPicker that takes its shown labels from the layout's entries attribute and wraps change
 * events in a listener typed to this class. The constructor reads the attribute once, and the
 * listener setter adapts NumberPicker's callback.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel picker whose labels come from the layout's android:entries (the EQ preset names).
 * setValue does not report; only a turn of the wheel does.
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The picker's inner edit field cannot take focus, so values cannot be typed and change
        // only through the wheel.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Reads only the entries attribute from the layout. The TypedArray is recycled right after
        // the labels are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        // Without entries, the picker shows its plain numbers.
        if (entries != null) {
            String[] labels = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                labels[i] = entries[i].toString();
            }
            setDisplayedValues(labels);
        }
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Replaces any listener set before, as NumberPicker holds one, and passes this view
        // instead of the base picker.
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
