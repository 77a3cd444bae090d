/*
 * Wires a MusicRadioStationFragment's header title, five source tabs and five indicator views into
 * its eleven fields. It attaches debounced click listeners that call the fragment's onClick to the
 * five tabs and to the lay_base_left header view. Each view is looked up by id in source with
 * findRequiredView, which fails with the given description when the view is absent, and then cast
 * to the field's type. unbind nulls the eleven fields again.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class MusicRadioStationFragment$$ViewBinder<T extends MusicRadioStationFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvBaseTitle'");
        target.tvBaseTitle = finder.castView(view, R.id.tv_base_title, "field 'tvBaseTitle'");
        // The ids line1 to line5 go to lineLocation, lineCloud, lineTfcard, lineUsb and lineAux in
        // that order. The fragment shows exactly one of these to mark the active tab.
        view = finder.findRequiredView(source, R.id.line1, "field 'lineLocation'");
        target.lineLocation = finder.castView(view, R.id.line1, "field 'lineLocation'");
        view = finder.findRequiredView(source, R.id.line2, "field 'lineCloud'");
        target.lineCloud = finder.castView(view, R.id.line2, "field 'lineCloud'");
        view = finder.findRequiredView(source, R.id.line3, "field 'lineTfcard'");
        target.lineTfcard = finder.castView(view, R.id.line3, "field 'lineTfcard'");
        view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation' and method 'onClick'");
        target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
        // Every tab gets its own debounced listener, and all of them share target.onClick, which
        // tells the tabs apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_cloud, "field 'tvCloud' and method 'onClick'");
        target.tvCloud = finder.castView(view, R.id.tv_cloud, "field 'tvCloud'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_tfcard, "field 'tvTfcard' and method 'onClick'");
        target.tvTfcard = finder.castView(view, R.id.tv_tfcard, "field 'tvTfcard'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.line4, "field 'lineUsb'");
        target.lineUsb = finder.castView(view, R.id.line4, "field 'lineUsb'");
        view = finder.findRequiredView(source, R.id.line5, "field 'lineAux'");
        target.lineAux = finder.castView(view, R.id.line5, "field 'lineAux'");
        view = finder.findRequiredView(source, R.id.tv_usb, "field 'tvUsb' and method 'onClick'");
        target.tvUsb = finder.castView(view, R.id.tv_usb, "field 'tvUsb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The tv_aux view is stored in the field mAux, not in a tv-prefixed field like the other
        // tabs.
        view = finder.findRequiredView(source, R.id.tv_aux, "field 'mAux' and method 'onClick'");
        target.mAux = finder.castView(view, R.id.tv_aux, "field 'mAux'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // lay_base_left is required and clickable but has no field, so it is only looked up and
        // given a listener.
        view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls the eleven fields bound above. lay_base_left had no field, so nothing is cleared for
     * it.
     */
    @Override
    public void unbind(T target) {
        target.tvBaseTitle = null;
        target.lineLocation = null;
        target.lineCloud = null;
        target.lineTfcard = null;
        target.tvLocation = null;
        target.tvCloud = null;
        target.tvTfcard = null;
        target.lineUsb = null;
        target.lineAux = null;
        target.tvUsb = null;
        target.mAux = null;
    }
}
