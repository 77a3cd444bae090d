/*
 * Lists local music and, when a row is tapped, opens that track for editing in SelectAudioActivity
 * through an explicit ACTION_EDIT intent on its url. MusicDatabase.loadLocalMusic fills audioList,
 * which the adapter shows. The tapped index is kept in selectedPosition so openEditor, which
 * onActivityResult can also rerun, targets the same entry. When the editor, started as request 5,
 * returns anything but RESULT_OK, this picker closes as well.
 */
package com.quavidex.btsmartaudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.SelectMusicAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.tv_base_title)
    TextView tvTitle;                   // 标题栏标题
    @Bind(R.id.img_base_left)
    ImageView imgLeft;

    @Bind(R.id.listView_Redio)
    ListView listViewRedio;                 //listView

    private List<MusicInfo> audioList = new ArrayList<>();
    private SelectMusicAdapter adapter;
    private int selectedPosition;

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_music;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initMusicList();
    }

    private void initMusicList() {
        // Loading runs first, so the adapter is created over an already filled list.
        MusicDatabase.loadLocalMusic(this, audioList);
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);

        /** listview 相应的事件 */
        adapter = new SelectMusicAdapter(this, audioList);
        listViewRedio.setAdapter(adapter);
        listViewRedio.setOnItemClickListener(this);
        tvTitle.setText(R.string.select_audio);
    }

    @OnClick(R.id.lay_base_left)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        openEditor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 with result 1 reopens the editor on the last tapped position. This class
        // starts only request 5 itself.
        if (requestCode == 2 && resultCode == 1) {
            openEditor();
        }

        // Backing out of the editor, which yields RESULT_CANCELED, or any other non-OK result
        // closes the picker too. RESULT_OK keeps it open.
        if (requestCode == 5 && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    // open the selected audio in SelectAudioActivity for editing
    private void openEditor() {
        // selectedPosition starts at 0, so a call before any tap edits the first track. An empty
        // list throws here, before the try block.
        String url = audioList.get(selectedPosition).getUrl();
        try {
            Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse(url));
            i.putExtra("was_get_content_intent", true);
            i.setClassName(AppConstants.packageName, "com.quavidex.btsmartaudio.activity.SelectAudioActivity");
            startActivityForResult(i, 5);
        } catch (Exception e) {
            // A failure to start the editor is only logged, and the picker stays open.
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }
}
