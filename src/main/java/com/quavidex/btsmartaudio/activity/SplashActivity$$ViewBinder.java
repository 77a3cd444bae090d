/*
 * Looks up the version view in the splash layout and stores it in the activity's mVersion field on
 * bind, then sets that field back to null on unbind.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class SplashActivity$$ViewBinder<T extends com.quavidex.btsmartaudio.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
  }

  @Override public void unbind(T target) {
    target.mVersion = null;
  }
}
