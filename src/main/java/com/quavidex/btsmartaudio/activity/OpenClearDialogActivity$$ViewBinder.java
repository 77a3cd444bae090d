/*
 * Looks up OpenClearDialogActivity's title, cancel and confirm views, stores them in its fields,
 * and sends taps on cancel and confirm to its onClick. unbind nulls the three fields, while the
 * listeners stay on the views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class OpenClearDialogActivity$$ViewBinder<T extends OpenClearDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One lookup serves both the field and the listener, so the failure description names
        // both.
        view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onClick'");
        target.tvDone = finder.castView(view, R.id.tv_done, "field 'tvDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The title is bound as a field only and gets no listener.
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.tvCancel = null;
        target.tvDone = null;
        target.tvTitle = null;
    }
}
