/*
 * Lists music sources built from parallel arrays, one row per package name: package names and
 * labels come from resources, and icons come from AppConstants. The first two rows show only an
 * arrow. Every later row shows an open or download action, chosen by whether its package is
 * installed. Tapping it launches the app, or, if the app is not installed, opens its download URL
 * when no app market is present and its market page otherwise.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.apps.AppUtils;
import com.quavidex.btsmartaudio.util.AppConstants;

public class MusicCloudAdapter extends BaseAdapter {

    private Fragment fragment;
    private String[] packageNames;
    private String[] labels;
    private int[] icons;

    public MusicCloudAdapter(Fragment homeFragment) {
        fragment = homeFragment;
        // The arrays are matched by index, so labels, icons and downloadurl each need at least as
        // many entries as packageName, whose length sets the row count.
        packageNames = homeFragment.getResources().getStringArray(R.array.packageName);
        labels = homeFragment.getResources().getStringArray(R.array.tv_name);
        icons = AppConstants.SOURCE_ICONS;
    }

    @Override
    public int getCount() {
        return packageNames.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicCloudViewHolder holder = null;
        // The fragment must be attached, because getActivity supplies the inflater and the Context
        // used below.
        if (convertView == null) {
            holder = new MusicCloudViewHolder();
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.item_listview_music_cloud, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_clou);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_clou_name);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_open_down);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.img_inputdetail);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_open_down);
            convertView.setTag(holder);
        } else {
            holder = (MusicCloudViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.nameView.setText(labels[position]);

        // Positions 0 and 1 hide the action area and show the arrow. Both branches set both views,
        // so a recycled row never keeps the other branch's visibility.
        if (position < 2) {
            holder.container.setVisibility(View.INVISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.INVISIBLE);
            // The install check runs at bind time and is captured by the click listener, so an
            // install or removal since the last bind is only seen after the list is bound again.
            final boolean installed = AppUtils.isPackageInstalled(fragment.getActivity(), packageNames[position]);
            if (installed) {
                holder.actionView.setText(fragment.getString(R.string.open));
            } else {
                holder.actionView.setText(fragment.getString(R.string.download));
            }
            // Each bind attaches a fresh listener, replacing the one left over from the row's
            // previous position.
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installed) {
                        AppUtils.launchApp(fragment.getActivity(), packageNames[position]);
                    } else if (!AppUtils.hasAppMarket(fragment.getActivity())) {
                        // The download URL array is read only in this branch, at the same position
                        // as the package name.
                        AppUtils.openUrl(fragment.getActivity(), fragment.getResources().getStringArray(R.array.downloadurl)[position]);
                    } else {
                        AppUtils.openInMarket(fragment.getActivity(), packageNames[position]);
                    }
                }
            });
        }

        return convertView;
    }

    class MusicCloudViewHolder {
        ImageView icon;
        TextView nameView;
        TextView actionView;
        RelativeLayout container;
        ImageView arrowView;
    }

}
