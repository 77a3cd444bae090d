/*
 * Binds TfCardFragment's two TextViews, the status text and the track name, by id and nulls both
 * in unbind; neither view gets a click listener.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class TfCardFragment$$ViewBinder<T extends com.quavidex.btsmartaudio.fragment.TfCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'statusText'");
    target.statusText = finder.castView(view, R.id.text, "field 'statusText'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.statusText = null;
    target.name = null;
  }
}
