/*
 * Shows the tracks of one album in a pull-to-refresh list and plays them through the shared
 * MusicController. initData reads the album id, title, cover URL and track count from the
 * launching intent, builds the views and requests page 1, and AlbumTrackFetcher is given mHandler,
 * whose success case appends the page to mTrackEntities and a second later rebuilds mPlayList from
 * it. Pulling from the end asks for the next 20-track page, while picking a tag clears the list
 * and loads the chosen page. mPlayList and the list rows share indexes, so a click uses the row id
 * as the playback index.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.CloudTracksAdapter;
import com.quavidex.btsmartaudio.adapter.TrackTagAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.TrackEntity;
import com.quavidex.btsmartaudio.network.AlbumTrackFetcher;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.DeviceUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.widget.GridScrollView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class XmlyTrackActivity extends BaseShowPlayerActivity {
    private Context mContext;
    private TextView mTvTrackCount;
    private ImageView mImgCover;
    private ScrollView mLayoutTrackSelect;
    private TrackTagAdapter mTagAdapter;
    private GridScrollView mGridTags;

    private ProgressDialog mProgressDialog;
    @Bind(R.id.tv_select)
    TextView tvSelectNum;

    private PullToRefreshListView mTrackListView;
    private CloudTracksAdapter mTrackAdapter;
    private TrackUpdateReceiver mReceiver;

    /**
     * mCurPage is the last page number reported by a fetch; mTrackCount starts as the intent's
     * count and is replaced by the count each fetch returns.
     */
    private int mCurPage, mTrackCount, mAlbumId;
    private int mSelectedTagIndex;
    private String mAlbumTitle;
    private String mAlbumCoverUrl;
    /**
     * Tracks from every loaded page in load order; this list is passed to the track adapter when
     * it is created, and buildPlayList turns it into mPlayList.
     */
    private ArrayList<TrackEntity> mTrackEntities = new ArrayList<TrackEntity>();

    /**
     * Whether the tag panel is open; tv_select toggles it and picking a tag resets it to false.
     */
    private boolean mIsTagShown = false;

    /**
     * One MusicInfo per entry of mTrackEntities at the same index, handed whole to MusicController
     * when a track or play all is clicked.
     */
    private ArrayList<MusicInfo> mPlayList = new ArrayList<MusicInfo>();

    /**
     * MSG_CLOSE_DIALOG and MSG_REFRESH_COMPLETE are posted by this class itself; the other codes
     * are not sent here, and mHandler is also handed to AlbumTrackFetcher and CloudTracksAdapter.
     */
    private static final int MSG_GET_CATEGORY_TRACK_SUCC = 20060;
    private static final int MSG_GET_CATEGORY_TRACK_FAIL = 20061;
    private static final int MSG_TRACK_UPDATE = 20062;
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_REFRESH_COMPLETE = 1001;
    private static final int MSG_TRACK_PLAY_NOTIFY = 10001;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls mContext, so any message still queued after the activity is
            // destroyed is dropped here.
            if (mContext == null)
                return;

            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    logMessage("MSG_CLOSE_DIALOG");
                    // Reached 10 seconds after showLoading when no fetch result has removed the
                    // message first.
                    dismissLoading();
                    break;

                case MSG_REFRESH_COMPLETE:
                    mTrackListView.j();
                    break;

                case MSG_GET_CATEGORY_TRACK_SUCC:
                    logMessage("MSG_GET_CATEGORY_TRACK_SUCC");
                    Bundle bundle = msg.getData();
                    // The bundle keys pager, count and track carry the page number, the total
                    // track count and that page's tracks.
                    mCurPage = bundle.getInt("pager");
                    mTrackCount = bundle.getInt("count");
                    ArrayList<TrackEntity> tracks = (ArrayList<TrackEntity>) bundle
                            .getSerializable("track");
                    // Appends, so successive pages accumulate. Paths that jump to a page clear the
                    // list first (tag click, loadFirstPage).
                    mTrackEntities.addAll(tracks);

                    if (mTrackEntities != null) {
                        logMessage("mTracksList sizeof:" + mTrackEntities.size());
                    }

                    // After one second the dialog is hidden, the pending 10-second close is
                    // cancelled, the playlist is rebuilt from the enlarged track list, and
                    // MSG_REFRESH_COMPLETE is posted 100 ms later.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // the activity may have been destroyed in the meantime
                            if (mContext == null)
                                return;
                            dismissLoading();
                            mHandler.removeMessages(MSG_CLOSE_DIALOG);
                            refreshPlayList();
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 100);
                        }
                    }, 1000);

                    break;

                case MSG_GET_CATEGORY_TRACK_FAIL:
                    logMessage("MSG_GET_CATEGORY_TRACK_FAIL");
                    dismissLoading();
                    // The dialog is already gone, so the pending timeout is dropped before the
                    // error toast is shown.
                    mHandler.removeMessages(MSG_CLOSE_DIALOG);
                    showNetworkError();
                    break;

                case MSG_TRACK_UPDATE:
                    logMessage("MSG_TRACK_UPDATE");
                    break;
                case MSG_TRACK_PLAY_NOTIFY:
                    mTrackAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initTagGrid() {
        mGridTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logMessage("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // The grid's item id is used as a zero-based page index, so tag id 0 loads page 1
                // and id 2 loads page 3; it is stored so the grid can mark it when reopened.
                mSelectedTagIndex = (int) id;
                // Cleared first so the chosen page replaces the list rather than being appended to
                // it.
                mTrackEntities.clear();
                loadPage((int) id + 1);
                mLayoutTrackSelect.setVisibility(View.GONE);
                tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
                mIsTagShown = false;
            }

        });
    }

    @OnClick({R.id.lay_base_left, R.id.lay_base_right, R.id.layout_playall, R.id.tv_select})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_base_left:
                this.finish();
                overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
                break;
            case R.id.layout_playall:
                // Play all starts from the first loaded track; with nothing loaded it does
                // nothing.
                if (mPlayList == null || mPlayList.size() == 0) {
                    return;
                }
                MusicInfo musicInfo = mPlayList.get(0);
                String currentMusicUrl = MusicController.getInstance().getCurrentUrl();
                MusicController.getInstance().setMusicList(mPlayList);
                String url = musicInfo.getUrl();
                MusicController.getInstance().setIndex(0);
                // The same track as the controller's current one toggles pause and resume; any
                // other track shows the hint toast and starts playback at index 0.
                if (url.equals(currentMusicUrl)) {
                    if (MusicController.getInstance().isPlaying())
                        MusicController.getInstance().pause();
                    else
                        MusicController.getInstance().resume();
                } else {
                    showPlayingHint();
                    MusicController.getInstance().play();
                }
                // Records the playlist as the current music source in the application object, as
                // the row click handler also does.
                BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_PLAYLIST);
                break;
            case R.id.tv_select:
                // The playlist is rebuilt from all loaded tracks each time the panel is toggled,
                // whether it opens or closes.
                refreshPlayList();
                if (!mIsTagShown) {
                    // Marks the page chosen last so the reopened grid shows it.
                    mTagAdapter.setSelectedPosition(mSelectedTagIndex);
                    mTagAdapter.notifyDataSetChanged();
                    mLayoutTrackSelect.setVisibility(View.VISIBLE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.color_bg_title));
                    mIsTagShown = true;
                } else {
                    mLayoutTrackSelect.setVisibility(View.GONE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
                    mIsTagShown = false;
                }
                break;
        }
    }

    @Override
    protected boolean isPlayUiVisible() {
        return true;
    }

    @Override
    protected boolean hasNoTitle() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cloud_track;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = this;
        Intent intent = getIntent();

        // With no count extra this is 0, and loadFirstPage then asks for a page of 0 tracks.
        mTrackCount = intent.getIntExtra("count", 0);
        // The extra named track_id supplies the album id used for every fetch and every playlist
        // entry.
        mAlbumId = intent.getIntExtra("track_id", 0);
        mAlbumTitle = intent.getStringExtra("title");
        mAlbumCoverUrl = intent.getStringExtra("url");
        logMessage("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumTitle);

        registerMusicReceiver();

        // Must run before loadFirstPage. The fetch it starts reports to mHandler, whose success path
        // uses mTrackAdapter, which is created here.
        initViews();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerMusicReceiver during initData.
        unregisterReceiver(mReceiver);
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        // Messages still queued are ignored by handleMessage, because mContext is nulled next.
        mHandler = null;
        mContext = null;
    }

    @Bind(R.id.in_title)
    View mTitleBar;
    @Bind(R.id.img_base_left)
    ImageView mImg_base_left;
    @Bind(R.id.tv_base_title)
    TextView mTv_base_title;

    private void initViews() {
        if (statusBarSupported) {
            // Pads the custom title bar by the status bar height so its content sits below the
            // status bar.
            mTitleBar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
        mTv_base_title.setText(mAlbumTitle);
        mImg_base_left.setImageResource(R.drawable.icon_back);

        mImgCover = findViewById(R.id.img_cover);
        // Without a cover URL the image view keeps its layout default; otherwise Glide loads the
        // cover at 96 dp square with the logo as placeholder and error image.
        if (mAlbumCoverUrl != null) {
            Glide.with(this).load(mAlbumCoverUrl).placeholder(R.drawable.logo)
                    .error(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(DeviceUtils.dp2px(96.0F), DeviceUtils.dp2px(96.0F)).into(mImgCover);
        }
        mTvTrackCount = findViewById(R.id.tv_trackcount);
        mTvTrackCount.setText(getString(R.string.cloud_track_total_count, mTrackCount));

        mLayoutTrackSelect = findViewById(R.id.layout_track_select);
        mGridTags = findViewById(R.id.gview_tag);
        // The tag adapter is created once from the intent's count, so a different count returned
        // by a later fetch does not change the tag grid.
        mTagAdapter = new TrackTagAdapter(mContext, mTrackCount);
        mGridTags.setAdapter(mTagAdapter);

        mTrackListView = findViewById(R.id.list_track);
        ListView actualListView = mTrackListView.getRefreshableView();
        mTrackAdapter = new CloudTracksAdapter(mContext, mTrackEntities,
                findViewById(R.id.layout_track), mHandler, actualListView);
        mTrackAdapter.setPlayingIndex(mAlbumId);
        mTrackListView.setAdapter(mTrackAdapter);
        mTrackListView.setClickable(true);
        mTrackListView.setOnItemClickListener(mItemClickListener);
        // Only pulling from the end is enabled, so every refresh means loading the next page.
        mTrackListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mTrackListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                logMessage("onRefresh = mCurAlbumPager:" + mCurPage);
                int index = mCurPage + 1;
                logMessage("onRefresh = mCurAlbumPager:" + mCurPage + "  index:" + index);
                // Allows pages while index*20 < count+20. For example, with 45 tracks: page 2
                // (40<65) and page 3 (60<65) load, and page 4 (80>65) does not.
                if (index * 20 < (mTrackCount + 20)) {
                    loadPage(index);
                } else {
                    // Nothing is left to load, but MSG_REFRESH_COMPLETE is still posted after 100
                    // ms, as on a successful load.
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_COMPLETE, 100);
                }
            }
        });

        mTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Checked rows in the adapter are cleared as soon as the user starts dragging
                    // the list.
                    mTrackAdapter.clearChecks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mTrackListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        initTagGrid();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is used directly as a playlist index. mPlayList is rebuilt only in
            // refreshPlayList, so it must match the adapter rows.
            int index = (int) id;
            MusicInfo musicInfo = mPlayList.get(index);
            String currentMusicUrl = MusicController.getInstance().getCurrentUrl();
            MusicController.getInstance().setMusicList(mPlayList);
            String url = musicInfo.getUrl();
            MusicController.getInstance().setIndex(index);
            // Same toggle rule as play all: the current track pauses or resumes, any other starts
            // playing at the clicked index.
            if (url.equals(currentMusicUrl)) {
                if (MusicController.getInstance().isPlaying())
                    MusicController.getInstance().pause();
                else
                    MusicController.getInstance().resume();
            } else {
                showPlayingHint();
                MusicController.getInstance().play();
            }
            BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_PLAYLIST);
        }
    };

    private void loadFirstPage() {
        showLoading();
        mTrackEntities.clear();
        // Page 1 asks for at most 20 tracks: with 7 tracks it asks for 7, with 45 it asks for 20,
        // and later pages always ask for 20.
        int pageSize = mTrackCount > 20 ? 20 : mTrackCount;
        try {
            AlbumTrackFetcher.getInstance(mContext, mHandler).fetchTracks(mAlbumId, 1, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not clear mTrackEntities; the tag click clears it before calling, while a pull refresh
     * lets the new page be appended.
     */
    private void loadPage(int pageIndex) {
        try {
            showLoading();
            AlbumTrackFetcher.getInstance(mContext, mHandler).fetchTracks(mAlbumId, pageIndex, 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshPlayList() {
        buildPlayList();
        mTrackAdapter.setMusicList(mPlayList);
        mTrackAdapter.notifyDataSetChanged();
    }

    private void buildPlayList() {
        logMessage("getMusicData mTracksList size:" + mTrackEntities.size());
        // Rebuilt from scratch each time, so playlist indexes match mTrackEntities one to one.
        mPlayList.clear();
        for (int i = 0; i < mTrackEntities.size(); i++) {
            TrackEntity track = mTrackEntities.get(i);
            String url = track.getPlay_url_64();
            String title = track.getTitle();
            String artist = track.getNickname();
            // The track duration is scaled by 1000 and truncated, so 183.5 becomes 183500.
            int duration = (int) (track.getDuration() * 1000.0);
            mPlayList.add(new MusicInfo(title, artist, mAlbumCoverUrl, url, duration, -1L, mAlbumId,
                    0L));
        }
    }

    /**
     * Redraws the track list on each ACTION_UPDATE_UI broadcast; it is registered in initData and
     * unregistered in onDestroy.
     */
    class TrackUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.ACTION_UPDATE_UI)) {
                mTrackAdapter.notifyDataSetChanged();
            }
        }
    }

    private void registerMusicReceiver() {
        mReceiver = new TrackUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_UPDATE_UI);
        // 注册自定义动作（receiver 的IntentFilter）
        // 注册广播
        registerReceiver(mReceiver, filter);
    }

    private void showLoading() {
        // Each call opens a new dialog and queues another MSG_CLOSE_DIALOG for 10 seconds later,
        // which dismisses whatever dialog mProgressDialog then refers to.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
    }

    private void showPlayingHint() {
        Toast hintToast = Toast.makeText(
                mContext, mContext.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG);
        hintToast.show();
    }

    private void showNetworkError() {
        Toast errorToast = Toast.makeText(
                mContext,
                mContext.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG);
        errorToast.show();
    }

    private void dismissLoading() {
        // The null check lets both the timeout and a fetch result call this; the second call does
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void logMessage(String msg) {
        // Every message is logged at error level under one fixed tag.
        Log.e("CloudTrackActivity", msg);
    }

}
