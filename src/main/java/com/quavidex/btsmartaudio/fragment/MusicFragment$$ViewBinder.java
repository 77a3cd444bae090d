/*
 * Wires a MusicFragment's views into its fields and sends clicks on three of them to the
 * fragment's onClick. bind looks up each of the seven views by resource id in source, casts it to
 * the field's type and assigns it. findRequiredView fails when a view is missing, and the
 * description string passed with it names the field and method for that error. unbind sets the
 * same seven fields back to null.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class MusicFragment$$ViewBinder<T extends MusicFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_location_music, "field 'lv'");
        target.lv = finder.castView(view, R.id.lv_location_music, "field 'lv'");
        view = finder.findRequiredView(source, R.id.ll_mode, "field 'linMode'");
        target.linMode = finder.castView(view, R.id.ll_mode, "field 'linMode'");
        view = finder.findRequiredView(source, R.id.tv_total_num, "field 'tvTotalNum'");
        target.tvTotalNum = finder.castView(view, R.id.tv_total_num, "field 'tvTotalNum'");
        view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
        target.tvDelete = finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
        // DebouncingOnClickListener filters out rapid repeat clicks, so each accepted click
        // reaches target.onClick once, where the view id picks the action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_mode, "field 'tvMode'");
        target.tvMode = finder.castView(view, R.id.tv_mode, "field 'tvMode'");
        view = finder.findRequiredView(source, R.id.img_mode, "field 'imgMode' and method 'onClick'");
        target.imgMode = finder.castView(view, R.id.img_mode, "field 'imgMode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.add_loc_muisc, "field 'addLocMuisc' and method 'onClick'");
        // addLocMuisc is declared as a plain View, so it is assigned without castView.
        target.addLocMuisc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears the same fields that bind set. The click listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.lv = null;
        target.linMode = null;
        target.tvTotalNum = null;
        target.tvDelete = null;
        target.tvMode = null;
        target.imgMode = null;
        target.addLocMuisc = null;
    }
}
