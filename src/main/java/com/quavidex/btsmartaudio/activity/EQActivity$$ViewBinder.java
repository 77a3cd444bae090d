/*
 * Binds EQActivity's recycler view and number picker fields from their view ids, and sends clicks
 * on the back area and the confirm button to the activity's onClick. Each lookup fails when the
 * view is missing rather than leaving a null field.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.CustomRecyclerView;
import com.quavidex.btsmartaudio.ui.NumberPickerView;

public class EQActivity$$ViewBinder<T extends EQActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview_horizontal, "field 'mRecyclerview'");
    target.mRecyclerview = finder.<CustomRecyclerView>castView(view, R.id.recyclerview_horizontal, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.numberpicker_eq, "field 'numberPicker'");
    target.numberPicker = finder.<NumberPickerView>castView(view, R.id.numberpicker_eq, "field 'numberPicker'");
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    // Debouncing ignores rapid repeat clicks, so a quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_comfirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.mRecyclerview = null;
    target.numberPicker = null;
  }
}
