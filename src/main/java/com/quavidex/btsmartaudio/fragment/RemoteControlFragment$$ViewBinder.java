/*
 * Connects RemoteControlFragment to its layout through ButterKnife. bind looks up each view by
 * resource id and stores six of them in the fragment's fields. It attaches a
 * DebouncingOnClickListener to nineteen views, and every one of them forwards to the single
 * onViewClicked handler, which tells them apart by id. unbind nulls only the stored fields and
 * leaves the listeners on the views. findRequiredView fails for any id missing from source, so
 * bind needs a layout that contains every one of these ids.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class RemoteControlFragment$$ViewBinder<T extends com.quavidex.btsmartaudio.fragment.RemoteControlFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches for views. The quoted description strings appear only
   * in the error raised when a view is missing or cannot be cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title TextView is only stored and gets no listener; the fragment fills its text in
    // initViews.
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'mBaseTitle'");
    target.mBaseTitle = finder.castView(view, R.id.tv_base_title, "field 'mBaseTitle'");
    // A view that is both a field and a click target is looked up once. It is cast into the field,
    // and the same view variable then receives the listener.
    view = finder.findRequiredView(source, R.id.power, "field 'mPower' and method 'onViewClicked'");
    target.mPower = finder.castView(view, R.id.power, "field 'mPower'");
    // DebouncingOnClickListener suppresses a second click that arrives before the first has
    // finished dispatching, so a quick double tap does not run the handler twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // Each listener passes its own view, so onViewClicked has to switch on the view's id to
        // know which button fired.
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mute, "field 'mMute' and method 'onViewClicked'");
    target.mMute = finder.castView(view, R.id.mute, "field 'mMute'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.source, "field 'mSource' and method 'onViewClicked'");
    target.mSource = finder.castView(view, R.id.source, "field 'mSource'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.menu_3d, "field 'mMenu3d' and method 'onViewClicked'");
    target.mMenu3d = finder.castView(view, R.id.menu_3d, "field 'mMenu3d'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.menu_eq, "field 'mMenuEq' and method 'onViewClicked'");
    target.mMenuEq = finder.castView(view, R.id.menu_eq, "field 'mMenuEq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mode, "field 'mMode' and method 'onViewClicked'");
    target.mMode = finder.castView(view, R.id.mode, "field 'mMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    // From here on the views are only click targets with no fragment field, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.reset, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pre, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.play_state, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.next, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.volume_sub, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.volume_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bass_sub, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bass_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.treble_sub, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.treble_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mode_sub, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mode_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears the six view fields so the fragment no longer holds views once its layout is gone. Any
   * use of these fields after unbind meets null.
   */
  @Override public void unbind(T target) {
    target.mBaseTitle = null;
    target.mPower = null;
    target.mMute = null;
    target.mSource = null;
    target.mMenu3d = null;
    target.mMenuEq = null;
    target.mMode = null;
  }
}
