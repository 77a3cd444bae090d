/*
 * ButterKnife binder for CloudFragment: bind finds the lv_other_app view in the source and fails
 * if it is missing, then stores it in mOtherAppListView. unbind sets that field back to null.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class CloudFragment$$ViewBinder<T extends CloudFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_other_app, "field 'mOtherAppListView'");
    target.mOtherAppListView = finder.castView(view, R.id.lv_other_app, "field 'mOtherAppListView'");
  }

  @Override public void unbind(T target) {
    target.mOtherAppListView = null;
  }
}
