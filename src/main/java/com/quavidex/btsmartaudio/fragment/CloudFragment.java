/*
 * Home page listing music sources, with MusicCloudAdapter supplying the rows and the packageName
 * string array mapping each row to an app. Row 0 opens TulingActivity and row 1 XmlyMainActivity.
 * Any other row launches the app named at the same index of the array if it is installed, or else
 * shows the uninstall toast. The adapter is refreshed after those taps and whenever the page
 * becomes visible.
 */
package com.quavidex.btsmartaudio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.TulingActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;
import com.quavidex.btsmartaudio.adapter.MusicCloudAdapter;
import com.quavidex.btsmartaudio.apps.AppUtils;

/**
 * Description:CloudFragment
 */
public class CloudFragment extends BaseHomeFragment {

    @Bind(R.id.lv_other_app)
    ListView mOtherAppListView;

    private MusicCloudAdapter appAdapter;

    private String[] packageNames;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloud;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Indexed by row position, so the array needs an entry for every row shown; entries 0 and
        // 1 are never read.
        packageNames = getResources().getStringArray(R.array.packageName);
        appAdapter = new MusicCloudAdapter(this);
        mOtherAppListView.setAdapter(appAdapter);
        mOtherAppListView.setOnItemClickListener(itemClickListener);


    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == 0){
                startActivity(new Intent(getActivity(),TulingActivity.class));
            }else if (position == 1){
                startActivity(new Intent(getActivity(), XmlyMainActivity.class));
            }else{
                if (AppUtils.isPackageInstalled(getActivity(), packageNames[position])) {
                    AppUtils.launchApp(getActivity(), packageNames[position]);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.uninstall), Toast.LENGTH_SHORT).show();
                }
                // Refreshed after each launch attempt.
                appAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The null check skips visibility calls that arrive before initViews has created the
        // adapter.
        if (visible && appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }
}
