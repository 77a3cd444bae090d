/*
 * Playlist screen built on a list view. Its header row shows a song count and opens
 * LikeMusicActivity, and each row after it stands for one stored playlist and opens the same
 * activity with that playlist's name and number. The list is rebuilt from MusicDatabase on every
 * resume and every time the fragment becomes visible, refilling songItems and attaching a new
 * adapter. Row taps are filtered through the SlideView swipe state, so a tap on a swiped row does
 * not also navigate.
 */
package com.quavidex.btsmartaudio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.LikeMusicActivity;
import com.quavidex.btsmartaudio.adapter.MusicListAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;
import com.quavidex.btsmartaudio.util.MusicDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 歌单
 */
public class SongSheetFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.lv_profile)
    ListViewCompat lvListView;

    @Bind(R.id.tv_base_title)
    TextView tvBaseTitle;

    /**
     * adapter, songItems and slideView are public and handed to MusicListAdapter along with this
     * fragment. slideView is also read in onItemClick, and nothing in this class assigns it.
     */
    public MusicListAdapter adapter;
    public List<MusicInfo> songItems = new ArrayList<>();
    public SlideView slideView;
    /**
     * Passed to loadPlaylistMusic in refreshList; only the size of the list that call returns is
     * used.
     */
    private List<MusicInfo> likeItems = new ArrayList<>();
    /**
     * countText belongs to the header row and is found in initViews, so refreshList must not run
     * before initViews.
     */
    private TextView countText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_song_sheet;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Delegates to the private no-argument overload, which sets the title and builds the
        // header.
        initViews();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Refreshes whenever the page is shown again, not only in onResume.
        if (visible) {
            //刷新列表
            refreshList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        //刷新列表
        refreshList();
    }

    @SuppressWarnings("unchecked")
    private void refreshList() {
        // Only the size of the list returned for playlist argument 0L is shown, formatted through
        // R.string.shou into the header's countText.
        countText.setText(getString(R.string.shou, "" + MusicDatabase.loadPlaylistMusic(getActivity(), likeItems, 0L).size()));
        // The map holds playlist name to number. Its keys are read in the map's own iteration
        // order, and a LinkedHashMap yields insertion order, so rows appear in the order the
        // entries were added.
        LinkedHashMap<String, Integer> linkedHashMap = MusicDatabase.loadPlaylists(getActivity());
        Iterator iterator = linkedHashMap.keySet().iterator();
        // songItems is cleared and refilled rather than replaced, so the same list object stays
        // shared. An empty map leaves only the header row.
        songItems.clear();
        while (iterator.hasNext()) {
            String name = iterator.next().toString();
            Integer num = linkedHashMap.get(name);
            songItems.add(new MusicInfo(name, num));
        }

        // Each refresh builds a new MusicListAdapter over songItems and the current slideView,
        // attaches it, and then sets the item click listener again.
        adapter = new MusicListAdapter(this, R.layout.item_listview_profile, songItems,
                lvListView, null, slideView);
        lvListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lvListView.setOnItemClickListener(this);
    }

    private void initViews() {
        tvBaseTitle.setText(getString(R.string.slide_title_playlsit));
        // The header uses the same row layout as the playlist items.
        View headView = View.inflate(getActivity(), R.layout.item_listview_profile, null);
        // With isSelectable false, taps on the header never reach onItemClick; they are handled by
        // layLoveMusic's own listener instead.
        lvListView.addHeaderView(headView, null, false);
        LinearLayout layLoveMusic = (LinearLayout) headView.findViewById(R.id.ll_love_music);
        countText = (TextView) headView.findViewById(R.id.tv_num);

        // The fragment itself is the listener, so a header tap arrives in onClick under
        // R.id.ll_love_music.
        layLoveMusic.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // ListView positions count header rows. Subtracting getHeaderViewsCount maps them to
        // songItems indexes; with one header, position 1 becomes index 0.
        pos = pos - lvListView.getHeaderViewsCount();
        MusicInfo musicInfo = songItems.get(pos);

        // Navigation needs all of these: this row's SlideView is not opened, closeAnimated returns
        // true, its scrollX is 0, and the fragment's slideView, when set, is also at scrollX 0.
        // Any other state ends the tap without leaving the screen.
        SlideView slideView = musicInfo.slideView;
        if (!slideView.isOpened()) {
            if (slideView.closeAnimated() && slideView.getScrollX() == 0) {
                if (null != this.slideView) {
                    if (this.slideView.getScrollX() != 0) {
                        return;
                    }
                }
                //进入到详情页
                Intent intent = new Intent(getActivity(), LikeMusicActivity.class);
                // A playlist row passes its number and name as the extras "num" and "name", while
                // the header entry starts the same activity with no extras.
                intent.putExtra("num", musicInfo.getNum());
                intent.putExtra("name", musicInfo.getName());
                startActivity(intent);
            }

        }
    }

    @Override
    @OnClick(R.id.img_base_left)
    public void onClick(View v) {
        // The base onClick runs first for every click, and then this switch adds the page's own
        // actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_love_music: // 我喜欢的歌曲
                Intent intent = new Intent(getActivity(), LikeMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.img_base_left:
                mainActivity.toggleMenu();

                break;
            default:
                break;
        }
    }
}
