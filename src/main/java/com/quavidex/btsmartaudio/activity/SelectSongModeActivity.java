/*
 * Manages songs in one of two ways, chosen by the TYPE extra. In mode 0 the checked local songs
 * are saved into a playlist. In other modes a song group's members are listed and can be removed.
 * The delete row only stages urls in deletedUrls and drops those songs from the shown list; the
 * database write waits for the done view. Done runs an AsyncTask that saves or deletes, then posts
 * 10001, which dismisses progress, returns RESULT_OK and finishes. Selection is kept in
 * selectedSongs and exposed, with the song list and select-all checkbox, through public getters.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.SelectSongAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.fragment.MusicFragment;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.LogUtils;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SelectSongModeActivity extends BaseActivity {
    @Bind(R.id.include1)
    View include;
    @Bind(R.id.ll_title_choise)
    LinearLayout linTitleChoise;        // 选择歌曲的
    @Bind(R.id.ll_linedele)
    LinearLayout linLineDelete;         // 我的音乐上的删除的布局
    @Bind(R.id.tv_over)
    TextView tvOver;

    @Bind(R.id.listView1)
    ListView lv;
    @Bind(R.id.Choiceall)
    CheckBox mCheckBox;
    @Bind(R.id.btu_ok)
    Button btuOk;
    @Bind(R.id.tv_base_title)
    TextView tvBaseTitle;
    @Bind(R.id.img_base_left)
    ImageView imgBaseLeft;

    /**
     * Read from the TYPE extra, default 1. Mode 2 loads local music like 0, but done saves only in
     * mode 0; every other mode deletes.
     */
    private int mode; // 0为导入歌曲，1为查看歌曲
    /**
     * Read from the playlist extra, default -1. It is used only as the save target in mode 0.
     */
    private long playlistId; // 播放列表id
    /**
     * Read from the num extra, default 0. It is the load source and delete target outside mode 0.
     */
    private long groupId; // 歌单id
    private CompoundButton.OnCheckedChangeListener checkAllListener;
    private SelectSongAdapter songAdapter;
    @SuppressLint("UseSparseArrays")
    private LinkedHashMap<Integer, MusicInfo> selectedSongs = new LinkedHashMap<>(); // 选择的歌曲
    private List<MusicInfo> songs = new ArrayList<>(); // 所有歌曲
    /**
     * Filled by the delete row and written by the done task. It is cleared after the reload in
     * 10005.
     */
    private List<String> deletedUrls = new ArrayList<>(); // 删除的歌曲
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap only flips that row's singleChoice checkbox. selectedSongs is not touched
            // here.
            CheckBox singleChoice = (CheckBox) view.findViewById(R.id.singleChoice);
            singleChoice.setChecked(!singleChoice.isChecked());
        }
    };

    /**
     * Created along with the activity, so it is bound to the main thread's looper. The background
     * task posts 10001 and 10005 here so that view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Calling super first keeps handleMessage and posted Runnables working before the what
            // codes are checked.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    AppConstants.dismissProgress();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                // 10005 reloads the playlist and resets the selection UI after deleted urls were
                // written to the database. The list backs the adapter, so it is reloaded here, on
                // the main thread.
                case 10005:
                    /** 歌单集合 -- 从歌单中查询 */
                    MusicDatabase.loadPlaylistMusic(SelectSongModeActivity.this, songs, groupId);
                    deletedUrls.clear();
                    btuOk.setEnabled(false);
                    btuOk.setAlpha(0.5f);
                    mCheckBox.setText(getString(R.string.check_all));
                    // If the box was checked, unchecking it fires checkAllListener, which also
                    // clears selectedSongs.
                    mCheckBox.setChecked(false);
                    songAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupIntentData();
    }

    @Override
    public void onResume() {
        // Runs on every resume. Songs are reloaded before updateSelectionState, which compares
        // selection size with songs.size().
        loadSongs();
        // A new listener is built and set on every resume, replacing the previous one on the
        // checkbox.
        initCheckAllListener();
        updateSelectionState();
        super.onResume();
    }

    private void loadSongs() { // 根据页面状态进行查询
        // Modes 0 and 2 read the local library, and mode 1 reads the group's songs by groupId. Any
        // other mode leaves songs unchanged.
        if (mode == 0) // 导入歌曲界面(本地音乐界面),查询本地曲库
            MusicDatabase.loadLocalMusic(this, songs);
        else if (1 == this.mode)
            // 查询播放列表所有歌曲
            MusicDatabase.loadPlaylistMusic(this, songs, groupId);
        else if (2 == mode)
            MusicDatabase.loadLocalMusic(this, songs);
    }

    private void setupIntentData() { // 获取页面跳转传值
        Intent intent = getIntent();
        this.groupId = intent.getLongExtra("num", 0L);
        LogUtils.logMessage("" + groupId);
        this.playlistId = intent.getLongExtra("playlist", -1L);
        this.mode = intent.getIntExtra("TYPE", 1);
        // mode is assigned just above because updateTitleBar reads it.
        updateTitleBar(intent.getBooleanExtra("isMusic", false), include); // 初始化界面
        this.songAdapter = new SelectSongAdapter(this);
        lv.setAdapter(songAdapter);
        lv.setOnItemClickListener(itemClickListener);
    }

    /**
     * isMusic takes precedence over mode. With it, the delete row and done text show. Otherwise
     * mode 0 shows the import label. Any other mode hides include and shows the choice header, and
     * done becomes INVISIBLE, so it still takes up space.
     */
    private void updateTitleBar(boolean isMusic, View include) {
        if (isMusic) { // 音乐界面
            tvBaseTitle.setText(R.string.menu_music_fragment);
            imgBaseLeft.setImageResource(R.drawable.ic_likemusic_back);
            include.setVisibility(View.VISIBLE);
            linLineDelete.setVisibility(View.VISIBLE);
            linTitleChoise.setVisibility(View.GONE);
            tvOver.setVisibility(View.VISIBLE);
        } else if (mode == 0) { // 导入歌曲界面
            tvBaseTitle.setText(R.string.input_location_music);
            imgBaseLeft.setImageResource(R.drawable.ic_likemusic_back);
            include.setVisibility(View.VISIBLE);
            linLineDelete.setVisibility(View.GONE);
            linTitleChoise.setVisibility(View.GONE);
            tvOver.setText(R.string.input);
            tvOver.setVisibility(View.VISIBLE);
        } else { // 歌单界面
            linTitleChoise.setVisibility(View.VISIBLE);
            linLineDelete.setVisibility(View.GONE);
            include.setVisibility(View.GONE);
            tvOver.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 以播放列表id跳转至歌曲管理界面
     */
    public static void startForPlaylist(Activity activity, MusicFragment fragment, long playlistId, int requestCode) {
        Intent intent = new Intent(activity, SelectSongModeActivity.class);
        intent.putExtra("playlist", playlistId);
        // TYPE 0 selects import mode, and groupId stays at 0. The result goes to the fragment; the
        // activity argument only supplies the intent's context.
        intent.putExtra("TYPE", 0);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 以歌单id跳转至歌曲管理界面
     */
    public static void startForMusicList(Activity activity, MusicFragment fragment, long groupId, int requestCode, boolean isMusic) {
        Intent intent = new Intent(activity, SelectSongModeActivity.class);
        intent.putExtra("num", groupId);
        intent.putExtra("isMusic", isMusic);
        // TYPE 1 with a group id. isMusic switches the screen to the title bar with the delete
        // row.
        intent.putExtra("TYPE", 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Recomputes the button states from the selection size; done is re-enabled at the start of
     * each call. Example: with 5 songs, all 5 selected and select-all checked, the box reads
     * check_no and OK is on. With 0 selected and no staged deletes, OK and done are both disabled
     * at alpha 0.5. With 2 of 5 selected, OK is on and the box reads check_all.
     */
    public void updateSelectionState() {
        btuOk.setTextColor(Color.WHITE);

        tvOver.setTextColor(ContextCompat.getColor(this, R.color.red));
        tvOver.setEnabled(true);
        tvOver.setAlpha(1.0f);
        if (selectedSongs.size() == songs.size() && mCheckBox.isChecked()) {
            mCheckBox.setText(getString(R.string.check_no));
            btuOk.setEnabled(true);
            btuOk.setAlpha(1.0f);
        } else if (selectedSongs.size() == 0) {
            btuOk.setEnabled(false);
            btuOk.setAlpha(0.5f);
            if (deletedUrls.size() == 0) {
                tvOver.setEnabled(false);
                tvOver.setAlpha(0.5f);
            }
            mCheckBox.setText(getString(R.string.check_all));
        } else {
            mCheckBox.setText(getString(R.string.check_all));
            btuOk.setEnabled(true);
            btuOk.setAlpha(1.0f);
        }
    }

    /**
     * 删除选中的music
     */
    private void deleteSelectedSongs() {
        /** 从歌单中删除的音乐 */
        MusicDatabase.removeMusicUrls(this, deletedUrls, groupId);
        /** 更新适配器 */
        handler.removeMessages(10005);
        // Any queued reset is dropped first, so one reset runs. It touches views and the shown
        // list, so it must go through the handler because this runs in the background task.
        handler.sendEmptyMessage(10005);
    }

    /**
     * 删除歌单集合中的music
     */
    private void removeSelectedFromList() {
        /** 删除选中的集合的音乐 */
        Set<Integer> keySet = selectedSongs.keySet();
        // Each selected song's url is staged, then the song is removed from songs by equality. The
        // keys are read only from the map, so removals do not shift them.
        for (Integer position : keySet) {
            deletedUrls.add(selectedSongs.get(position).getUrl());
            if (songs.contains(selectedSongs.get(position)))
                songs.remove(selectedSongs.get(position));
        }
        /** 清空集合中的数据 */
        selectedSongs.clear();
        /** 更新适配器 */
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Checking maps every current position 0 to size-1 to its song, and unchecking empties the
     * map. Both paths then refresh the buttons and the list.
     */
    private void initCheckAllListener() {
        checkAllListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) { // 选中
                    for (int i = 0; i < songs.size(); i++)
                        selectedSongs.put(i, songs.get(i));
                } else {  // 反选
                    selectedSongs.clear();
                }
                updateSelectionState();
                songAdapter.notifyDataSetChanged();
            }
        };
        mCheckBox.setOnCheckedChangeListener(checkAllListener);
    }

    @OnClick({R.id.tv_over, R.id.ll_linedele, R.id.img_base_left})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_over:
                // The progress indicator is dismissed only by message 10001.
                AppConstants.showProgress(this);
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // In mode 0 the checked songs are saved to playlistId. Otherwise the
                        // staged urls are removed from groupId, and deleteSelectedSongs queues
                        // 10005 before 10001 is queued below, so the reload runs before the
                        // finish.
                        if (mode == 0) {
                            MusicDatabase.savePlaylistMusic(SelectSongModeActivity.this, selectedSongs, playlistId);
                        } else {
                            deleteSelectedSongs();
                        }
                        // Dropping any earlier 10001 leaves a single pending finish, even if a
                        // second task has been started.
                        handler.removeMessages(10001);
                        handler.sendEmptyMessage(10001);
                        return null;
                    }
                }.execute("over");
                break;
            case R.id.ll_linedele:
                // This only stages the deletions; nothing is written to the database until done is
                // tapped.
                removeSelectedFromList();
                break;
            case R.id.img_base_left:
                finish();
                break;
        }
    }

    /**
     * These getters return the live checkbox, map, list and listener, not copies, so changes made
     * through them affect this screen.
     */
    public CheckBox getCheckAllBox() {
        return mCheckBox;
    }

    public LinkedHashMap<Integer, MusicInfo> getSelectedSongs() {
        return selectedSongs;
    }

    public List<MusicInfo> getSongs() {
        return songs;
    }

    public CompoundButton.OnCheckedChangeListener getCheckAllListener() {
        return checkAllListener;
    }
}
