/*
 * Lists music files by name inside sliding rows. The row at selectedPosition is drawn red, and two
 * labels appear when the file path equals the open or close choice stored in AppPrefs. Sliding a
 * row reveals its right holder, and confirming the dialog that holder opens deletes the file from
 * storage. It then clears any AppPrefs choice that pointed at the file, removes the item, pushes
 * the new list to PlayerManager and AppPrefs, and asks the fragment to refresh the device status.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.fragment.RedioMusicSystemFragment;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.AppPrefs;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class SystemMusicAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener {
	private RedioMusicSystemFragment fragment;
	private ArrayList<MusicInfo> items;
	private SlideView openSlide;
	private ListViewCompat listView;
	private FragmentActivity activity;

	/**
	 * -1 highlights no row. The setter redraws at once, so the highlight follows each call.
	 */
	private int selectedPosition = -1;// 选中的位置

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public SystemMusicAdapter(RedioMusicSystemFragment fragment, ListViewCompat listView, ArrayList<MusicInfo> items, SlideView openSlide) {
		this.fragment = fragment;
		this.listView = listView;
		this.activity = fragment.getActivity();
		this.items = items;
		this.openSlide = openSlide;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row view returned here is a SlideView.
		SlideView slideView = (SlideView) convertView;
		SystemMusicHolder holder;
		if (slideView == null) {
			View itemView = activity.getLayoutInflater().inflate(R.layout.item_listview_system_music, null);
			slideView = new SlideView(activity);
			slideView.setContentView(itemView);
			holder = new SystemMusicHolder(slideView);
			slideView.setTag(holder);
		} else {
			holder = (SystemMusicHolder) slideView.getTag();
		}
		MusicInfo item = items.get(position);
		item.slideView = slideView;
		// resetScroll shows a recycled row closed even if it was slid open for another item.
		item.slideView.resetScroll();
		item.slideView.setOnSlideListener(this);

		holder.nameView.setText(item.getName());
		// Both colours are set, so a recycled view does not keep the red highlight of a row it
		// showed before.
		if (selectedPosition == position) {
			holder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.red));
		} else {
			holder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.black_4));
		}
		// The label shows only for the item whose path is stored as the open choice; the next line
		// does the same for the close choice.
		holder.statusView.setVisibility(item.getUrl().equals(AppPrefs.getWhichTypeOpen()) ? View.VISIBLE : View.GONE);
		holder.openCloseView.setVisibility(item.getUrl().equals(AppPrefs.getWhichTypeClose()) ? View.VISIBLE : View.GONE);
		holder.rightHolder.setOnClickListener(this);
		return slideView;
	}

	/**
	 * Holds the views of one list row.
	 */
	class SystemMusicHolder {
		public TextView nameView;
		public TextView statusView;
		public TextView openCloseView;
		public ViewGroup leftHolder;
		public ViewGroup rightHolder;
		private TextView deviceView;

		SystemMusicHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_open_device_music);
			statusView = (TextView) view.findViewById(R.id.tv_open_device);
			openCloseView = (TextView) view.findViewById(R.id.tv_openclose_device);
			// deviceView looks up the same id as statusView, so getView overrides this VISIBLE on
			// every bind.
			deviceView = (TextView) view.findViewById(R.id.tv_open_device);
			deviceView.setVisibility(View.VISIBLE);
			leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
			leftHolder.setVisibility(View.GONE);
			rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_holder:
			confirmDeleteItem();
		default:
			break;
		}
	}

	private void confirmDeleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(fragment.getString(R.string.dialog_ts)).setIcon(R.drawable.logo).setMessage(fragment.getString(R.string.dialog_sure)).setNegativeButton(fragment.getString(R.string.dialog_cancle), null);
		builder.setPositiveButton(fragment.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ListViewCompat counts header rows, so they are subtracted to index items.
				int position = listView.getPosition() - listView.getHeaderViewsCount();
				MusicInfo item = items.get(position);

				// A stored choice that names the deleted path is cleared, so neither label can
				// point at a removed file.
				if (item.getUrl().equals(AppPrefs.getWhichTypeOpen())) {
					AppPrefs.setWhichTypeOpen("");
				}
				if (item.getUrl().equals(AppPrefs.getWhichTypeClose())) {
					AppPrefs.setWhichTypeClose("");
				}
				// 删除
				File file = new File(item.getUrl());
				if (file.exists()) {
					file.delete();
				}
				// PlayerManager and the saved list both get the shortened list before the fragment
				// refreshes and the rows redraw.
				items.remove(item);
				PlayerManager.getInstance().setPlaylist(items);
				AppPrefs.saveMusicList(activity, items);
				fragment.updateDeviceStatus();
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
		// A status of 2 marks this row as the open one; other statuses only close a different row
		// that was open.
		if (openSlide != null && openSlide != view)
			openSlide.close();
		if (status == 2)
			openSlide = (SlideView) view;
	}

}
