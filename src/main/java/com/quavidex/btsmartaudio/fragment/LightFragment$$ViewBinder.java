/*
 * Wires LightFragment to its inflated layout for ButterKnife. bind looks up each required view by
 * id and casts it into the matching fragment field. For the eight colour swatches and the left
 * header button it also attaches a debouncing listener that forwards to onClick, so all of these
 * clicks end in one method, which tells them apart by view id. unbind nulls every field that bind
 * set, so the fragment holds no views after its layout goes away.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class LightFragment$$ViewBinder<T extends LightFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is absent from the layout, so every id named here must
    // exist in the inflated view tree; the description string is used in that error.
    view = finder.findRequiredView(source, R.id.colorPickerDisk, "field 'colorDisk'");
    target.colorDisk = finder.castView(view, R.id.colorPickerDisk, "field 'colorDisk'");
    view = finder.findRequiredView(source, R.id.cb_light_on, "field 'cbLightOn'");
    target.cbLightOn = finder.castView(view, R.id.cb_light_on, "field 'cbLightOn'");
    // Each swatch is stored in a field and also gets a click listener, and the description names
    // both uses; the single view variable is reused, so the cast and the listener both apply to
    // the view just found.
    view = finder.findRequiredView(source, R.id.tv_white, "field 'mWhite' and method 'onClick'");
    target.mWhite = finder.castView(view, R.id.tv_white, "field 'mWhite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_yellow, "field 'mYellow' and method 'onClick'");
    target.mYellow = finder.castView(view, R.id.tv_yellow, "field 'mYellow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_red, "field 'mRed' and method 'onClick'");
    target.mRed = finder.castView(view, R.id.tv_red, "field 'mRed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_blue, "field 'mBlue' and method 'onClick'");
    target.mBlue = finder.castView(view, R.id.tv_blue, "field 'mBlue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_green, "field 'mGreen' and method 'onClick'");
    target.mGreen = finder.castView(view, R.id.tv_green, "field 'mGreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cyan, "field 'mCyan' and method 'onClick'");
    target.mCyan = finder.castView(view, R.id.tv_cyan, "field 'mCyan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_purple, "field 'mPurple' and method 'onClick'");
    target.mPurple = finder.castView(view, R.id.tv_purple, "field 'mPurple'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_orange, "field 'mOrange' and method 'onClick'");
    target.mOrange = finder.castView(view, R.id.tv_orange, "field 'mOrange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The seek bar and the title are plain fields with no click handling; LightFragment attaches
    // its own touch and change listeners to the seek bar.
    view = finder.findRequiredView(source, R.id.seekBar_light, "field 'mSeekBarLight'");
    target.mSeekBarLight = finder.castView(view, R.id.seekBar_light, "field 'mSeekBarLight'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    // The left header button gets only a listener and no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.colorDisk = null;
    target.cbLightOn = null;
    target.mWhite = null;
    target.mYellow = null;
    target.mRed = null;
    target.mBlue = null;
    target.mGreen = null;
    target.mCyan = null;
    target.mPurple = null;
    target.mOrange = null;
    target.mSeekBarLight = null;
    target.tvTitle = null;
  }
}
