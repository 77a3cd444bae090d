/*
 * Lists saved playlists with their song counts and a cover image. The constructor turns each
 * name-to-number entry of the database's playlist map into a MusicInfo, in insertion order.
 * getView loads that playlist's songs into one shared buffer to get the count and the first song's
 * cover, and falls back to the app logo when the playlist is empty.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.CoverLoader;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ProfileAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicInfo> profiles = new ArrayList<>();
    /**
     * Scratch list reused for every row. It holds the songs of whichever row was bound last.
     */
    private List<MusicInfo> playlistSongs = new ArrayList<>();

    public ProfileAdapter(Context context) {
        this.context = context;
        LinkedHashMap<String, Integer> playlists = MusicDatabase.loadPlaylists(context);
        for (String name : playlists.keySet()) {
            Integer num = playlists.get(name);
            // Each map entry becomes one row. The value is the playlist number later passed to
            // loadPlaylistMusic.
            profiles.add(new MusicInfo(name, num));
        }
    }


    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder holder;
        if (convertView == null) {
            holder = new ProfileViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_listview_profile, null);
            holder.likeIcon = convertView.findViewById(R.id.img_like);
            holder.likeText = convertView.findViewById(R.id.tv_like);
            holder.numText = convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ProfileViewHolder) convertView.getTag();
        }
        MusicInfo playlist = profiles.get(position);
        // Songs are loaded on every bind, so the count and cover reflect the database at the time
        // the row is drawn.
        MusicDatabase.loadPlaylistMusic(context, playlistSongs, playlist.getNum());
        holder.likeText.setText(playlist.getName());
        holder.numText.setText(context.getString(R.string.shou, "" + playlistSongs.size()));
        final ViewGroup.LayoutParams layoutParams = holder.likeIcon.getLayoutParams();
        // Forces the icon to a 56 dp square on each bind, e.g. 112 px at a display density of 2.
        layoutParams.width = layoutParams.height = DisplayUtils.dp2px(context, 56);
        holder.likeIcon.setLayoutParams(layoutParams);
        // Resets the image first, so a recycled row starts from this drawable rather than the
        // previous playlist's picture.
        holder.likeIcon.setImageResource(R.drawable.ic_clear_playlist);
        if (playlistSongs.size() > 0) {
            CoverLoader.loadCover(context, holder.likeIcon, playlistSongs.get(0));
        } else {
            holder.likeIcon.setImageResource(R.drawable.logo);
        }
        return convertView;
    }

    class ProfileViewHolder {
        ImageView likeIcon;
        TextView likeText;
        TextView numText;
    }

}
