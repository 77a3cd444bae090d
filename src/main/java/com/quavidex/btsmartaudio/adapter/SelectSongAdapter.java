/*
 * Renders a checkable song list whose songs and selection are supplied by SelectSongModeActivity.
 * The adapter holds the activity's song list, its map of selected songs keyed by position, and its
 * select-all box. Ticking a row adds the song to the map or removes it. It then sets the
 * select-all box to whether every song is selected, with the box's listener detached meanwhile,
 * and asks the activity to update its selection state.
 */
package com.quavidex.btsmartaudio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.SelectSongModeActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectSongAdapter extends BaseAdapter {
    private CheckBox selectAllBox;
    private LinkedHashMap<Integer, MusicInfo> checkedItems;
    private SelectSongModeActivity activity;
    private List<MusicInfo> items = new ArrayList<MusicInfo>();

    public SelectSongAdapter(SelectSongModeActivity activity) {
        this.activity = activity;
        selectAllBox = activity.getCheckAllBox();
        checkedItems = activity.getSelectedSongs();
        items = activity.getSongs();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectSongViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new SelectSongViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_listview_check, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.singleChoice);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.singerText = (TextView) convertView.findViewById(R.id.tv_singer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectSongViewHolder) convertView.getTag();
        }
        // The new listener must be attached before setChecked. Otherwise, restoring a recycled
        // row's state would run the previous listener and add or remove that row's old position.
        // Because setChecked only notifies on a real change, and the new state already matches the
        // map, the put or remove it triggers leaves the map as it was.
        viewHolder.checkBox.setOnCheckedChangeListener(createCheckListener(position));
        // Map keys are positions, so a non-null entry means this row is selected.
        if (null != checkedItems.get(position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        MusicInfo info = items.get(position);
        viewHolder.nameText.setText(info.getName());
        viewHolder.singerText.setText(info.getArtist());
        return convertView;
    }

    private CompoundButton.OnCheckedChangeListener createCheckListener(final int pos) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedItems.put(pos, items.get(pos));
                } else {
                    checkedItems.remove(pos);
                }
                // The select-all listener is detached so that changing the box here is not
                // reported to it, and it is reattached after the activity has been updated.
                selectAllBox.setOnCheckedChangeListener(null);
                // Example: with 3 songs and 3 entries the box is checked; unticking one leaves 2
                // of 3 and clears it. Only the sizes are compared, so the map must hold only
                // positions from this list.
                if (items.size() == checkedItems.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
                activity.updateSelectionState();
                selectAllBox.setOnCheckedChangeListener(activity.getCheckAllListener());
            }
        };
    }

    class SelectSongViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView singerText;
    }
}
