/*
 * Binds the device-connect screen to a DeviceConnectFragment: bind looks up nine views in the
 * source, casts each to its field's type and assigns it, and sends clicks on four views to the
 * fragment's onClick. unbind later nulls the same nine fields.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class DeviceConnectFragment$$ViewBinder<T extends DeviceConnectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field or method in that failure. castView fails when the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitle_bar'");
    target.mTitle_bar = finder.castView(view, R.id.title_bar, "field 'mTitle_bar'");
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_left'");
    target.mImg_left = finder.castView(view, R.id.img_base_left, "field 'mImg_left'");
    view = finder.findRequiredView(source, R.id.img_base_right, "field 'mImg_right'");
    target.mImg_right = finder.castView(view, R.id.img_base_right, "field 'mImg_right'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_title'");
    target.mTv_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_title'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecycleView'");
    target.mRecycleView = finder.castView(view, R.id.recyclerview, "field 'mRecycleView'");
    // btn_setting is both a field and a click target, so the view already looked up here also gets
    // the listener below.
    view = finder.findRequiredView(source, R.id.btn_setting, "field 'mBtn_setting' and method 'onClick'");
    target.mBtn_setting = finder.castView(view, R.id.btn_setting, "field 'mBtn_setting'");
    // DebouncingOnClickListener drops repeat clicks that arrive before the next main-thread task
    // runs, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_none, "field 'mTv_none'");
    target.mTv_none = finder.castView(view, R.id.tv_none, "field 'mTv_none'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTv_content'");
    target.mTv_content = finder.castView(view, R.id.tv_content, "field 'mTv_content'");
    view = finder.findRequiredView(source, R.id.rl_connectdevicename, "field 'mRl_connectdevicename'");
    target.mRl_connectdevicename = finder.castView(view, R.id.rl_connectdevicename, "field 'mRl_connectdevicename'");
    // lay_base_left, lay_base_right and img_rename_setting have no field and only get a listener.
    // img_rename_setting opens the rename screen from onClick.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.lay_base_right, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.img_rename_setting, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
  }

  /**
   * Listeners set in bind stay on their views. Only the nine fields are cleared, so any use of
   * them after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mTitle_bar = null;
    target.mImg_left = null;
    target.mImg_right = null;
    target.mTv_title = null;
    target.mRecycleView = null;
    target.mBtn_setting = null;
    target.mTv_none = null;
    target.mTv_content = null;
    target.mRl_connectdevicename = null;
  }
}
