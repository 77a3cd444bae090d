/*
 * Binds the song-manager screen's views by id, keeping include as a plain View with no cast. The
 * delete row, the done text and the back icon each get a field and a debounced click listener.
 * Each listener forwards the clicked view, so the activity's onClick tells them apart by id.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class SelectSongModeActivity$$ViewBinder<T extends SelectSongModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.include = finder.findRequiredView(source, R.id.include1, "field 'include'");
        target.linTitleChoise = finder.castView(finder.findRequiredView(source, R.id.ll_title_choise, "field 'linTitleChoise'"), R.id.ll_title_choise, "field 'linTitleChoise'");
        // The local view is reused for each clickable id. Every listener gets the clicked view as
        // its argument, not this variable.
        View view = finder.findRequiredView(source, R.id.ll_linedele, "field 'linLineDelete' and method 'onClick'");
        target.linLineDelete = finder.castView(view, R.id.ll_linedele, "field 'linLineDelete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_over, "field 'tvOver' and method 'onClick'");
        target.tvOver = finder.castView(view, R.id.tv_over, "field 'tvOver'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.lv = finder.castView(finder.findRequiredView(source, R.id.listView1, "field 'lv'"), R.id.listView1, "field 'lv'");
        // Choiceall is the select-all checkbox. Its change listener is attached by the activity in
        // onResume, not here.
        target.mCheckBox = finder.castView(finder.findRequiredView(source, R.id.Choiceall, "field 'mCheckBox'"), R.id.Choiceall, "field 'mCheckBox'");
        target.btuOk = finder.castView(finder.findRequiredView(source, R.id.btu_ok, "field 'btuOk'"), R.id.btu_ok, "field 'btuOk'");
        target.tvBaseTitle = finder.castView(finder.findRequiredView(source, R.id.tv_base_title, "field 'tvBaseTitle'"), R.id.tv_base_title, "field 'tvBaseTitle'");
        view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgBaseLeft' and method 'onClick'");
        target.imgBaseLeft = finder.castView(view, R.id.img_base_left, "field 'imgBaseLeft'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // All nine fields are cleared. The click listeners remain on the views.
        target.include = null;
        target.linTitleChoise = null;
        target.linLineDelete = null;
        target.tvOver = null;
        target.lv = null;
        target.mCheckBox = null;
        target.btuOk = null;
        target.tvBaseTitle = null;
        target.imgBaseLeft = null;
    }
}
