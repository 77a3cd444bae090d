/*
 * Binds SongSheetFragment's list and title views by id and routes clicks on the title bar's left
 * image to the fragment's onClick. unbind clears the two fields again.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class SongSheetFragment$$ViewBinder<T extends com.quavidex.btsmartaudio.fragment.SongSheetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is cast to the fragment's ListViewCompat type, so the layout's view with this id
    // must be of that class or castView fails.
    view = finder.findRequiredView(source, R.id.lv_profile, "field 'lvListView'");
    target.lvListView = finder.castView(view, R.id.lv_profile, "field 'lvListView'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvBaseTitle'");
    target.tvBaseTitle = finder.castView(view, R.id.tv_base_title, "field 'tvBaseTitle'");
    // The left image is only a click target. The liked-songs header row reaches the same onClick
    // through a listener the fragment sets itself.
    view = finder.findRequiredView(source, R.id.img_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.lvListView = null;
    target.tvBaseTitle = null;
  }
}
