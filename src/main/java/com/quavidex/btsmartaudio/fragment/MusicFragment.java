/*
 * Shows the local song list with its count and play mode, and starts, pauses or resumes playback
 * when a row is tapped. Each time the fragment becomes visible it builds a new adapter, reloads
 * musicList from MusicDatabase, and refreshes the count and mode views. A row tap passes the whole
 * list and the row index to the MusicController singleton. A receiver registered in initViews and
 * unregistered in onDestroy redraws the rows on ACTION_UPDATE_UI. Results from
 * SelectSongModeActivity reload the list and line the controller's index up with the new rows.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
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
import com.quavidex.btsmartaudio.activity.SelectSongModeActivity;
import com.quavidex.btsmartaudio.adapter.MusicListAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;

import java.util.ArrayList;

/**
 * The fragment is its own item-click listener. The same musicList instance is passed to the
 * adapter, to MusicDatabase.loadPlaylistMusic and to MusicController.setMusicList, so row
 * positions, list indexes and controller indexes refer to one list.
 */
@SuppressLint("ClickableViewAccessibility")
public class MusicFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.lv_location_music)
    ListViewCompat lv;
    @Bind(R.id.ll_mode)
    LinearLayout linMode;
    @Bind(R.id.tv_total_num)
    TextView tvTotalNum;
    @Bind(R.id.tv_delete)
    TextView tvDelete;
    @Bind(R.id.tv_mode)
    TextView tvMode;
    @Bind(R.id.img_mode)
    ImageView imgMode;
    @Bind(R.id.add_loc_muisc)
    View addLocMuisc;
    public MusicListAdapter listAdapter;
    public SlideView slideView;
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    private MusicChangeReceiver receiver;
    /**
     * Used as an index into the icon and TEXT_MODE arrays, so it must stay within their bounds.
     * onClick cycles it through 0, 1 and 2.
     */
    private int modeIndex;

    /**
     * Returns without touching the views when no controller instance exists. Otherwise it copies
     * the controller's mode into modeIndex and shows the matching PLAY_MODE_PRESSED_ICONS entry
     * and TEXT_MODE label.
     */
    private void updateModeView() {
        if (null == MusicController.getInstance()) {
            return;
        }
        modeIndex = MusicController.getInstance().getPlayMode();
        imgMode.setImageResource(AppConstants.PLAY_MODE_PRESSED_ICONS[modeIndex]);
        tvMode.setText(getResources().getStringArray(R.array.TEXT_MODE)[modeIndex]);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initViews(Bundle savedState) {
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment's views.
        registerMusicReceiver();
        addLocMuisc.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The list is reloaded only when the fragment becomes visible, so changes made while it
        // was hidden appear the next time it is shown.
        if (visible) {
            loadMusicList();
        }
    }

    /**
     * The adapter is attached before the data is loaded into musicList, and notifyDataSetChanged
     * at the end draws the filled list. The count is formatted from the size as a string, for
     * example 12 songs gives "12" in numble_music_fragment.
     */
    private void loadMusicList() {
        setupListAdapter();
        MusicDatabase.loadPlaylistMusic(getActivity(), musicList, -1L);
        Log.e("MusicFragment", "music==" + musicList.size());
        tvTotalNum.setText(getString(R.string.numble_music_fragment, musicList.size() + ""));
        updateModeView();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupListAdapter() {
        // A new adapter is built on every load. It is given the list view, the count view and the
        // current slideView field.
        listAdapter = new MusicListAdapter(this, R.layout.item_listview, musicList, lv, tvTotalNum, slideView);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Playback runs only when the row's SlideView is not opened, closeAnimated returns true, the
     * row's scroll is 0, and the fragment's slideView is null or unscrolled. A row with no
     * SlideView gets a fresh one for these checks. If the controller is prepared and the tapped
     * URL is the current one, playback toggles between pause and resume. Otherwise the tapped row
     * plays, for example tapping row 5 sets index 5 and then calls play.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicInfo mi = musicList.get(position);
        SlideView slideV = mi.slideView;
        if (slideV == null)
            slideV = new SlideView(getActivity());
        if (!slideV.isOpened()) {
            if (slideV.closeAnimated())
                if (slideV.getScrollX() == 0) {
                    if (slideView == null || slideView.getScrollX() == 0) {
                        // Read before the list and index are replaced, so the comparison below
                        // uses the song that was current when the row was tapped.
                        String currentUrl = MusicController.getInstance().getCurrentUrl();
                        MusicController.getInstance().setMusicList(musicList);
                        String url = mi.getUrl();
                        // The index is set before play or resume, so the controller works on the
                        // tapped row.
                        MusicController.getInstance().setIndex(position);
                        if (MusicController.getInstance().isPrepared()) {
                            if (url.equals(currentUrl)) {
                                if (MusicController.getInstance().isPlaying())
                                    MusicController.getInstance().pause();
                                else MusicController.getInstance().resume();
                            } else MusicController.getInstance().play();
                        } else MusicController.getInstance().play();
                        listAdapter.notifyDataSetChanged();
                        // After any tap-to-play the stored music index is set to MUSIC_INDEX_LOCAL.
                        BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_LOCAL);
                    }
                }
        }
    }


    /**
     * The receiver reacts only to AppConstants.ACTION_UPDATE_UI.
     */
    private void registerMusicReceiver() {
        receiver = new MusicChangeReceiver();
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_UPDATE_UI);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMusicReceiver();
    }

    private void unregisterMusicReceiver() {
        // The null check covers onDestroy running before initViews registered a receiver.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * The img_mode case only advances the mode locally and pushes it to the controller. The other
     * two cases open SelectSongModeActivity with the arguments shown, and their results come back
     * through onActivityResult for request codes 1 and 0.
     */
    @OnClick({R.id.img_mode, R.id.tv_delete, R.id.add_loc_muisc})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_mode:
                // The increment happens before the modulo, so the mode goes 0 to 1, 1 to 2, and 2
                // to 3 and then back to 0.
                modeIndex = ++modeIndex % 3;

                // This case shows the PLAY_MODE_PARTIAL_ICONS entry, while updateModeView uses
                // PLAY_MODE_PRESSED_ICONS for the same index.
                imgMode.setImageResource(AppConstants.PLAY_MODE_PARTIAL_ICONS[modeIndex]);
                tvMode.setText(getResources().getStringArray(R.array.TEXT_MODE)[modeIndex]);
                MusicController.getInstance().setPlayMode(modeIndex);
                break;
            case R.id.tv_delete:
                SelectSongModeActivity.startForMusicList(getActivity(), MusicFragment.this, -1L, 1, true);
                break;

            case R.id.add_loc_muisc:
                SelectSongModeActivity.startForPlaylist(getActivity(), MusicFragment.this, -1L, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for both request codes whatever the resultCode, then hands the new list to the
        // controller so its indexes match the rows. A current song still listed gets its new row
        // as the index.
        if (requestCode == 1 || requestCode == 0) {
            String currentUrl = MusicController.getInstance().getCurrentUrl();
            loadMusicList();
            MusicController.getInstance().setMusicList(musicList);
            // The loop does not stop at the first match, so if the same URL appears twice the last
            // matching row becomes the index. If nothing matches, the controller keeps its earlier
            // index.
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).getUrl().equals(currentUrl)) {
                    MusicController.getInstance().setIndex(i);
                }
            }
        }
    }

    /**
     * Only redraws the rows from the data already loaded. It does nothing until an adapter has
     * been built.
     */
    class MusicChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
