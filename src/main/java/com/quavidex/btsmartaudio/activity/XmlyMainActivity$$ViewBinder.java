/*
 * Binds the main screen's title-bar views to its fields and routes clicks on the back button, the
 * five category labels and the right-hand button to the activity's single onClick, looking up each
 * view by id in the source. Every id goes through findRequiredView, so bind fails if the layout
 * lacks any of them. unbind clears only the three view fields. Each listener is ButterKnife's
 * debouncing listener, so a rapid double tap on one view reaches onClick once.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

/**
 * The type parameter lets the same binder serve XmlyMainActivity and any subclass, since it only
 * reaches the fields and onClick declared there.
 */
public class XmlyMainActivity$$ViewBinder<T extends XmlyMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.in_title, "field 'mTitleBar'");
    target.mTitleBar = view;
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'mImg_base_left'");
    target.mImg_base_left = finder.castView(view, R.id.img_base_left, "field 'mImg_base_left'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mTv_base_title'");
    target.mTv_base_title = finder.castView(view, R.id.tv_base_title, "field 'mTv_base_title'");
    // From here on, the views are only looked up to get a click listener. None of them is stored
    // in a field.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The five category labels each forward to onClick, which tells them apart by view id and maps
    // them to fixed category slots 0 to 4.
    view = finder.findRequiredView(source, R.id.tv_category_audimusic, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_category_audiobook, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_category_entertainment, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_category_station, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_category_children, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // lay_base_right is wired the same way as the others. What happens on a click depends entirely
    // on the target's onClick.
    view = finder.findRequiredView(source, R.id.lay_base_right, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Releases the view references. The click listeners stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mImg_base_left = null;
    target.mTv_base_title = null;
  }
}
