/*
 * Binds the activity's title-bar views to its fields and routes clicks on four layout views to the
 * activity's onClick, using ButterKnife's finder to look up each view by id inside the source.
 * Every id goes through findRequiredView, so bind fails if the layout lacks any of them. unbind
 * clears only the three view fields and leaves the click listeners attached to their views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class XmlyCategoryAlbumActivity$$ViewBinder<T extends XmlyCategoryAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.in_title, "field 'mTitleBar'");
    target.mTitleBar = view;
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_base_left'");
    target.mImg_base_left = finder.castView(view, R.id.img_base_left, "field 'mImg_base_left'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_base_title'");
    target.mTv_base_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_base_title'");
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives while an earlier one is
    // still pending, so a rapid double tap reaches onClick once. The same wrapper is used for each
    // of the four ids, and all of them forward to the same onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_base_right, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_more, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_fold, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls the view fields so the target no longer holds its views. The listeners set in bind stay
   * on those views.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mImg_base_left = null;
    target.mTv_base_title = null;
  }
}
