/*
 * Connects the main screen's layout to its activity at runtime. bind looks up each view by
 * resource id, casts it into the matching field of the target, and wires every clickable view to
 * the target's single onClick method; unbind drops the field references again. Every lookup is a
 * required one, so a layout missing any of these ids fails inside bind rather than later through a
 * null field. The fields are written directly from here, which is why the activity declares them
 * without the private modifier.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

/**
 * T is bounded by MainActivity so the same binder serves that activity and any subclass of it.
 * ButterKnife finds this class by the name suffix, calls bind once the layout is in place, and
 * calls unbind when the references should be released.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused holder for views that need both a field assignment and a click listener, so each such
    // view is looked up once and used twice.
    View view;
    // The description text is what ButterKnife puts into the exception it throws when the id is
    // absent, naming both the field and the method that depended on it.
    view = finder.findRequiredView(source, R.id.slide_menu_connect, "field 'slideMenuConnect' and method 'onClick'");
    target.slideMenuConnect = finder.castView(view, R.id.slide_menu_connect, "field 'slideMenuConnect'");
    // Clicks go through a debouncing listener, which drops rapid repeat taps instead of running
    // onClick several times. Every listener forwards the clicked view so that onClick can tell the
    // sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that have no click handler take the shorter form: lookup and cast in a single
    // expression, with the same description passed to both calls.
    target.contentFrame = finder.castView(finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'"), R.id.content_frame, "field 'contentFrame'");
    target.imageView1 = finder.castView(finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'"), R.id.imageView1, "field 'imageView1'");
    target.layOpen = finder.castView(finder.findRequiredView(source, R.id.lay_open, "field 'layOpen'"), R.id.lay_open, "field 'layOpen'");
    view = finder.findRequiredView(source, R.id.lay_next, "field 'layNext' and method 'onClick'");
    target.layNext = finder.castView(view, R.id.lay_next, "field 'layNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_play, "field 'layPlay' and method 'onClick'");
    target.layPlay = finder.castView(view, R.id.lay_play, "field 'layPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mainContent = finder.castView(finder.findRequiredView(source, R.id.main_content, "field 'mainContent'"), R.id.main_content, "field 'mainContent'");
    target.imgPlay = finder.castView(finder.findRequiredView(source, R.id.img_play, "field 'imgPlay'"), R.id.img_play, "field 'imgPlay'");
    view = finder.findRequiredView(source, R.id.img_transparent, "field 'imgTransparent' and method 'onClick'");
    target.imgTransparent = finder.castView(view, R.id.img_transparent, "field 'imgTransparent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_play_ui, "field 'layPlayUI' and method 'onClick'");
    target.layPlayUI = finder.castView(view, R.id.lay_play_ui, "field 'layPlayUI'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name and the resource id differ here, so renaming either side needs the matching
    // change both in this line and in the field's annotation.
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar'"), R.id.progressBar1, "field 'progressBar'");
    target.tvName = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    target.tvArtist = finder.castView(finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'"), R.id.tv_artist, "field 'tvArtist'");
    target.mTitleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'"), R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.slide_menu_music, "field 'tvMenuMusic' and method 'onClick'");
    target.tvMenuMusic = finder.castView(view, R.id.slide_menu_music, "field 'tvMenuMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_titile_voice, "field 'tvSlideTitileVoice' and method 'onClick'");
    target.tvSlideTitileVoice = finder.castView(view, R.id.slide_titile_voice, "field 'tvSlideTitileVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_remote_control, "field 'tvRemoteControl' and method 'onClick'");
    target.tvRemoteControl = finder.castView(view, R.id.slide_menu_remote_control, "field 'tvRemoteControl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_playlist, "field 'tvMenuPlaylist' and method 'onClick'");
    target.tvMenuPlaylist = finder.castView(view, R.id.slide_menu_playlist, "field 'tvMenuPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_ok, "field 'tvMenuOk' and method 'onClick'");
    target.tvMenuOk = finder.castView(view, R.id.slide_menu_ok, "field 'tvMenuOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The state label has no listener; the activity only writes connected or not connected text
    // into it.
    target.slideState = finder.castView(finder.findRequiredView(source, R.id.slide_menu_state, "field 'slideState'"), R.id.slide_menu_state, "field 'slideState'");
    view = finder.findRequiredView(source, R.id.slide_menu_fm, "field 'tvMenuFm' and method 'onClick'");
    target.tvMenuFm = finder.castView(view, R.id.slide_menu_fm, "field 'tvMenuFm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_tws, "field 'tvMenuTws' and method 'onClick'");
    target.tvMenuTws = finder.castView(view, R.id.slide_menu_tws, "field 'tvMenuTws'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_eq, "field 'tvMenuEq' and method 'onClick'");
    target.tvMenuEq = finder.castView(view, R.id.slide_menu_eq, "field 'tvMenuEq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_upgrade, "field 'tvMenuUpgrade' and method 'onClick'");
    target.tvMenuUpgrade = finder.castView(view, R.id.slide_menu_upgrade, "field 'tvMenuUpgrade'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.slide_menu_light, "field 'tvMenuLight' and method 'onClick'");
    target.tvMenuLight = finder.castView(view, R.id.slide_menu_light, "field 'tvMenuLight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVersion = finder.castView(finder.findRequiredView(source, R.id.tv_version, "field 'mVersion'"), R.id.tv_version, "field 'mVersion'");
    target.laySwapKey = finder.castView(finder.findRequiredView(source, R.id.lay_swapkey, "field 'laySwapKey'"), R.id.lay_swapkey, "field 'laySwapKey'");
    // The sliding menu is bound last. setupViews, openMenu, closeMenu and toggleMenu all
    // dereference this field, so they depend on bind having completed.
    target.mSlidingMenu = finder.castView(finder.findRequiredView(source, R.id.drawer_layout, "field 'mSlidingMenu'"), R.id.drawer_layout, "field 'mSlidingMenu'");
  }

  @Override
  public void unbind(T target) {
    target.slideMenuConnect = null;
    target.contentFrame = null;
    target.imageView1 = null;
    target.layOpen = null;
    target.layNext = null;
    target.layPlay = null;
    target.mainContent = null;
    target.imgPlay = null;
    target.imgTransparent = null;
    target.layPlayUI = null;
    target.progressBar = null;
    target.tvName = null;
    target.tvArtist = null;
    target.mTitleBar = null;
    target.tvMenuMusic = null;
    target.tvSlideTitileVoice = null;
    target.tvRemoteControl = null;
    target.tvMenuPlaylist = null;
    target.tvMenuOk = null;
    target.slideState = null;
    target.tvMenuFm = null;
    target.tvMenuTws = null;
    target.tvMenuEq = null;
    target.tvMenuUpgrade = null;
    target.tvMenuLight = null;
    target.mVersion = null;
    target.laySwapKey = null;
    target.mSlidingMenu = null;
  }
}
