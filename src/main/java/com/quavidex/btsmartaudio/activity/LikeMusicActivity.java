/*
 * Shows one playlist's songs, loaded from MusicDatabase by the "num" id extra, and plays, pauses
 * or resumes them through the MusicController singleton. loadPlaylist runs on every onResume,
 * refills the songs list and attaches a fresh LikeMusicAdapter built with this activity. The
 * public getters expose the list, list view, count label and opened slide view. A ModeReceiver
 * registered for ACTION_UPDATE_UI keeps the mode label in step with the controller's play mode,
 * and it is unregistered in onDestroy. The delete button opens SelectSongModeActivity for the same
 * playlist.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.LikeMusicAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;

public class LikeMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    @Bind(R.id.tv_delete)
    TextView tvDelete;
    @Bind(R.id.img_base_left)
    ImageView imgBaseLeft;
    @Bind(R.id.tv_base_title)
    TextView tvBaseTitle;
    @Bind(R.id.tv_total_num)
    TextView tvTotalNum;
    @Bind(R.id.tv_mode)
    TextView tvMode;
    @Bind(R.id.lv_location_music)
    ListViewCompat lv;
    @Bind(R.id.add_loc_muisc)
    View addLocMuisc;
    @Bind(R.id.ll_mode)
    LinearLayout llMode;

    /**
     * Filled by MusicDatabase.loadPlaylistMusic and handed to the controller when a row is tapped.
     */
    private ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();
    /**
     * Replaced with a new instance on every loadPlaylist call, so it is null until the first one
     * runs.
     */
    public LikeMusicAdapter musicAdapter;
    /**
     * Read from the "num" extra, defaulting to 0, and passed on to the mode selector.
     */
    private long playlistId;
    private SlideView openedSlideView;
    private String playingUrl;
    private String selectedUrl;
    private ModeReceiver modeReceiver;


    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_like_music;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
        registerModeReceiver();
    }

    private void registerModeReceiver() {
        modeReceiver = new ModeReceiver();
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_UPDATE_UI);
        registerReceiver(modeReceiver, filter);
        // The controller's play mode indexes TEXT_MODE directly, so it must stay within that
        // array's length.
        tvMode.setText(getResources().getStringArray(R.array.TEXT_MODE)[MusicController.getInstance().getPlayMode()]);
        // musicAdapter is only created in loadPlaylist, so it may still be null at this point.
        if (musicAdapter != null){
            musicAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was in front.
        loadPlaylist();

    }

    private void loadPlaylist() {
        Intent intent = getIntent();
        playlistId = intent.getLongExtra("num", 0);
        String name = intent.getStringExtra("name");
        // A null name keeps the title that initViews set.
        if (name != null) {
            tvBaseTitle.setText(name);
        }
        MusicDatabase.loadPlaylistMusic(this, songs, playlistId);
        musicAdapter = new LikeMusicAdapter(this);
        lv.setAdapter(musicAdapter);
        lv.setOnItemClickListener(this);
        Log.e("dev",    "music="+songs.size());
        // The count is passed as a string into the numble_music_fragment format, so 12 songs gives
        // the text "12" in that pattern.
        tvTotalNum.setText(getString(R.string.numble_music_fragment,"" + songs.size()));
        musicAdapter.notifyDataSetChanged();
    }


    private void initViews() {
        lv.setVisibility(View.VISIBLE);
        llMode.setVisibility(View.VISIBLE);
        addLocMuisc.setVisibility(View.GONE);
        imgBaseLeft.setImageResource(R.drawable.ic_likemusic_back);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText(getString(R.string.playlsit_likemusic));
    }

    @OnClick({R.id.img_base_left, R.id.tv_delete})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_base_left:
                finish();
                break;
            case R.id.tv_delete:
                openModeSelector();
                break;
            default:
                break;
        }
    }

    class ModeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_UPDATE_UI broadcast refreshes both the mode label and the list rows.
            tvMode.setText(getResources().getStringArray(R.array.TEXT_MODE)[MusicController.getInstance().getPlayMode()]);
            musicAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver was actually created.
        if (modeReceiver != null){
            unregisterReceiver(modeReceiver);
        }
    }

    private void openModeSelector() {

        Intent intent = new Intent(LikeMusicActivity.this, SelectSongModeActivity.class);
        intent.putExtra("num", playlistId);
        // Sends the same playlist id along with isMusic=true to the selector.
        intent.putExtra("isMusic",true);

        startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SlideView slideView = songs.get(position).slideView;
        // A tap acts only when this row's SlideView is not opened, closeAnimated() returns true,
        // its scroll is 0, and openedSlideView is null or also at scroll 0. A tap on a partly
        // swiped row does nothing.
        if (!slideView.isOpened() && slideView.closeAnimated()) {
            // 未展开、未缩回状态，点击播放该歌曲
            if (slideView.getScrollX() == 0) {
                if (openedSlideView == null || openedSlideView.getScrollX() == 0) {
                    // Switches the app's music source to the local index before the list is handed
                    // over.
                    BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_LOCAL);
                    // Read before setMusicList and setIndex, so it still names the track that was
                    // current before this tap.
                    playingUrl = MusicController.getInstance().getCurrentUrl();
                    MusicController.getInstance().setMusicList(songs);
                    selectedUrl = songs.get(position).getUrl();
                    MusicController.getInstance().setIndex(position);
                    // Example: tapping the row of the prepared song that is playing pauses it, and
                    // tapping it again resumes it. Any other row, or an unprepared player, calls
                    // play() at the new index.
                    if (MusicController.getInstance().isPrepared()) {
                        if (selectedUrl.equals(playingUrl)) {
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
            }
        }
    }

    /**
     * These getters hand out this activity's live objects, not copies, so callers act on the same
     * state the screen shows.
     */
    public long getPlaylistId() {
        return playlistId;
    }

    public ArrayList<MusicInfo> getSongs() {
        return songs;
    }

    public SlideView getOpenedSlideView() {
        return openedSlideView;
    }

    public ListViewCompat getListView() {
        return lv;
    }

    public TextView getTotalNumView() {
        return tvTotalNum;
    }
}
