/*
 * Wires TWSFragment's title, device-name texts, loading and channel images, and three layouts to
 * its fields by id. Clicks on the channel image, the left title-bar area and the add-follow text
 * are sent to the fragment's onClick. unbind sets all nine fields back to null but leaves the
 * click listeners on the views.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class TWSFragment$$ViewBinder<T extends com.quavidex.btsmartaudio.fragment.TWSFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.speaker, "field 'mSpeaker'");
    target.mSpeaker = finder.castView(view, R.id.speaker, "field 'mSpeaker'");
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = finder.castView(view, R.id.tv_device_name, "field 'tvDeviceName'");
    view = finder.findRequiredView(source, R.id.tv_follow_name, "field 'tvFollowName'");
    target.tvFollowName = finder.castView(view, R.id.tv_follow_name, "field 'tvFollowName'");
    view = finder.findRequiredView(source, R.id.img_loading, "field 'imgLoading'");
    target.imgLoading = finder.castView(view, R.id.img_loading, "field 'imgLoading'");
    // imgChannel is both a field and a click target, because the fragment swaps its image on each
    // tap.
    view = finder.findRequiredView(source, R.id.img_channel, "field 'imgChannel' and method 'onClick'");
    target.imgChannel = finder.castView(view, R.id.img_channel, "field 'imgChannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_none, "field 'layNone'");
    target.layNone = finder.castView(view, R.id.lay_none, "field 'layNone'");
    view = finder.findRequiredView(source, R.id.lay_follow, "field 'layFollow'");
    target.layFollow = finder.castView(view, R.id.lay_follow, "field 'layFollow'");
    view = finder.findRequiredView(source, R.id.lay_name, "field 'layName'");
    target.layName = finder.castView(view, R.id.lay_name, "field 'layName'");
    // These two views are bound only for clicks. The fragment tells all three click sources apart
    // by view id.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_follow, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears every field set in bind, so the fragment must not touch these views after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.mSpeaker = null;
    target.tvDeviceName = null;
    target.tvFollowName = null;
    target.imgLoading = null;
    target.imgChannel = null;
    target.layNone = null;
    target.layFollow = null;
    target.layName = null;
  }
}
