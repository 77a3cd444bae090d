package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

/**
 * Binds R.id.text to statusText and R.id.name to name. Binding fails if the layout lacks either id.
 */
public class UsbFragment$$ViewBinder<T extends UsbFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'statusText'");
    target.statusText = finder.castView(view, R.id.text, "field 'statusText'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
  }

  /**
   * Clears both views so the fragment keeps no view references after unbind.
   */
  @Override public void unbind(T target) {
    target.statusText = null;
    target.name = null;
  }
}
