/*
 * Binds the upgrade dialog's five text views by id and forwards clicks on the cancel and done
 * views to the activity's onClick. unbind nulls the same fields. Each lookup uses
 * findRequiredView, so a missing id makes bind fail with the quoted field description instead of
 * leaving a field null.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class OpenUpgradeDialogActivity$$ViewBinder<T extends OpenUpgradeDialogActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.tvSecTitle = finder.castView(finder.findRequiredView(source, R.id.tv_sectitle, "field 'tvSecTitle'"), R.id.tv_sectitle, "field 'tvSecTitle'");
        // The cancel view is looked up once and used twice: cast into the field and given the
        // click listener. That is why its description names both the field and the method.
        View view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onClick'");
        target.tvDone = finder.castView(view, R.id.tv_done, "field 'tvDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // textView4 is stored as tv_sureq. The activity hides it in mode 3.
        target.tv_sureq = finder.castView(finder.findRequiredView(source, R.id.textView4, "field 'tv_sureq'"), R.id.textView4, "field 'tv_sureq'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared here. The listeners set in bind stay on the views.
        target.tvTitle = null;
        target.tvSecTitle = null;
        target.tvCancel = null;
        target.tvDone = null;
        target.tv_sureq = null;
    }
}
