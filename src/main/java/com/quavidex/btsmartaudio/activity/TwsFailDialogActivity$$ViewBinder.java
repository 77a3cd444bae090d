/*
 * Wires the tv_cancel and tv_done views of TwsFailDialogActivity to its onClick through debouncing
 * listeners. Both ids must exist in the layout, or findRequiredView fails during bind.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class TwsFailDialogActivity$$ViewBinder<T extends com.quavidex.btsmartaudio.activity.TwsFailDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_done, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Empty, because neither view is kept in a field of the activity.
   */
  @Override public void unbind(T target) {
  }
}
