/*
 * Fills a device-list row holder's five views from an inflated row layout and nulls them on
 * unbind. The holder's constructor runs this through ButterKnife.bind.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.R;

public class DeviceConnectFragment$ConnectDeviceRecyleViewAdapter$ViewHolder$$ViewBinder<T extends DeviceConnectFragment.ConnectDeviceRecyleViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_recycleview_item, "field 'mRl_recycleview_item'");
    target.mRl_recycleview_item = finder.castView(view, R.id.rl_recycleview_item, "field 'mRl_recycleview_item'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTv_content'");
    target.mTv_content = finder.castView(view, R.id.tv_content, "field 'mTv_content'");
    // view_short and view_long are plain View fields, so they are assigned without castView.
    view = finder.findRequiredView(source, R.id.view_short, "field 'view_short'");
    target.view_short = view;
    view = finder.findRequiredView(source, R.id.view_long, "field 'view_long'");
    target.view_long = view;
    view = finder.findRequiredView(source, R.id.img_loading, "field 'mImg_loading'");
    target.mImg_loading = finder.castView(view, R.id.img_loading, "field 'mImg_loading'");
  }

  /**
   * Nulls the same five fields that bind set.
   */
  @Override public void unbind(T target) {
    target.mRl_recycleview_item = null;
    target.mTv_content = null;
    target.view_short = null;
    target.view_long = null;
    target.mImg_loading = null;
  }
}
