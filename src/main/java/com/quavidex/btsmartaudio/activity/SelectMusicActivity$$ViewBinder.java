/*
 * Binds the music picker's list, back icon and title text by id. Clicks on the lay_base_left
 * container, not on the icon, go to the activity's onClick. The container gets no field, so unbind
 * clears only the three views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class SelectMusicActivity$$ViewBinder<T extends SelectMusicActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.listViewRedio = finder.castView(finder.findRequiredView(source, R.id.listView_Redio, "field 'listViewRedio'"), R.id.listView_Redio, "field 'listViewRedio'");
        target.imgLeft = finder.castView(finder.findRequiredView(source, R.id.img_base_left, "field 'imgLeft'"), R.id.img_base_left, "field 'imgLeft'");
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'"), R.id.tv_base_title, "field 'tvTitle'");
        ((View) finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.listViewRedio = null;
        target.imgLeft = null;
        target.tvTitle = null;
    }
}
