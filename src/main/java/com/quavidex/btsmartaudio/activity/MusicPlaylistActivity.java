/*
 * Shows the current play queue, scrolls to the playing track, and lets the user play, pause,
 * favourite or clear it. During initData a receiver is registered, the queue is copied from
 * MusicController, and the current url and index are read from MusicController or
 * OnlineMediaManager, depending on the app's music index. After that the adapter is built. Each
 * ACTION_UPDATE_UI broadcast re-reads only the index and scrolls to it. Clearing goes through
 * OpenClearDialogActivity and comes back through onActivityResult. Tapping a row hands this same
 * list to MusicController before playback.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.MusicPlaylistAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.ui.FavoriteDialog;

import java.util.ArrayList;

public class MusicPlaylistActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.lv_playlist)
    ListView lvPlaylist;
    @Bind(R.id.tv_playlist)
    TextView tvPlaylist;

    /**
     * The screen's queue. getPlaylist returns this same object, and it is passed to
     * MusicController.setMusicList in onItemClick and clearPlaylist.
     */
    private ArrayList<MusicInfo> playlist = new ArrayList<>();
    private MusicPlaylistAdapter playlistAdapter;

    private int playIndex;
    /**
     * Url that was current before the latest row tap; onItemClick compares it with clickedUrl to
     * choose between pause/resume and play.
     */
    private String currentUrl;
    private String clickedUrl;
    private PlaybackReceiver playbackReceiver;

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_playlist;
    }

    /**
     * The receiver setup runs first and fills the list while playlistAdapter is still null, so its
     * notifyDataSetChanged is skipped. initAdapter then sets the count again and creates the
     * adapter.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        registerPlaybackReceiver();
        initAdapter();

    }

    private void initAdapter() {
        tvPlaylist.setText(getString(R.string.tf_playlist, "" + playlist.size()));
        playlistAdapter = new MusicPlaylistAdapter(this);
        lvPlaylist.setAdapter(playlistAdapter);
        lvPlaylist.setOnItemClickListener(this);
    }

    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        // Only ACTION_UPDATE_UI broadcasts reach the receiver, which stays registered until
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_UPDATE_UI);
        registerReceiver(playbackReceiver, intentFilter);
        ArrayList<MusicInfo> tempList = null;
        // Music indexes other than MUSIC_INDEX_LOCAL, MUSIC_INDEX_PLAYLIST and MUSIC_INDEX_ONLINE
        // leave tempList null, so the list stays empty and playIndex stays 0.
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            currentUrl = MusicController.getInstance().getCurrentUrl();
            playIndex = MusicController.getInstance().getCurrentIndex();
            tempList = MusicController.getInstance().getMusicList();
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            currentUrl = OnlineMediaManager.getInstance().getCurrentUrl();
            playIndex = OnlineMediaManager.getInstance().getIndex();
            // In online mode the index comes from OnlineMediaManager, but the track list still
            // comes from MusicController.
            tempList = MusicController.getInstance().getMusicList();
        }
        if (tempList != null) {
            playlist.clear();
            playlist.addAll(tempList);
            lvPlaylist.clearFocus();
            // setSelection is posted to the list's queue so it runs after the pending layout of
            // the newly added rows.
            lvPlaylist.post(new Runnable() {
                public void run() {
                    lvPlaylist.setSelection(playIndex);
                }
            });
        }
        tvPlaylist.setText(getString(R.string.tf_playlist, "" + playlist.size()));
        if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
    }

    //接收播放状态
    class PlaybackReceiver extends BroadcastReceiver {
        /**
         * On each update broadcast this re-reads only the play index, not the list, then scrolls
         * to it and redraws the rows. If the music index matches no handled source, the previous
         * playIndex is kept.
         */
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
            if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                playIndex = MusicController.getInstance().getCurrentIndex();
            } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                playIndex = OnlineMediaManager.getInstance().getIndex();
            }
            lvPlaylist.clearFocus();
            lvPlaylist.post(new Runnable() {
                public void run() {
                    lvPlaylist.setSelection(playIndex);
                }
            });
            // Broadcasts to a receiver registered this way arrive on the main thread, so this runs
            // only after initData has created the adapter.
            playlistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPlaybackReceiver();
    }

    private void unregisterPlaybackReceiver() {
        if (playbackReceiver != null) {
            unregisterReceiver(playbackReceiver);
        }
    }

    /**
     * Delete and back both just close the screen. Remove-all asks for confirmation via request
     * 10007. Favourite-all hands the whole list to FavoriteDialog.
     */
    @OnClick({R.id.tv_delete_music, R.id.tv_fav_all, R.id.LL_back, R.id.tv_removeall})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_delete_music:
            case R.id.LL_back:
                finish();
                break;
            case R.id.tv_removeall:
                openClearDialog();
                break;
            case R.id.tv_fav_all:
                new FavoriteDialog().show(view, this, playlist);
                break;
        }
    }

    private void openClearDialog() {
        Intent intent = new Intent(this, OpenClearDialogActivity.class);
        startActivityForResult(intent, 10007);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 10008, which OpenClearDialogActivity sets on its confirm button, clears the
        // list. Cancel or back return the default cancelled code and leave the list intact.
        if (requestCode == 10007) {
            if (resultCode == 10008) {
                clearPlaylist();

            }
        }
    }

    /**
     * Empties the list, sets the count to "0", and gives the empty list to MusicController so its
     * queue matches what is shown.
     */
    private void clearPlaylist() {
        playlist.clear();
        tvPlaylist.setText(getString(R.string.tf_playlist,"" + playlist.size()));
        MusicController.getInstance().setMusicList(playlist);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // currentUrl is read before setIndex moves the controller's index, so it names the track
        // that was current before this tap.
        currentUrl = MusicController.getInstance().getCurrentUrl();
        // The controller gets this list before the index is set, so position refers to the row the
        // user tapped.
        MusicController.getInstance().setMusicList(playlist);
        clickedUrl = playlist.get(position).getUrl();
        MusicController.getInstance().setIndex(position);
        // Once a track is prepared, a click on the already-current track calls pause() or resume()
        // depending on isPlaying. Any other click calls play() at the new index.
        if (MusicController.getInstance().isPrepared()) {
            if (clickedUrl.equals(currentUrl)) {
                if (MusicController.getInstance().isPlaying()) {
                    MusicController.getInstance().pause();
                } else {
                    MusicController.getInstance().resume();
                }
            } else {
                MusicController.getInstance().play();
            }

        } else {
            MusicController.getInstance().play();
        }

    }

    /**
     * Returns the list object itself, so a caller's changes alter this screen's queue.
     */
    public ArrayList<MusicInfo> getPlaylist() {
        return playlist;
    }

    public TextView getTvPlaylist() {
        return tvPlaylist;
    }

    public ListView getLvPlaylist() {
        return lvPlaylist;
    }
}
