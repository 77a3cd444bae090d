/*
 * Backs the FM station list with a list of frequency strings, and rebuilds that list on every
 * getCount call. In search mode it fills a fixed scan range; otherwise it copies the fragment's
 * favorites. getView colors the selected row red and picks the favor icon from the fragment's
 * favorite check. Each icon's click listener toggles that favorite through the fragment, then
 * refreshes the list and the fragment's icon. The fragment holds the favorites and the mode, and
 * this adapter only mirrors them.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.fragment.FmFragment;
import com.quavidex.btsmartaudio.util.ConvertUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FmChannelAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private FmFragment fragment;
    private ArrayList<String> frequencies = new ArrayList<>();
    /**
     * Row index drawn in red. -1 matches no row, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Holder of the row most recently bound in getView. The click listeners read this field when
     * they swap the favor icon.
     */
    private FmChannelViewHolder holder;

    public FmChannelAdapter(FmFragment fragment, ArrayList<String> frequencies) {
        this.fragment = fragment;
        // Keeps the caller's list object, so the clearing and refilling below also change the
        // caller's list.
        this.frequencies = frequencies;
        activity = fragment.getActivity();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is rebuilt here rather than on a mode change, so every count check reflects the
        // fragment's current mode and favorites.
        if (fragment.isSearchMode()) {
            frequencies.clear();
            // Adds "88.0" through "107.0" (88.0 + 0 up to 88.0 + 19), then "108.0", giving 21 rows
            // in whole steps.
            for (int i = 0; i < 20; i++) {
                frequencies.add("" + (88.0 + i));
            }
            frequencies.add("108.0");
        } else {
            reloadFrequencies();
        }
        return frequencies.size();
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
        if (convertView == null) {
            holder = new FmChannelViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_fm, null);
            holder.favorIcon = convertView.findViewById(R.id.img_favor);
            holder.channelText = convertView.findViewById(R.id.tv_channel);
            holder.hzText = convertView.findViewById(R.id.tv_hz);
            convertView.setTag(holder);
        } else {
            holder = (FmChannelViewHolder) convertView.getTag();
        }
        String frequency = frequencies.get(position);
        holder.channelText.setText(frequency);
        // A new listener is bound on each call, so a recycled row acts on the position it now
        // shows, not the one it showed before.
        holder.favorIcon.setOnClickListener(createFavorClickListener(position));

        if (selectedPosition == position) {
            holder.channelText.setTextColor(ContextCompat.getColor(activity, R.color.red));
            holder.hzText.setTextColor(ContextCompat.getColor(activity, R.color.red));
        } else {
            holder.channelText.setTextColor(ContextCompat.getColor(activity, R.color.black_4));
            holder.hzText.setTextColor(ContextCompat.getColor(activity, R.color.black_4));
        }

        if (fragment.isFavorite(frequency)) {
            holder.favorIcon.setImageResource(R.drawable.ic_fm_favor_on);
        } else {
            holder.favorIcon.setImageResource(R.drawable.ic_fm_favor_off);
        }

        return convertView;
    }

    private View.OnClickListener createFavorClickListener(final int pos) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String frequency = frequencies.get(pos);
                // Blank frequencies are not toggled, but the list is still redrawn below.
                if (!ConvertUtils.isBlank(frequency)) {
                    if (fragment.isFavorite(frequency)) {
                        fragment.removeFavorite(frequency);
                        holder.favorIcon.setImageResource(R.drawable.ic_fm_favor_off);
                        // Outside search mode the list holds only favorites, so removing one must
                        // drop its row. reloadFrequencies does that before the redraw.
                        if (!fragment.isSearchMode()) {
                            reloadFrequencies();
                            notifyDataSetChanged();
                            fragment.updateFavoriteIcon();
                        }
                    } else {
                        fragment.addFavorite(frequency);
                        holder.favorIcon.setImageResource(R.drawable.ic_fm_favor_on);
                    }
                }
                notifyDataSetChanged();
                fragment.updateFavoriteIcon();
            }
        };
    }

    /**
     * Refills the same list object in place, so the count that getCount returns matches the
     * fragment's current favorites.
     */
    private void reloadFrequencies() {
        frequencies.clear();
        frequencies.addAll(fragment.getFavorites());
    }

    class FmChannelViewHolder {
        ImageView favorIcon;
        TextView channelText;
        TextView hzText;
    }
}
