/*
 * Grid adapter that splits a track count into tabs of 20 tracks and labels each tab with its first
 * and last track numbers. The tab at selectedPosition is drawn selected; it starts at 0, and the
 * setter does not redraw.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;

@SuppressLint("ResourceAsColor")
public class TrackTagAdapter extends BaseAdapter {

	private int trackCount = 0;
	private int selectedPosition = 0;
	LayoutInflater inflater = null;
	
	private Context context;

	public TrackTagAdapter(Context context, int trackCount) {
		this.context = context;
		this.trackCount = trackCount;
		logDebug("mTrackNum sizeof  :" + trackCount);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// One tab per started 20 tracks: 45 tracks give 3 tabs, 40 give 2.
		return (trackCount + 19) / 20;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		logDebug("getView  position:" + position + "  mDefault:" + selectedPosition);
		TrackTagHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gview_num_tag, null);
			holder = new TrackTagHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (TrackTagHolder) convertView.getTag();
		}
		// Labels start at 1. With 45 tracks, position 2 gives start 41 and an end of min(60, 45),
		// which is 45, so the label reads "41-45".
		String trackRange = "" + (position * 20 + 1);
		trackRange += "-" + ((position + 1) * 20 > trackCount ? trackCount : (position + 1) * 20);
		holder.titleView.setText(trackRange);
		// Both states are set, so a recycled cell does not stay selected.
		if (selectedPosition == position) {
			holder.titleView.setSelected(true);
		} else {
			holder.titleView.setSelected(false);
		}
		return convertView;
	}

	private void logDebug(String msg) {
		Log.e("TrackSelectTagAdapter", msg);
	}
	
	static class TrackTagHolder {
		TextView titleView;
	}
}
