/*
 * Binds the four views of MyFragment's layout to its fields and later releases them. bind looks up
 * each id in source through the finder as a required view, then casts it to the field's type.
 * unbind sets the same four fields back to null.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class MyFragment$$ViewBinder<T extends MyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed by a cast on the same id. The quoted field name is the text the finder
   * uses to report a view that is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.img_loading, "field 'mImg_loading'");
    target.mImg_loading = finder.castView(view, R.id.img_loading, "field 'mImg_loading'");
    view = finder.findRequiredView(source, R.id.rl_neterror, "field 'mRl_neterror'");
    target.mRl_neterror = finder.castView(view, R.id.rl_neterror, "field 'mRl_neterror'");
    view = finder.findRequiredView(source, R.id.img_refresh, "field 'mImg_refresh'");
    target.mImg_refresh = finder.castView(view, R.id.img_refresh, "field 'mImg_refresh'");
  }

  /**
   * Only the fields are cleared; the views themselves are not changed or released here.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mImg_loading = null;
    target.mRl_neterror = null;
    target.mImg_refresh = null;
  }
}
