/*
 * Lists the tracks of a cloud album, numbered from 1, and replaces a row's number with a playing
 * icon when that track is the one the shared MusicController is playing from the playlist source.
 * The decision reads global state from the application singleton and the controller on every
 * getView call. After playback changes, the caller must therefore call notifyDataSetChanged for
 * the icon to move. setMusicList and clearChecks both reset each stored check to false, and
 * setMusicList also keeps its own copy of the MusicInfo list. The constructor measures the screen
 * and stores a third of its width as the item width.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.TrackEntity;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 云专辑声音列表
 */
public class CloudTracksAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private boolean selectionMode = false;
    private Context context;
    private ArrayList<TrackEntity> tracks;
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    private HashMap<Integer, Boolean> checkStates = new HashMap<Integer, Boolean>();

    private int selectedIndex = 0;
    private int screenWidth = 0;
    private int itemWidth = 0;

    private Handler handler;

    private ListView listView;
    private CloudTrackViewHolder currentHolder = null;

    private int playingIndex = 0;
    private View parentView;

    /**
     * context must be an Activity, because getScreenWidth casts it. trackList must be non-null,
     * because its size is logged here.
     */
    public CloudTracksAdapter(Context context, ArrayList<TrackEntity> trackList, View parentView, Handler handler, ListView listView) {
        this.context = context;
        this.tracks = trackList;

        this.parentView = parentView;
        this.handler = handler;
        this.listView = listView;
        log("mTrackList sizeof  :" + tracks.size());
        screenWidth = getScreenWidth((Activity) context);
        // Example: on a 1080-pixel-wide screen itemWidth is 1080 / 3 = 360; integer division drops
        // the remainder, so a width of 1081 also gives 360.
        itemWidth = screenWidth / 3;
    }

    // 设置当前播放项
    public void setPlayingIndex(int playingIndex) {
        // Only stores the index; nothing is redrawn until the list is notified.
        this.playingIndex = playingIndex;
    }

    public void setMusicList(ArrayList<MusicInfo> musicList) {
        // Resets each existing key to false instead of removing it. Putting a value under a key
        // that already exists while iterating entrySet is not a structural change to a HashMap, so
        // the loop does not throw ConcurrentModificationException.
        for (Map.Entry<Integer, Boolean> entry : checkStates.entrySet()) {
            Integer key = entry.getKey();
            checkStates.put(key, false);
        }

        // The given list is copied into the adapter's own list, so later changes to the caller's
        // list do not reach it; a null argument throws at addAll. Unlike clearChecks, this method
        // does not redraw.
        this.musicList.clear();
        this.musicList.addAll(musicList);
        log("mMusicList sizeof  :" + this.musicList.size());
    }

    public void clearChecks() {
        for (Map.Entry<Integer, Boolean> entry : checkStates.entrySet()) {
            Integer key = entry.getKey();
            checkStates.put(key, false);
        }

        // Redraw so that visible rows pick up the cleared state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // currentHolder is a field, so after each call it points to the holder of whichever row
        // was bound last, not to any fixed row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_track, null);

            currentHolder = new CloudTrackViewHolder();
            // 找到控件
            currentHolder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            currentHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            currentHolder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            currentHolder.selectIcon = (ImageView) convertView.findViewById(R.id.img_audio_select);
            currentHolder.collectIcon = (ImageView) convertView.findViewById(R.id.img_collect);
            currentHolder.playingIcon = (ImageView) convertView.findViewById(R.id.img_playing);

            convertView.setTag(currentHolder);
        } else {
            currentHolder = (CloudTrackViewHolder) convertView.getTag();
        }

        TrackEntity track = tracks.get(position);
        // Row numbers start at 1, so position 0 shows "1". Concatenating with an empty string
        // produces a String, so setText does not treat the int as a resource id.
        currentHolder.numberView.setText("" + (position + 1));
        currentHolder.titleView.setText(track.getTitle());
        currentHolder.authorView.setText(track.getNickname());

        // The playing icon appears only when the app's music index equals MUSIC_INDEX_PLAYLIST, the
        // controller's current index is this row, and its URL matches the track's 64 URL. Every
        // other path shows the number. Each branch sets both views because rows are recycled.
        if (BTAudioAplication.getInstance().getMusicIndex() == AppConstants.MUSIC_INDEX_PLAYLIST) {
            if ((MusicController.getInstance().getCurrentIndex()) == position) {
                if (MusicController.getInstance().getCurrentMusic() != null) {
                    // The current music's URL must be non-null, since equals is called on it.
                    // Matching the URL keeps a row whose position merely equals the controller's
                    // index from lighting up when the controller is playing a different track.
                    if (MusicController.getInstance().getCurrentMusic().getUrl().equals(track.getPlay_url_64())) {
                        currentHolder.playingIcon.setVisibility(View.VISIBLE);
                        currentHolder.numberView.setVisibility(View.INVISIBLE);
                    } else {
                        currentHolder.playingIcon.setVisibility(View.INVISIBLE);
                        currentHolder.numberView.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentHolder.playingIcon.setVisibility(View.INVISIBLE);
                    currentHolder.numberView.setVisibility(View.VISIBLE);
                }
            } else {
                currentHolder.playingIcon.setVisibility(View.INVISIBLE);
                currentHolder.numberView.setVisibility(View.VISIBLE);
            }
        } else {
            currentHolder.playingIcon.setVisibility(View.INVISIBLE);
            currentHolder.numberView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    // 获取自定义的布局文件的组件
    static class CloudTrackViewHolder {
        TextView numberView;
        TextView titleView;
        TextView authorView;
        ImageView selectIcon;
        ImageView collectIcon;
        ImageView playingIcon;
    }


    /**
     * Reads the default display's width in pixels into a fresh DisplayMetrics. It is called once,
     * from the constructor, so the value reflects the screen as it was at that moment.
     */
    private int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void log(String msg) {
        Log.e("CloudTracksAdapter", msg);
    }

}
