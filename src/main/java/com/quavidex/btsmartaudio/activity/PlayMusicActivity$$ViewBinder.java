/*
 * Finds each view the player screen needs inside the given source, casts it to the type of the
 * matching field and stores it on the target activity. Nine of the views are buttons, and each of
 * them also gets a debounced click listener that forwards to the target's single onClick, which
 * tells the buttons apart by view id. unbind sets every field that bind assigned back to null.
 * bind has to run after the activity's layout exists, because each lookup demands that the id be
 * present.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

/**
 * Typed on the concrete activity so the binder can write its package-private fields directly, with
 * no reflection.
 */
public class PlayMusicActivity$$ViewBinder<T extends PlayMusicActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup takes a description of the field and method it serves. Finder includes that text
   * in the error it raises when a required view is missing or has an unexpected type, so a layout
   * mismatch is reported when the activity starts.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.ViewPager, "field 'mViewPager'"), R.id.ViewPager, "field 'mViewPager'");
    target.paniViewPager = finder.castView((View) finder.findRequiredView(source, R.id.paniViewPager, "field 'paniViewPager'"), R.id.paniViewPager, "field 'paniViewPager'");
    // One local holds each clickable view while it is looked up, stored into its field and given
    // its listener. The field and the listener therefore refer to the same view instance.
    View view;
    view = finder.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onClick'");
    target.imgClose = finder.castView(view, R.id.img_close, "field 'imgClose'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on a
    // button such as next reaches onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_pre, "field 'imgPre' and method 'onClick'");
    target.imgPre = finder.castView(view, R.id.img_pre, "field 'imgPre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_next, "field 'imgNext' and method 'onClick'");
    target.imgNext = finder.castView(view, R.id.img_next, "field 'imgNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_playlist, "field 'imgPlaylist' and method 'onClick'");
    target.imgPlaylist = finder.castView(view, R.id.img_playlist, "field 'imgPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The background image and its overlay get no listener; the activity sets their images
    // whenever it shows a track.
    target.bg = finder.castView((View) finder.findRequiredView(source, R.id.player_background, "field 'bg'"), R.id.player_background, "field 'bg'");
    target.bgCover = finder.castView((View) finder.findRequiredView(source, R.id.player_background_cover, "field 'bgCover'"), R.id.player_background_cover, "field 'bgCover'");
    view = finder.findRequiredView(source, R.id.img_mode, "field 'imgMode' and method 'onClick'");
    target.imgMode = finder.castView(view, R.id.img_mode, "field 'imgMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The time labels and the track-name and artist labels are only written by the activity and
    // take no input, so they are bound without listeners.
    target.tvStartime = finder.castView((View) finder.findRequiredView(source, R.id.tv_startime, "field 'tvStartime'"), R.id.tv_startime, "field 'tvStartime'");
    target.tvEndtime = finder.castView((View) finder.findRequiredView(source, R.id.tv_endtime, "field 'tvEndtime'"), R.id.tv_endtime, "field 'tvEndtime'");
    target.tvName = finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    target.tvArtist = finder.castView((View) finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'"), R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.img_star, "field 'imgStar' and method 'onClick'");
    target.imgStar = finder.castView(view, R.id.img_star, "field 'imgStar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_favor, "field 'imgFavor' and method 'onClick'");
    target.imgFavor = finder.castView(view, R.id.img_favor, "field 'imgFavor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_eq, "field 'imgEQ' and method 'onClick'");
    target.imgEQ = finder.castView(view, R.id.img_eq, "field 'imgEQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onClick'");
    target.imgRecord = finder.castView(view, R.id.img_record, "field 'imgRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The seek bar and the volume ring are only cast here. The activity attaches their change
    // listeners itself in initViews.
    target.mSeekBar = finder.castView((View) finder.findRequiredView(source, R.id.seekBar1, "field 'mSeekBar'"), R.id.seekBar1, "field 'mSeekBar'");
    target.mVolumeBar = finder.castView((View) finder.findRequiredView(source, R.id.circleSeekBar, "field 'mVolumeBar'"), R.id.circleSeekBar, "field 'mVolumeBar'");
    target.mTitlebar = finder.castView((View) finder.findRequiredView(source, R.id.linearLayoutitle, "field 'mTitlebar'"), R.id.linearLayoutitle, "field 'mTitlebar'");
    target.tvPlayName = finder.castView((View) finder.findRequiredView(source, R.id.tv_playName, "field 'tvPlayName'"), R.id.tv_playName, "field 'tvPlayName'");
  }

  /**
   * Clears the same 21 fields that bind set. The click listeners stay attached to the views, and
   * the views are not detached.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.paniViewPager = null;
    target.imgClose = null;
    target.imgPre = null;
    target.imgNext = null;
    target.imgPlaylist = null;
    target.bg = null;
    target.bgCover = null;
    target.imgMode = null;
    target.tvStartime = null;
    target.tvEndtime = null;
    target.tvName = null;
    target.tvArtist = null;
    target.imgStar = null;
    target.imgFavor = null;
    target.imgEQ = null;
    target.imgRecord = null;
    target.mSeekBar = null;
    target.mVolumeBar = null;
    target.mTitlebar = null;
    target.tvPlayName = null;
  }
}
