/*
 * Sends taps on OpenDialogActivity's cancel and done views to its onClick. The activity keeps no
 * view fields, so unbind has nothing to clear.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class OpenDialogActivity$$ViewBinder<T extends OpenDialogActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup fails if the layout lacks tv_cancel or tv_done.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.tv_done, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Listeners set in bind stay attached after unbind.
     */
    @Override
    public void unbind(T target) {
    }
}
