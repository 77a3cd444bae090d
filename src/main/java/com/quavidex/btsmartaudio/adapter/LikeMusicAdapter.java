/*
 * Shows the songs of one playlist as slide-to-reveal rows and deletes them after a confirmation.
 * The constructor takes the song list, list view, playlist id and open slide row from the activity
 * once. getView wraps each row in a SlideView, highlights the song whose url matches the stored
 * current music, and refreshes the song count. Each row's side buttons open a confirm dialog. The
 * right button's dialog removes the song from the database and from the shared list, then brings
 * the MusicController in line. onSlide closes the previously opened row when a different one
 * slides.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.LikeMusicActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.List;

public class LikeMusicAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener {

    private List<MusicInfo> songs = new ArrayList<>();
    /**
     * The activity's own song list, shared rather than copied, so removals here also change what
     * the activity holds.
     */
    private ArrayList<MusicInfo> musicList;
    private LikeMusicActivity activity;
    private LayoutInflater inflater;
    /**
     * Row last slid fully open. It is closed when another row starts sliding.
     */
    private SlideView openSlideView;
    private ListViewCompat listView;
    /**
     * Playlist id used when the song's database entry is deleted.
     */
    private long playlistId;

    public LikeMusicAdapter(LikeMusicActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        musicList = activity.getSongs();
        listView = activity.getListView();
        playlistId = activity.getPlaylistId();
        openSlideView = activity.getOpenedSlideView();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is always a SlideView built in the branch below, so this cast
        // holds for reused rows.
        SlideView slideView = (SlideView) convertView;
        LikeMusicViewHolder holder;
        if (slideView == null) {
            View itemView = inflater.inflate(R.layout.item_listview, null);
            slideView = new SlideView(activity);
            slideView.setContentView(itemView);
            holder = new LikeMusicViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (LikeMusicViewHolder) slideView.getTag();
        }
        MusicInfo music = musicList.get(position);
        // Each song keeps a reference to the row showing it. resetScroll brings a recycled row
        // back from any open state it had for another song.
        music.slideView = slideView;
        music.slideView.resetScroll();

        holder.nameText.setText(music.getName());
        holder.artistText.setText(music.getArtist());
        holder.addIcon.setImageResource(R.drawable.ic_music_favor);

        // A row turns red only when its url equals the stored current song's url. With no current
        // song, every row takes the default colors.
        MusicInfo info = AppPrefs.getCurrentMusic();
        if (info != null) {
            String url = info.getUrl();
            if (music.getUrl().equals(url)) {
                holder.artistText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.red));
            } else {
                holder.artistText.setTextColor(ContextCompat.getColor(activity, R.color.black_8));
                holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.black_4));
            }
        } else {
            holder.artistText.setTextColor(ContextCompat.getColor(activity, R.color.black_8));
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.black_4));
        }

        // Both holders go to this adapter's onClick, which tells them apart by view id.
        holder.leftHolder.setOnClickListener(this);
        holder.rightHolder.setOnClickListener(this);

        // The count label is rewritten on every bind, so it keeps up with musicList after
        // removals.
        activity.getTotalNumView().setText(activity.getString(R.string.numble_music_fragment, "" + musicList.size()));

        return slideView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_holder) {
            showRemoveDialog();
        } else if (v.getId() == R.id.right_holder) {
            showRemoveAndStopDialog();
        }
    }

    private void showRemoveAndStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_ts))
                .setIcon(R.drawable.logo)
                .setMessage(activity.getString(R.string.dialog_sure))
                .setNegativeButton(activity.getString(R.string.dialog_cancle), null);
        builder.setPositiveButton(activity.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row is taken from the position the list view reports. Its url and this
                // adapter's playlist id select the database entry to delete.
                MusicDatabase.removeMusic(activity, musicList.get(listView.getPosition()).getUrl(), playlistId);

                // Both flags are computed before the removal below, while the position still
                // points at the deleted song. After the removal it would point at the following
                // song.
                boolean samePlaylist = false;
                boolean isCurrentSong = false;

                if (MusicController.getInstance().getCurrentMusic() != null) {
                    samePlaylist = MusicController.getInstance().getCurrentMusic().getPlaylist() == musicList.get(listView.getPosition()).getPlaylist();
                    isCurrentSong = TextUtils.equals(MusicController.getInstance().getCurrentMusic().getUrl(), musicList.get(listView.getPosition()).getUrl());
                }
                // Removes by index, shifting later songs up one.
                musicList.remove(listView.getPosition());
                activity.getTotalNumView().setText(activity.getString(R.string.numble_music_fragment, "" + musicList.size()));

                // Runs only when the current song is in the same playlist. The controller then
                // gets the shortened list. If the deleted song is the current one, playback
                // continues via next() while playing with songs left. Otherwise the index
                // becomes -1 for an empty list or the list size, and the player is released with
                // no current music. A song deleted above the current one moves its index up one,
                // so it stays current.
                if (samePlaylist) {
                    MusicController.getInstance().setMusicList(musicList);
                    if (isCurrentSong) {
                        if (MusicController.getInstance().isPlaying() && MusicController.getInstance().getMusicList().size() > 0) {
                            MusicController.getInstance().next();
                        } else {
                            if (MusicController.getInstance().getMusicList().size() <= 0) {
                                MusicController.getInstance().setIndex(-1);
                            } else {
                                MusicController.getInstance().setIndex(MusicController.getInstance().getMusicList().size());
                            }
                            MusicController.getInstance().release();
                            MusicController.getInstance().setMusic(null);
                        }
                    } else if (listView.getPosition() < MusicController.getInstance().getCurrentIndex()) {
                        MusicController.getInstance().setIndex(MusicController.getInstance().getCurrentIndex() - 1);
                    }
                }
                // The redraw runs after the controller update, so the red highlight follows the
                // new current song.
                notifyDataSetChanged();
            }
        });
        builder.show();
    }

    private void showRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_ts))
                .setIcon(R.drawable.logo)
                .setMessage(activity.getString(R.string.dialog_sure))
                .setNegativeButton(activity.getString(R.string.dialog_cancle), null);
        builder.setPositiveButton(activity.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the song only from the in-memory list. The database and the controller
                // are left as they are.
                musicList.remove(listView.getPosition());
                notifyDataSetChanged();
            }
        });
        builder.show();
    }

    @Override
    public void onSlide(View view, int status) {
        // Any other row that is still open is closed first.
        if (openSlideView != null && openSlideView != view) {
            openSlideView.close();
        }
        // status 2: the item has been slid open
        if (status == 2) {
            openSlideView = (SlideView) view;
        }
    }

    /**
     * Finds a row's views once per SlideView. The add icon and the left button are hidden here, so
     * only the right button shows.
     */
    class LikeMusicViewHolder {
        public TextView nameText;
        public TextView artistText;
        public ImageView addIcon;
        public ViewGroup leftHolder;
        public ViewGroup rightHolder;

        LikeMusicViewHolder(View view) {
            nameText = view.findViewById(R.id.tv_name);
            artistText = view.findViewById(R.id.tv_artist);
            addIcon = view.findViewById(R.id.img_add_music);
            addIcon.setVisibility(View.GONE);
            leftHolder = view.findViewById(R.id.left_holder);
            leftHolder.setVisibility(View.GONE);
            rightHolder = view.findViewById(R.id.right_holder);
        }
    }
}
