/*
 * Adapter for two kinds of rows, picked by the layout id: song rows (item_listview) and playlist
 * rows (any other layout). Each row is wrapped in a SlideView whose right holder opens a delete
 * dialog, and onSlide keeps at most one row slid open. Song rows highlight the song saved as
 * current in AppPrefs, and their add button opens a popup for adding that song to a playlist. The
 * add button sets selectedPosition first, and the popup handlers and onItemClick read it
 * afterwards. Delete dialogs update the database, the list, the count label and, when the song's
 * playlist is the one being played, the MusicController.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.AddPlaylistActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.CoverLoader;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class MusicListAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlideView.OnSlideListener {
	/**
	 * Rows shown by the adapter. It must be an ArrayList, because deleting a song from the playing
	 * playlist casts it and hands it to MusicController.
	 */
	private List<MusicInfo> list;
	/**
	 * Row that is currently slid open, tracked so that onSlide can close it when another row
	 * opens.
	 */
	private SlideView openSlide;
	/**
	 * Its getPosition() identifies the row whose delete holder was tapped, so the delete dialogs
	 * act on that row.
	 */
	private ListViewCompat listView;
	private FragmentActivity activity;
	/**
	 * Optional label for the row count; each update checks it for null.
	 */
	private TextView countLabel;
	private PopupWindow popupWindow;
	private ListView popupListView;
	private ProfileAdapter popupAdapter;
	/**
	 * Index into list of the song whose add button was last tapped; the popup handlers and
	 * onItemClick read it.
	 */
	private int selectedPosition;
	/**
	 * Playlists offered by the popup, rebuilt each time it opens; entry i appears at popup
	 * position i plus the header count.
	 */
	private ArrayList<MusicInfo> popupItems = new ArrayList<MusicInfo>();
	/**
	 * Scratch list that loadPlaylistMusic fills with one playlist's songs. getView, the popup and
	 * playlist deletion each reload it, so it holds only the latest load.
	 */
	private List<MusicInfo> items = new ArrayList<MusicInfo>();
	private LayoutInflater inflater;
	private Fragment fragment;
	private TextView numText;
	/**
	 * Chooses song mode or playlist mode in getView, MusicHolder and the delete dialog.
	 */
	private int layoutRes;

	public MusicListAdapter(Fragment fragment, int layoutId,
			List<MusicInfo> list, ListViewCompat listView, TextView countLabel,
			SlideView openSlide) {
		layoutRes = layoutId;
		inflater = fragment.getActivity().getLayoutInflater();
		this.fragment = fragment;
		this.listView = listView;
		this.countLabel = countLabel;
		this.openSlide = openSlide;
		this.list = list;
		this.activity = fragment.getActivity();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row view this adapter returns is a SlideView.
		SlideView slideView = (SlideView) convertView;
		MusicHolder holder;
		if (slideView == null) {
			View itemView = inflater.inflate(layoutRes, null);
			slideView = new SlideView(activity);

			// Song rows get a narrower sliding holder (66) than playlist rows (80).
			if (layoutRes == R.layout.item_listview)
				slideView.setHolderWidth(66);
			else
				slideView.setHolderWidth(80);
			slideView.setContentView(itemView);
			holder = new MusicHolder(slideView);
			slideView.setTag(holder);
		} else {
			holder = (MusicHolder) slideView.getTag();
		}
		MusicInfo item = list.get(position);
		// resetScroll makes a recycled row that was slid open appear closed again for its new
		// item.
		item.slideView = slideView;
		item.slideView.resetScroll();
		item.slideView.setOnSlideListener(this);
		if (layoutRes == R.layout.item_listview) {
			holder.nameView.setText(item.getName());
			holder.artistView.setText(item.getArtist());
			holder.addButton.setImageResource(R.drawable.ic_music_favor);
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped row so that later popup clicks know which song to add.
					selectedPosition = position;
					showPlaylistPopup(v);
				}
			});
			// 设置当前播放状态
			MusicInfo currentMusic = AppPrefs.getCurrentMusic();
			// Both colours are set in every branch, so a recycled view never keeps the red of a
			// row it showed before.
			if (currentMusic != null) {
				String url = currentMusic.getUrl();
				if (item.getUrl().equals(url)) {
					holder.artistView.setTextColor(ContextCompat.getColor(
							activity, R.color.red));
					holder.nameView.setTextColor(ContextCompat.getColor(
							activity, R.color.red));
				} else {
					holder.artistView.setTextColor(ContextCompat.getColor(
							activity, R.color.black_8));
					holder.nameView.setTextColor(ContextCompat.getColor(
							activity, R.color.black_4));
				}
			} else {
				holder.artistView.setTextColor(ContextCompat.getColor(activity,
						R.color.black_8));
				holder.nameView.setTextColor(ContextCompat.getColor(activity,
						R.color.black_4));
			}
		} else {
			// Playlist mode: item.getNum() is the playlist id. The row shows that playlist's song
			// count and the first song's cover, or the logo when the playlist is empty.
			MusicDatabase.loadPlaylistMusic(activity, items, item.getNum());
			holder.nameView.setText(item.getName());
			holder.artistView
					.setText(fragment.getString(R.string.shou, items.size() + ""));
			if (items.size() > 0) {
				CoverLoader.loadCover(activity, holder.likeImage, null,
						items.get(0));
			} else {
				holder.likeImage.setImageResource(R.drawable.logo);
			}
		}
		// Both holders route to onClick, which tells them apart by view id.
		holder.leftHolder.setOnClickListener(this);
		holder.rightHolder.setOnClickListener(this);
		return slideView;
	}

	/**
	 * Holds the views of one list row.
	 */
	class MusicHolder {
		public TextView nameView;
		public TextView artistView;
		public ImageView addButton;
		public ViewGroup leftHolder;
		public ViewGroup rightHolder;
		public ImageView likeImage;

		/**
		 * Both modes hide the left holder, so only the right holder can be reached by sliding.
		 * Playlist mode also sets the cover to a 56dp square and the right holder to 80dp wide.
		 */
		MusicHolder(View view) {
			if (layoutRes == R.layout.item_listview) {
				nameView = (TextView) view.findViewById(R.id.tv_name);
				artistView = (TextView) view.findViewById(R.id.tv_artist);
				addButton = (ImageView) view.findViewById(R.id.img_add_music);
				leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
				leftHolder.setVisibility(View.GONE);
				rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
			} else {
				likeImage = (ImageView) view.findViewById(R.id.img_like);
				ViewGroup.LayoutParams imgParams = likeImage.getLayoutParams();
				imgParams.width = DisplayUtils.dp2px(activity, 56);
				imgParams.height = imgParams.width;
				likeImage.setLayoutParams(imgParams);
				nameView = (TextView) view.findViewById(R.id.tv_like);
				artistView = (TextView) view.findViewById(R.id.tv_num);
				leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
				leftHolder.setVisibility(View.GONE);
				rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
				ViewGroup.LayoutParams holderParams = rightHolder
						.getLayoutParams();
				holderParams.width = DisplayUtils.dp2px(activity, 80);
				rightHolder.setLayoutParams(holderParams);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The popup's title bar and cancel bar both only dismiss it. The two row holders open
		// their delete dialogs.
		switch (v.getId()) {
		case R.id.ll_linedele:
			popupWindow.dismiss();
			break;
		case R.id.id_close:
			popupWindow.dismiss();
			break;
		case R.id.left_holder: {
			confirmDeleteItem();
		}
			break;
		case R.id.right_holder: {
			confirmDeleteFromPlaylist();
		}
			break;
		}
	}

	private void showPlaylistPopup(View anchorView) {
		// The LinkedHashMap keeps its insertion order, so the popup lists playlists in the order
		// loadPlaylists returned them.
		LinkedHashMap<String, Integer> playlistMap = MusicDatabase
				.loadPlaylists(fragment.getActivity());
		Iterator<String> playlistNames = playlistMap.keySet().iterator();
		popupItems.clear();
		while (playlistNames.hasNext()) {
			String playlistName = playlistNames.next();
			Integer playlistId = playlistMap.get(playlistName);
			MusicInfo musicInfo = new MusicInfo(playlistName, playlistId);
			popupItems.add(musicInfo);
		}

		// Loads playlist 0 so that the second header can show its song count and first cover.
		items = MusicDatabase.loadPlaylistMusic(fragment.getActivity(), items,
				0);
		final View popupView = inflater.inflate(
				R.layout.item_fragment_popu_music, null);
		final View newPlaylistHeader = inflater.inflate(
				R.layout.item_listview_profile, null);
		final View defaultPlaylistHeader = inflater.inflate(
				R.layout.item_listview_profile, null);
		popupListView = (ListView) popupView.findViewById(R.id.lv_addplay);
		ImageView defaultPlaylistCover = (ImageView) defaultPlaylistHeader
				.findViewById(R.id.img_like);
		defaultPlaylistCover.setImageResource(R.drawable.ic_like_add_img);
		if (items.size() > 0) {
			CoverLoader.loadCover(activity, defaultPlaylistCover, items.get(0));
		} else {
			defaultPlaylistCover.setImageResource(R.drawable.ic_like_add_img);
		}

		ImageView newPlaylistIcon = (ImageView) newPlaylistHeader.findViewById(R.id.img_like);
		newPlaylistIcon.setImageResource(R.drawable.ic_add_plays);
		// The headers are added before setAdapter and are not selectable, so their clicks reach
		// only their own listeners. The two headers shift onItemClick positions by 2.
		popupListView.addHeaderView(newPlaylistHeader, null, false);
		popupListView.addHeaderView(defaultPlaylistHeader, null, false);

		popupAdapter = new ProfileAdapter(fragment.getActivity());

		popupListView.setAdapter(popupAdapter);
		popupAdapter.notifyDataSetChanged();
		numText = (TextView) defaultPlaylistHeader.findViewById(R.id.tv_num);
		numText.setText(fragment.getString(R.string.shou,
				items.size() + ""));
		LinearLayout titleBar = (LinearLayout) popupView
				.findViewById(R.id.ll_linedele);
		titleBar.setVisibility(View.VISIBLE);
		LinearLayout cancelBar = (LinearLayout) popupView
				.findViewById(R.id.id_close);
		cancelBar.setOnClickListener(this);
		titleBar.setOnClickListener(this);
		TextView newPlaylistCount = (TextView) newPlaylistHeader.findViewById(R.id.tv_num);
		newPlaylistCount.setVisibility(View.INVISIBLE);
		TextView newPlaylistName = (TextView) newPlaylistHeader.findViewById(R.id.tv_like);
		newPlaylistName.setText(fragment.getString(R.string.new_playlist));

		// The popup is focusable and outside-touchable and has a background drawable, so a touch
		// outside it closes it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popupWindow.showAsDropDown(anchorView);

		// Adds the selected song through addMusicIfMissing, reloads playlist 0 to refresh its
		// count, then closes the popup.
		defaultPlaylistHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicDatabase.addMusicIfMissing(fragment.getActivity(),
						list.get(selectedPosition));
				items = MusicDatabase.loadPlaylistMusic(fragment.getActivity(),
						items, 0);
				numText.setText(fragment.getString(R.string.shou,
						items.size() + ""));
				popupWindow.dismiss();
			}
		});

		// Opens AddPlaylistActivity for creating a playlist and closes the popup.
		newPlaylistHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(),
						AddPlaylistActivity.class);
				fragment.getActivity().startActivity(intent);
				popupWindow.dismiss();
			}
		});
		popupListView.setOnItemClickListener(this);

	}

	/**
	 * The row is taken from ListViewCompat's position minus the list headers. Song rows are
	 * removed from their playlist in the database and from the list. Playlist rows load that
	 * playlist's songs into items, delete each from it, then delete the playlist itself.
	 */
	private void confirmDeleteFromPlaylist() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity());
		builder.setTitle(fragment.getString(R.string.dialog_ts))
				.setIcon(R.drawable.logo)
				.setMessage(fragment.getString(R.string.dialog_sure))
				.setNegativeButton(fragment.getString(R.string.dialog_cancle),
						null);
		builder.setPositiveButton(fragment.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int position = listView.getPosition() - listView.getHeaderViewsCount();
				if (layoutRes == R.layout.item_listview) {
					MusicDatabase.removeMusic(
							fragment.getActivity(),
							list.get(position).getUrl(),
							list.get(position).getPlaylist());
					// Both flags are read before list.remove, because afterwards position refers
					// to a different song.
					boolean samePlaylist = false;
					boolean isCurrentSong = false;
					if (MusicController.getInstance().getCurrentMusic() != null) {
						samePlaylist = MusicController.getInstance().getCurrentMusic().getPlaylist() == list
								.get(position).getPlaylist();
						isCurrentSong = TextUtils.equals(MusicController.getInstance().getCurrentMusic().getUrl(), list
								.get(position).getUrl());
					}
					list.remove(position);
					if (countLabel != null) {
						countLabel.setText(fragment.getString(
								R.string.numble_music_fragment,
								list.size() + ""));
					}
					if (samePlaylist) {
						// The playing list is replaced with this already shortened list, so that
						// the controller's indexes match the rows shown.
						MusicController.getInstance().setMusicList(
								(ArrayList<MusicInfo>) list);
						// If the deleted song was current: while playing with songs left, playback
						// moves on through next(). Otherwise the index is set to the list
						// size, or -1 when empty, and the player is released. A row deleted above
						// the current song moves its index up one, so it stays current.
						if (isCurrentSong) {
							if (MusicController.getInstance().isPlaying()
									&& MusicController.getInstance()
											.getMusicList().size() > 0) {
								MusicController.getInstance().next();
							} else {
								if (MusicController.getInstance()
										.getMusicList().size() > 0) {
									MusicController.getInstance().setIndex(
											MusicController.getInstance()
													.getMusicList().size());
								} else {
									MusicController.getInstance().setIndex(-1);
								}
								MusicController.getInstance().release();
								MusicController.getInstance().setMusic(null);
							}
						} else if (position < MusicController.getInstance().getCurrentIndex()) {
							MusicController.getInstance().setIndex(
									MusicController.getInstance().getCurrentIndex() - 1);
						}
					}
				} else {
					MusicDatabase.loadPlaylistMusic(activity, items, list.get(position).getNum());
					for (int i = 0; i < items.size(); i++){
						MusicDatabase.removeMusic(activity, items.get(i).getUrl(), list.get(position).getNum());
					}
					MusicDatabase.removePlaylist(activity, (int) list.get(position).getNum());
					list.remove(position);
					if (countLabel != null) {
						countLabel.setText(fragment.getString(R.string.numble_music_fragment, list.size() + ""));
					}
				}
				// Redraws after either branch, so the removed row disappears.
				notifyDataSetChanged();
			}
		});
		builder.show();
	}

	/**
	 * Removes the row at listView.getPosition() from list only and changes nothing in the
	 * database. The left holder that calls it is hidden in both modes.
	 */
	private void confirmDeleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				fragment.getActivity());
		builder.setTitle(fragment.getString(R.string.dialog_ts))
				.setIcon(R.drawable.logo)
				.setMessage(fragment.getString(R.string.dialog_sure))
				.setNegativeButton(fragment.getString(R.string.dialog_cancle),
						null);
		builder.setPositiveButton(fragment.getString(R.string.dialog_delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.remove(listView.getPosition());
						notifyDataSetChanged();
					}
				});
		builder.show();
	}

	/**
	 * ListView Item option listening
	 */
	@Override
	public void onSlide(View view, int status) {
		// A status of 2 marks this row as the open one; other statuses only close the previously
		// open row, if it is a different row.
		if (openSlide != null && openSlide != view)
			openSlide.close();
		if (status == 2)
			openSlide = (SlideView) view;
	}

	/**
	 * Adds the selected song to the playlist picked in the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header rows count as list positions, so they are subtracted. With two headers, pos 2
		// maps to popupItems[0]. The song's own playlist field holds the chosen playlist only
		// while it is saved, then gets its own back.
		int position = pos;
		position -= popupListView.getHeaderViewsCount();
		MusicInfo curInfo = list.get(selectedPosition);
		long ownPlaylist = curInfo.getPlaylist();
		curInfo.setPlaylist(popupItems.get(position).getNum());
		MusicDatabase.insertPlaylistMusic(fragment.getActivity(), curInfo);
		curInfo.setPlaylist(ownPlaylist);
		// Closes the popup after the insert; the popup is rebuilt from scratch on the next add
		// tap.
		popupWindow.dismiss();
	}

}
