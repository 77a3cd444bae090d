/*
 * Binds each view field of RedioMusicSystemFragment to its layout view by id, and hooks the
 * tappable views to the fragment's single onClick. After bind runs, the fragment's fields are
 * usable; unbind clears them again. Five of the ten views get a click listener, and the rest are
 * bound as fields only.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class RedioMusicSystemFragment$$ViewBinder<T extends RedioMusicSystemFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view under source and casts it to the field's declared type. The description
   * string names the field, and the handler where there is one, so ButterKnife can name it when a
   * required view is missing or has the wrong type. No lookup here depends on another.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.line1, "field 'tvLineMusicProduction'");
    target.tvLineMusicProduction = finder.castView(view, R.id.line1, "field 'tvLineMusicProduction'");
    view = finder.findRequiredView(source, R.id.line2, "field 'tvLineSystemMusic'");
    target.tvLineSystemMusic = finder.castView(view, R.id.line2, "field 'tvLineSystemMusic'");
    view = finder.findRequiredView(source, R.id.tv_music_production, "field 'tvMusicProduction' and method 'onClick'");
    target.tvMusicProduction = finder.castView(view, R.id.tv_music_production, "field 'tvMusicProduction'");
    // Every click listener here forwards to the same target.onClick, which tells the views apart
    // by id. The debouncing base class drops a tap that follows too soon after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_system_music, "field 'tvSystemMusic' and method 'onClick'");
    target.tvSystemMusic = finder.castView(view, R.id.tv_system_music, "field 'tvSystemMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_recorded_music, "field 'tvRecordedMusic' and method 'onClick'");
    target.tvRecordedMusic = finder.castView(view, R.id.tv_recorded_music, "field 'tvRecordedMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Binds the ViewStub itself, not the list it stands for. The fragment inflates it later, so no
    // listener is attached for those inner views here.
    view = finder.findRequiredView(source, R.id.vs_other_app_list, "field 'mVsSystemMusic'");
    target.mVsSystemMusic = finder.castView(view, R.id.vs_other_app_list, "field 'mVsSystemMusic'");
    view = finder.findRequiredView(source, R.id.make_music, "field 'mMakeMusic'");
    target.mMakeMusic = finder.castView(view, R.id.make_music, "field 'mMakeMusic'");
    view = finder.findRequiredView(source, R.id.lay_base_left, "field 'layLeft' and method 'onClick'");
    target.layLeft = finder.castView(view, R.id.lay_base_left, "field 'layLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_select_audio, "field 'tvSelectAudio' and method 'onClick'");
    target.tvSelectAudio = finder.castView(view, R.id.tv_select_audio, "field 'tvSelectAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Drops every bound reference so the fragment holds no views once its layout is gone. The click
   * listeners stay on the views and are not removed here.
   */
  @Override public void unbind(T target) {
    target.tvLineMusicProduction = null;
    target.tvLineSystemMusic = null;
    target.tvMusicProduction = null;
    target.tvSystemMusic = null;
    target.tvRecordedMusic = null;
    target.mVsSystemMusic = null;
    target.mMakeMusic = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.tvSelectAudio = null;
  }
}
