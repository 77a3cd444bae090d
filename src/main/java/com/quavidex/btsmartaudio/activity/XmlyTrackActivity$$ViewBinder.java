/*
 * Binds the views of an XmlyTrackActivity layout to its fields and sends clicks on four views to
 * its single onClick method. bind looks up each id through the ButterKnife finder, which reports
 * the given description when a required view is missing, casts the typed fields, and attaches
 * debouncing listeners. unbind clears the four fields again.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class XmlyTrackActivity$$ViewBinder<T extends XmlyTrackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The tv_select view is looked up once and serves both as the tvSelectNum field and as a click
   * source, so its description names both uses.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mTitleBar is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.in_title, "field 'mTitleBar'");
    target.mTitleBar = view;
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_base_left'");
    target.mImg_base_left = finder.castView(view, R.id.img_base_left, "field 'mImg_base_left'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_base_title'");
    target.mTv_base_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_base_title'");
    view = finder.findRequiredView(source, R.id.tv_select, "field 'tvSelectNum' and method 'onClick'");
    target.tvSelectNum = finder.castView(view, R.id.tv_select, "field 'tvSelectNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The remaining three views are only click sources, so no field is set for them and unbind has
    // nothing to clear.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_base_right, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_playall, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Only the fields are nulled here; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mImg_base_left = null;
    target.mTv_base_title = null;
    target.tvSelectNum = null;
  }
}
