/*
 * Binds EQFragment's views for ButterKnife: bind finds the horizontal list and the number picker
 * by id and stores them in the fragment's fields, and it sends clicks on the two buttons to the
 * fragment's onClick through debouncing listeners; unbind clears only the two fields.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class EQFragment$$ViewBinder<T extends EQFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview_horizontal, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.recyclerview_horizontal, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.numberpicker_eq, "field 'numberPicker'");
    target.numberPicker = finder.castView(view, R.id.numberpicker_eq, "field 'numberPicker'");
    // No field keeps these two buttons; only their click listeners refer to them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_comfirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerview = null;
    target.numberPicker = null;
  }
}
