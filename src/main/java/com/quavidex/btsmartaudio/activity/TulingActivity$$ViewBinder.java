/*
 * Binds TulingActivity's title icon and text, content frame, network error layout, refresh icon
 * and title bar into its fields. Clicks on the refresh icon and on the left title area are
 * forwarded to the activity's onClick. unbind nulls the six fields, while lay_base_left keeps its
 * listener and has no field.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class TulingActivity$$ViewBinder<T extends com.quavidex.btsmartaudio.activity.TulingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_base_left'");
    target.mImg_base_left = finder.castView(view, R.id.img_base_left, "field 'mImg_base_left'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_base_title'");
    target.mTv_base_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_base_title'");
    view = finder.findRequiredView(source, R.id.tuling_content, "field 'mTuling_content'");
    target.mTuling_content = finder.castView(view, R.id.tuling_content, "field 'mTuling_content'");
    view = finder.findRequiredView(source, R.id.rl_neterror, "field 'mRl_neterror'");
    target.mRl_neterror = finder.castView(view, R.id.rl_neterror, "field 'mRl_neterror'");
    // The refresh icon is both stored and clickable, so its description names the field and the
    // method.
    view = finder.findRequiredView(source, R.id.img_refresh, "field 'mImg_refresh' and method 'onClick'");
    target.mImg_refresh = finder.castView(view, R.id.img_refresh, "field 'mImg_refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // No castView is needed because the mTitleBar field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.in_title, "field 'mTitleBar'");
    target.mTitleBar = view;
    // The whole left area of the title bar takes the click, not only the icon inside it.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mImg_base_left = null;
    target.mTv_base_title = null;
    target.mTuling_content = null;
    target.mRl_neterror = null;
    target.mImg_refresh = null;
    target.mTitleBar = null;
  }
}
