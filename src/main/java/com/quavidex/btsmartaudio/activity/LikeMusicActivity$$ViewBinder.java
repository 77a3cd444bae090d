/*
 * Binds LikeMusicActivity's eight view fields and routes its two clickable views to target.onClick
 * using ButterKnife's Finder. Each view is looked up as required by id and cast to the field's
 * type. The one exception is add_loc_muisc, which is stored as a plain View. img_base_left and
 * tv_delete each fill a field and also get a debouncing click listener on that same view object,
 * so repeated quick taps give one onClick. unbind nulls all eight fields and leaves the listeners
 * in place.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;

public class LikeMusicActivity$$ViewBinder<T extends LikeMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_loc_muisc, "field 'addLocMuisc'");
    // No cast is needed because the field is declared as View.
    target.addLocMuisc = view;
    view = finder.findRequiredView(source, R.id.lv_location_music, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv_location_music, "field 'lv'");
    view = finder.findRequiredView(source, R.id.tv_total_num, "field 'tvTotalNum'");
    target.tvTotalNum = finder.castView(view, R.id.tv_total_num, "field 'tvTotalNum'");
    view = finder.findRequiredView(source, R.id.ll_mode, "field 'llMode'");
    target.llMode = finder.castView(view, R.id.ll_mode, "field 'llMode'");
    // This one lookup serves both the field and the click listener, so the view object is fetched
    // only once.
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgBaseLeft' and method 'onClick'");
    target.imgBaseLeft = finder.castView(view, R.id.img_base_left, "field 'imgBaseLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvBaseTitle'");
    target.tvBaseTitle = finder.castView(view, R.id.tv_base_title, "field 'tvBaseTitle'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mode, "field 'tvMode'");
    target.tvMode = finder.castView(view, R.id.tv_mode, "field 'tvMode'");
  }

  @Override public void unbind(T target) {
    target.addLocMuisc = null;
    target.lv = null;
    target.tvTotalNum = null;
    target.llMode = null;
    target.imgBaseLeft = null;
    target.tvBaseTitle = null;
    target.tvDelete = null;
    target.tvMode = null;
  }
}
