/*
 * Grid adapter for text tags in which exactly one cell, at selectedPosition, is drawn selected.
 * The constructor copies the given tags, so later changes to the caller's list do not show here.
 * selectedPosition starts at 0, so the first tag is selected until setSelectedPosition is called.
 * The setter does not redraw, so the caller must refresh the grid. Views are recycled through
 * TagHolder.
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TagGridAdapter extends BaseAdapter {

	private List<String> tags = new ArrayList<String>();
	LayoutInflater inflater = null;
    private int selectedPosition = 0;
	private Context context;

	public TagGridAdapter(Context context, ArrayList<String> tags) {
		this.context = context;
		this.tags.clear();
		this.tags.addAll(tags);
		logDebug("tag sizeof  :" + this.tags.size());
	}

	public void setSelectedPosition(int selectedPosition) {
		// Takes effect only on the next getView pass, because no notifyDataSetChanged follows.
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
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
		logDebug("getView  position:" + position + "   mSelectedPosition:" + selectedPosition);
		TagHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gview_tag, null);
			holder = new TagHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (TagHolder) convertView.getTag();
		}
		String title = tags.get(position);
		holder.titleView.setText(title);
		// Both states are set, so a recycled cell does not stay selected.
		if (selectedPosition == position) {
			holder.titleView.setSelected(true);
		} else {
			holder.titleView.setSelected(false);
		}
		return convertView;
	}
	
	private void logDebug(String msg) {
		Log.e("TagGridViewAdapter", msg);
	}
	
	static class TagHolder {
		TextView titleView;
	}

}
