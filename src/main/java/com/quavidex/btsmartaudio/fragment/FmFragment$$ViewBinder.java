/*
 * Connects an FmFragment to its inflated layout. bind looks up each view by resource id in source,
 * casts it into the matching target field and, for nine of the views, attaches a click listener
 * that forwards to target.onClick. unbind sets the sixteen view fields back to null. Three
 * clickable views (img_favcannel_pre, img_farcannel_next, img_search_next) get a listener but no
 * field. bind must run before the fragment touches these fields, and after unbind they are null
 * until the next bind.
 */
package com.quavidex.btsmartaudio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class FmFragment$$ViewBinder<T extends com.quavidex.btsmartaudio.fragment.FmFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing from
    // source, so every id used here must exist in the fragment's layout; castView then casts the
    // view to the field's declared type.
    target.linRefresh = finder.castView(finder.findRequiredView(source, R.id.ll_refresh, "field 'linRefresh'"), R.id.ll_refresh, "field 'linRefresh'");
    view = finder.findRequiredView(source, R.id.tv_my_channel, "field 'tvFavChannel' and method 'onClick'");
    target.tvFavChannel = finder.castView(view, R.id.tv_my_channel, "field 'tvFavChannel'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a fast double tap reaches onClick once; every listener here calls the same
    // onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_internet_radio, "field 'tvInternetRadio' and method 'onClick'");
    target.tvInternetRadio = finder.castView(view, R.id.tv_internet_radio, "field 'tvInternetRadio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_search_channel, "field 'tvSearchChannel' and method 'onClick'");
    target.tvSearchChannel = finder.castView(view, R.id.tv_search_channel, "field 'tvSearchChannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lvFm = finder.castView(finder.findRequiredView(source, R.id.lv_fm, "field 'lvFm'"), R.id.lv_fm, "field 'lvFm'");
    // The ids do not follow the field names in order: line1 goes to lineChannelfav, line3 to
    // lineSearch and line2 to lineRadio.
    target.lineChannelfav = finder.castView(finder.findRequiredView(source, R.id.line1, "field 'lineChannelfav'"), R.id.line1, "field 'lineChannelfav'");
    target.lineSearch = finder.castView(finder.findRequiredView(source, R.id.line3, "field 'lineSearch'"), R.id.line3, "field 'lineSearch'");
    target.lineRadio = finder.castView(finder.findRequiredView(source, R.id.line2, "field 'lineRadio'"), R.id.line2, "field 'lineRadio'");
    target.imgBaseLeft = finder.castView(finder.findRequiredView(source, R.id.img_base_left, "field 'imgBaseLeft'"), R.id.img_base_left, "field 'imgBaseLeft'");
    target.imgBaseRight = finder.castView(finder.findRequiredView(source, R.id.img_base_right, "field 'imgBaseRight'"), R.id.img_base_right, "field 'imgBaseRight'");
    view = finder.findRequiredView(source, R.id.img_favor_cannel, "field 'imgFavorCannel' and method 'onClick'");
    target.imgFavorCannel = finder.castView(view, R.id.img_favor_cannel, "field 'imgFavorCannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_search_pra, "field 'imgSearchPra' and method 'onClick'");
    target.imgSearchPra = finder.castView(view, R.id.img_search_pra, "field 'imgSearchPra'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mVsOtherAppList = finder.castView(finder.findRequiredView(source, R.id.vs_other_app_list, "field 'mVsOtherAppList'"), R.id.vs_other_app_list, "field 'mVsOtherAppList'");
    target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recyc, "field 'mRecyclerView'"), R.id.recyc, "field 'mRecyclerView'");
    target.tvBaseTitle = finder.castView(finder.findRequiredView(source, R.id.tv_base_title, "field 'tvBaseTitle'"), R.id.tv_base_title, "field 'tvBaseTitle'");
    view = finder.findRequiredView(source, R.id.img_refresh, "field 'imgRefresh' and method 'onClick'");
    target.imgRefresh = finder.castView(view, R.id.img_refresh, "field 'imgRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three buttons only need their clicks routed, so each view is looked up and given a
    // listener but is not stored on the target.
    view = finder.findRequiredView(source, R.id.img_favcannel_pre, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_farcannel_next, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.img_search_next, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.linRefresh = null;
    target.tvFavChannel = null;
    target.tvInternetRadio = null;
    target.tvSearchChannel = null;
    target.lvFm = null;
    target.lineChannelfav = null;
    target.lineSearch = null;
    target.lineRadio = null;
    target.imgBaseLeft = null;
    target.imgBaseRight = null;
    target.imgFavorCannel = null;
    target.imgSearchPra = null;
    target.mVsOtherAppList = null;
    target.mRecyclerView = null;
    target.tvBaseTitle = null;
    target.imgRefresh = null;
  }
}
