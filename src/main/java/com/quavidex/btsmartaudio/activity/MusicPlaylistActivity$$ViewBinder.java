/*
 * Connects MusicPlaylistActivity's list view and count label to their layout views, and sends taps
 * on four buttons to its onClick. The layout must already be set when bind runs, because each
 * lookup requires its view to exist. unbind clears the two view fields but leaves the click
 * listeners on the views.
 */
package com.quavidex.btsmartaudio.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartaudio.R;

public class MusicPlaylistActivity$$ViewBinder<T extends MusicPlaylistActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description if the id is missing from the layout,
        // and castView fails if the view is not the field's type.
        target.lvPlaylist = finder.castView(finder.findRequiredView(source, R.id.lv_playlist, "field 'lvPlaylist'"), R.id.lv_playlist, "field 'lvPlaylist'");
        target.tvPlaylist = finder.castView(finder.findRequiredView(source, R.id.tv_playlist, "field 'tvPlaylist'"), R.id.tv_playlist, "field 'tvPlaylist'");
        ((View) finder.findRequiredView(source, R.id.tv_removeall, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.LL_back, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.tv_delete_music, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.tv_fav_all, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.lvPlaylist = null;
        target.tvPlaylist = null;
    }
}
