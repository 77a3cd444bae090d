/*
 * Wires an EqListHolder's seek bar: bind looks up the required text_custom_seekbar view and casts
 * it, naming the field in the error if the view is missing or of the wrong type, and unbind sets
 * the field back to null.
 */
package com.quavidex.btsmartaudio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.TextCustomSeekBar;

public class EqListviewAdapter$EqListHolder$$ViewBinder<T extends EqListviewAdapter.EqListHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_custom_seekbar, "field 'mTextCustomSeekbar'");
    target.mTextCustomSeekbar = (TextCustomSeekBar) finder.castView(view, R.id.text_custom_seekbar, "field 'mTextCustomSeekbar'");
  }

  @Override public void unbind(T target) {
    target.mTextCustomSeekbar = null;
  }
}
