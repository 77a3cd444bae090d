/*
 * Builds a one-item PopupMenu at the anchor view. Picking that item passes the whole list to
 * MusicDatabase.addAllMusic in one call, and dismissing the menu does nothing.
 */
package com.quavidex.btsmartaudio.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;

/**
 * Pop-up at the anchor that adds every song of the list to the favourites (playlist 0).
 */
public class FavoriteDialog {

    public void show(View anchor, final Activity activity, final ArrayList<MusicInfo> musicList) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(R.string.playlsit_likemusic);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Uses the list the caller passed, as it stands at tap time, because the listener
                // keeps a reference to it.
                MusicDatabase.addAllMusic(activity, musicList);
                return true;
            }
        });
        popup.show();
    }
}
