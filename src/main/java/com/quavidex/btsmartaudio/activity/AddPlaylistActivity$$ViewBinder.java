/*
 * Binds the layout's required view ed_write_name to the activity's etName field when the activity
 * is bound, and sets that field back to null on unbind.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class AddPlaylistActivity$$ViewBinder<T extends AddPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent from the inflated layout, findRequiredView throws, and the quoted field
    // description appears in the error.
    view = finder.findRequiredView(source, R.id.ed_write_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.ed_write_name, "field 'etName'");
  }

  @Override public void unbind(T target) {
    target.etName = null;
  }
}
