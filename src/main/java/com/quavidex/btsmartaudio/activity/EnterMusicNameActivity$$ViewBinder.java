/*
 * Wires EnterMusicNameActivity's layout into its three view fields and its click handler through
 * ButterKnife's Finder. bind fetches each required view by id, which fails if the view is missing,
 * and casts it into the field. Clicks on the back area and on the tv_check_ok view go to
 * target.onClick through a debouncing listener, so rapid repeat taps count once. unbind clears
 * only those three fields, and the listeners remain attached to their views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class EnterMusicNameActivity$$ViewBinder<T extends EnterMusicNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.enter_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_base_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    // The back area is used only for its click listener, and no field stores it, so unbind skips
    // it.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_check_ok, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.etName = null;
    target.imgLeft = null;
    target.tvTitle = null;
  }
}
