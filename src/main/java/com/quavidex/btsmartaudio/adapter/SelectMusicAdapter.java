/*
 * Shows the given songs as plain rows with name, artist and an add icon, using the shared song row
 * layout. The list passed in is kept as is, so the caller's changes appear once the adapter is
 * told the data changed. getItem and getItemId return null and 0 for every position.
 */
package com.quavidex.btsmartaudio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.SelectMusicActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicAdapter extends BaseAdapter {
    private List<MusicInfo> songs = new ArrayList<>();
    private SelectMusicActivity activity;

    public SelectMusicAdapter(SelectMusicActivity activity, List<MusicInfo> songs) {
        this.activity = activity;
        // Keeps the caller's list reference, not a copy.
        this.songs = songs;
    }


    @Override
    public int getCount() {
        return songs.size();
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
        SelectMusicViewHolder holder;
        if (convertView == null) {
            holder = new SelectMusicViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_listview, null);
            holder.addIcon = convertView.findViewById(R.id.img_add_music);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.artistText = convertView.findViewById(R.id.tv_artist);
            convertView.setTag(holder);
        } else {
            holder = (SelectMusicViewHolder) convertView.getTag();
        }
        // The icon is set on every bind, whether the row is new or recycled.
        holder.addIcon.setImageResource(R.drawable.ic_add_select_audio);
        MusicInfo music = songs.get(position);
        holder.nameText.setText(music.getName());
        holder.artistText.setText(music.getArtist());
        return convertView;
    }

    class SelectMusicViewHolder {
        ImageView addIcon;
        TextView nameText;
        TextView artistText;
    }
}
