/*
 * Binds the update dialog layout into TestUpdateDialogActivity. Ten views are looked up and cast
 * into the activity's fields, and four views get click listeners that forward to the activity's
 * onClick. Every lookup uses findRequiredView, so a layout without one of these ids fails during
 * bind, naming the quoted field or method in its message. unbind nulls the ten fields but leaves
 * the click listeners on the views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class TestUpdateDialogActivity$$ViewBinder<T extends com.quavidex.btsmartaudio.activity.TestUpdateDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
    view = finder.findRequiredView(source, R.id.tv_size, "field 'tv_size'");
    target.tv_size = finder.castView(view, R.id.tv_size, "field 'tv_size'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // The view id is pb_update but the field is pb_progress, and the quoted description uses the
    // field name.
    view = finder.findRequiredView(source, R.id.pb_update, "field 'pb_progress'");
    target.pb_progress = finder.castView(view, R.id.pb_update, "field 'pb_progress'");
    view = finder.findRequiredView(source, R.id.lay_tip, "field 'layTip'");
    target.layTip = finder.castView(view, R.id.lay_tip, "field 'layTip'");
    view = finder.findRequiredView(source, R.id.lay_btn, "field 'LayBtn'");
    target.LayBtn = finder.castView(view, R.id.lay_btn, "field 'LayBtn'");
    view = finder.findRequiredView(source, R.id.lay_progressbar, "field 'layProgress'");
    target.layProgress = finder.castView(view, R.id.lay_progressbar, "field 'layProgress'");
    view = finder.findRequiredView(source, R.id.lay_close, "field 'layClose'");
    target.layClose = finder.castView(view, R.id.lay_close, "field 'layClose'");
    view = finder.findRequiredView(source, R.id.lay_install, "field 'layInstall'");
    target.layInstall = finder.castView(view, R.id.lay_install, "field 'layInstall'");
    // img_close is both stored in imgClose and given a click listener, so its description names
    // the field and the method.
    view = finder.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onClick'");
    target.imgClose = finder.castView(view, R.id.img_close, "field 'imgClose'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run its reset, so
    // a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // tv_cancel, tv_done and tv_install get listeners only and are kept in no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_done, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_install, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_tip = null;
    target.tv_size = null;
    target.tv_title = null;
    target.pb_progress = null;
    target.layTip = null;
    target.LayBtn = null;
    target.layProgress = null;
    target.layClose = null;
    target.layInstall = null;
    target.imgClose = null;
  }
}
