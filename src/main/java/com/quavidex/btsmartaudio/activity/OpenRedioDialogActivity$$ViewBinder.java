/*
 * Connects OpenRedioDialogActivity's title, cancel text, settings layout and cover layout to its
 * fields. It sends cancel, open, close and sometime taps to its onClick. The cancel view is looked
 * up once and used for both its field and its listener. unbind nulls only the four fields.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class OpenRedioDialogActivity$$ViewBinder<T extends OpenRedioDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each required lookup fails with its quoted description if the id is absent. castView
        // fails if the view does not match the field's TextView, RelativeLayout or LinearLayout
        // type.
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        View view;
        view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // laySet and lin_cover are fields with no listener; the open, close and sometime views get
        // listeners but no fields.
        target.laySet = finder.castView(finder.findRequiredView(source, R.id.lay_setting, "field 'laySet'"), R.id.lay_setting, "field 'laySet'");
        target.lin_cover = finder.castView(finder.findRequiredView(source, R.id.lin_cover, "field 'lin_cover'"), R.id.lin_cover, "field 'lin_cover'");
        ((View) finder.findRequiredView(source, R.id.tv_openmusic, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.tv_closemusic, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.tv_sometime, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvCancel = null;
        target.laySet = null;
        target.lin_cover = null;
    }
}
