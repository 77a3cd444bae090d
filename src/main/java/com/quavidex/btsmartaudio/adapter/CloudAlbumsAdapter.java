/*
 * Backs a list of cloud albums that grows page by page: addAlbums appends each batch to an
 * internal list that starts empty, and getView renders each album. Each row shows the album's
 * middle-size cover, its title, a description line, and track and play counts formatted through
 * string resources. Rows appear only through addAlbums, and the caller must call
 * notifyDataSetChanged afterwards, because addAlbums does not do so.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.AlbumsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云专辑适配器
 */
public class CloudAlbumsAdapter extends BaseAdapter {

  LayoutInflater inflater = null;
  Activity activity;
  private List<AlbumsEntity> albums = new ArrayList<AlbumsEntity>();

  public CloudAlbumsAdapter(Activity activity, List<AlbumsEntity> albumList) {
    this.activity = activity;
    log("mAlbumsList sizeof  :" + albums.size());
  }

  /**
   * Appends rather than replaces, so passing each loaded page in turn builds the full list; albums
   * that arrive twice are kept twice. A null batch throws when its size is read for the log.
   */
  public void addAlbums(List<AlbumsEntity> albumList) {
    log("refresh sizeof  :" + albumList.size());
    if (albums != null) {
      albums.addAll(albumList);
    }
  }

  @Override
  public int getCount() {
    return albums == null ? 0 : albums.size();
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
  // 只是简单的显示行的内容。
  public View getView(int position, View convertView, ViewGroup parent) {

    CloudAlbumViewHolder holder;
    // Inflate only when there is no recycled row; a reused row brings its holder in the tag, so
    // the six lookups happen once per view.
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album, null);
      holder = new CloudAlbumViewHolder();
      holder.cover = (ImageView) convertView.findViewById(R.id.img_album);
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
      holder.introView = (TextView) convertView.findViewById(R.id.tv_intro);
      holder.trackCountView = (TextView) convertView.findViewById(R.id.tv_track_count);
      holder.playCountView = (TextView) convertView.findViewById(R.id.tv_play_count);
      holder.moreIcon = (ImageView) convertView.findViewById(R.id.img_more);
      convertView.setTag(holder);
    } else {
      holder = (CloudAlbumViewHolder) convertView.getTag();
    }
    AlbumsEntity album = albums.get(position);
    // Both error and placeholder use the logo, so a missing, slow or failed cover still shows an
    // image in the row.
    Glide.with(activity).load(album.getCover_url_middle())
        .error(R.drawable.logo)
        .placeholder(R.drawable.logo).into(holder.cover);

    holder.titleView.setText(album.getTitle());
    // When an album has no intro, the author's nickname fills that line instead. An empty intro
    // string still counts as present and is shown as blank.
    if (album.getIntro() != null) {
      holder.introView.setText(album.getIntro());
    } else {
      holder.introView.setText(album.getNickname());
    }
    // The count is passed as a format argument to the string resource, so the wording and
    // placement of the number come from the resource.
    holder.trackCountView.setText(activity.getString(R.string.cloud_track_count, album.getTracks_count()));
    holder.playCountView.setText(activity.getString(R.string.cloud_play_count,album.getPlays_count()));

    return convertView;
  }

  // 获取自定义的布局文件的组件
  static class CloudAlbumViewHolder {
    ImageView cover;
    TextView titleView;
    TextView introView;
    TextView trackCountView;
    TextView playCountView;
    ImageView moreIcon;
  }

  private void log(String msg) {
    Log.e("CloudAlbumsAdapter", msg);
  }

}
