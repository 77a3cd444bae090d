/*
 * Attaches the views of SelectAudioActivity's layout to the activity, in ButterKnife's binder
 * form. bind runs once per layout. For each id it asks the finder for the view, casts it to the
 * type of the matching field and stores it on the target. For eight ids it also installs a
 * listener that forwards the click to the target's single onClick, which tells the sources apart
 * by view id. unbind later empties those fields, so the fields hold views only between the two
 * calls.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;
import com.ringdroid.WaveformView;

/**
 * T may be SelectAudioActivity or a subclass. The fields are assigned directly from this class, so
 * they must not be private in the activity.
 */
public class SelectAudioActivity$$ViewBinder<T extends SelectAudioActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids makes binding
   * fail at once instead of leaving a field null for later. The quoted text names the field or
   * method in that error.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_base_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.lin_make_music, "field 'linMakeMusic'");
    target.linMakeMusic = finder.castView(view, R.id.lin_make_music, "field 'linMakeMusic'");
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.layout2, "field 'layoutsele'");
    target.layoutsele = finder.castView(view, R.id.layout2, "field 'layoutsele'");
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tv_start_time, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tv_end_time, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.tv_tone, "field 'tvTone'");
    target.tvTone = finder.castView(view, R.id.tv_tone, "field 'tvTone'");
    // Fade-in, fade-out and play are both stored fields and click sources, hence the combined
    // description. The view is stored first, then given its listener.
    view = finder.findRequiredView(source, R.id.tv_fade_in, "field 'tvFadeIn' and method 'onClick'");
    target.tvFadeIn = finder.castView(view, R.id.tv_fade_in, "field 'tvFadeIn'");
    // DebouncingOnClickListener ignores a click that follows another before the UI thread's next
    // turn, so a fast double tap reaches onClick once. doClick hands over the view so the id
    // switch in onClick can route it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_fade_out, "field 'tvFadeOut' and method 'onClick'");
    target.tvFadeOut = finder.castView(view, R.id.tv_fade_out, "field 'tvFadeOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onClick'");
    target.imgPlay = finder.castView(view, R.id.img_play, "field 'imgPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_artist_song, "field 'tvArtistSong'");
    target.tvArtistSong = finder.castView(view, R.id.tv_artist_song, "field 'tvArtistSong'");
    view = finder.findRequiredView(source, R.id.tv_alltime, "field 'tvAlltime'");
    target.tvAlltime = finder.castView(view, R.id.tv_alltime, "field 'tvAlltime'");
    view = finder.findRequiredView(source, R.id.waveformView1, "field 'mWaveformView'");
    target.mWaveformView = finder.castView(view, R.id.waveformView1, "field 'mWaveformView'");
    // From here the ids only receive clicks. No field keeps these views, so unbind has nothing to
    // clear for them, and the listeners stay on the views.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_tone_down, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_tone_up, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ReName, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls every bound field. Code that runs after unbind has to null-check these views, as the
   * completion listener and onDestroy do for imgPlay.
   */
  @Override
  public void unbind(T target) {
    target.imgLeft = null;
    target.tvTitle = null;
    target.linMakeMusic = null;
    target.layout = null;
    target.layoutsele = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvTone = null;
    target.tvFadeIn = null;
    target.tvFadeOut = null;
    target.imgPlay = null;
    target.tvArtistSong = null;
    target.tvAlltime = null;
    target.mWaveformView = null;
  }
}
