/*
 * Lists the songs of the activity's playlist with a delete icon on each row and marks the song now
 * playing. getCount re-reads the song list, count label and list view from the activity each time,
 * so getView and onClick work on whatever list the activity currently exposes. Tapping a delete
 * icon removes that index from the list and updates the count label.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MusicPlaylistActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppPrefs;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class MusicPlaylistAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<MusicInfo> playlistSongs = new ArrayList<>();
    private MusicPlaylistActivity activity;
    private TextView totalText;
    private ListView listView;
    /**
     * Urls compared in getView. They keep their last values across rows, and are only written
     * while a current song is stored.
     */
    private String currentUrl = "";
    private String itemUrl = "";

    public MusicPlaylistAdapter(MusicPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // getView and onClick use the fields set here, so they depend on the count having been
        // asked for first.
        refreshFromActivity();
        return playlistSongs.size();
    }

    private void refreshFromActivity() {
        playlistSongs = activity.getPlaylist();
        totalText = activity.getTvPlaylist();
        listView = activity.getLvPlaylist();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_listview_popu_tf, null);
            holder = new PlaylistViewHolder();
            holder.speakerIcon = convertView.findViewById(R.id.img_loudspeaker);
            holder.deleteIcon = convertView.findViewById(R.id.img_popu_delete);
            holder.artistText = convertView.findViewById(R.id.tv_artist);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        MusicInfo music = playlistSongs.get(position);
        // The artist is shown with a leading dash, e.g. "-Artist".
        holder.artistText.setText("-" + music.getArtist());
        holder.nameText.setText(music.getName());
        // The tag stores the row's position, so the shared onClick knows which index to remove.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(this);
        MusicInfo info = AppPrefs.getCurrentMusic();
        if (info != null) {
            currentUrl = info.getUrl();
            itemUrl = music.getUrl();
        }
        // The info != null check keeps rows plain when no current song is stored, even if the url
        // fields still hold earlier values.
        if (itemUrl.equals(currentUrl) && info != null) {
            holder.artistText.setTextColor(ContextCompat.getColor(activity, R.color.red_drack));
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.red_drack));
            holder.speakerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.artistText.setTextColor(ContextCompat.getColor(activity, R.color.black_2));
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.black_2));
            holder.speakerIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Removing by index shifts later songs up one. The redraw then re-tags each delete icon
        // with its new position.
        playlistSongs.remove(position);
        totalText.setText(activity.getString(R.string.tf_playlist, "" + playlistSongs.size()));
        notifyDataSetChanged();
    }

    class PlaylistViewHolder {
        public ImageView speakerIcon;
        public ImageView deleteIcon;
        public TextView nameText;
        public TextView artistText;
    }

}
