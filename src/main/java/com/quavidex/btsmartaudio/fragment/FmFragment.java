/*
 * Runs the FM radio screen: a horizontally scrolling frequency dial, a list of favourite
 * frequencies and a tab strip that can also open a list of other audio apps. The dial is a
 * RecyclerView of three identical scale items. onScrolled keeps the first visible item at position
 * 1 so the dial seems endless and turns the pixel offset into a frequency string in currentFreq;
 * when scrolling stops, that frequency is sent to the device with command 0x80 unless it equals
 * preFreq. tuneTo works the other way, scrolling the dial so a given frequency sits in the centre,
 * and is used by restore, favourite stepping, list taps and device reports from getEventBus.
 * Favourites live in favors, are loaded from MusicDatabase in onResume and are written back,
 * together with the current frequency in AppPrefs, in onPause and onDestroy.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.TulingActivity;
import com.quavidex.btsmartaudio.activity.XmlyMainActivity;
import com.quavidex.btsmartaudio.adapter.MusicCloudAdapter;
import com.quavidex.btsmartaudio.adapter.FmChannelAdapter;
import com.quavidex.btsmartaudio.apps.AppUtils;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.ConvertUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.util.LogUtils;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.quavidex.btsmartaudio.ui.KeDu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FmFragment extends BaseHomeFragment implements View.OnTouchListener, AdapterView.OnItemClickListener {
    @Bind(R.id.ll_refresh)
    LinearLayout linRefresh;//搜索FM时显示revresh

    @Bind(R.id.tv_my_channel)
    TextView tvFavChannel;//我的频道
    @Bind(R.id.tv_internet_radio)
    TextView tvInternetRadio;//网络电台
    @Bind(R.id.tv_search_channel)
    TextView tvSearchChannel;//搜索频道

    @Bind(R.id.lv_fm)
    ListView lvFm;//电台集合listview

    @Bind(R.id.line1)
    TextView lineChannelfav;
    @Bind(R.id.line3)
    TextView lineSearch;
    @Bind(R.id.line2)
    TextView lineRadio;
    @Bind(R.id.img_base_left)
    ImageView imgBaseLeft;
    @Bind(R.id.img_base_right)
    ImageView imgBaseRight;

    @Bind(R.id.img_favor_cannel)
    ImageView imgFavorCannel;
    @Bind(R.id.img_search_pra)
    ImageView imgSearchPra;
    @Bind(R.id.img_refresh)
    ImageView imgRefresh;
    /**
     * The other-apps list is inflated from this stub only on first use, in showOtherApps; until
     * then otherAppListView and otherAppAdapter stay null.
     */
    @Bind(R.id.vs_other_app_list)
    ViewStub mVsOtherAppList;
    private MusicCloudAdapter otherAppAdapter;
    private ListView otherAppListView;
    private String[] packageNames;//其他app  名称
    public FmChannelAdapter fmListAdapter;
    /**
     * Set to 88.0 and 108.0 in initViews(Bundle) and used in every pixel-to-frequency conversion,
     * where one 6 dp tick stands for 0.1 MHz.
     */
    private float minFreq;//最大最小频率
    private float maxFreq;//最大最小频率
    private int scrollOffset;//滚动偏移量
    private boolean searchMode;//是否搜索模式
    @Bind(R.id.recyc)
    RecyclerView mRecyclerView;
    @Bind(R.id.tv_base_title)
    TextView tvBaseTitle;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<String> channelList = new ArrayList<String>();
    private ArrayList<String> favors = new ArrayList<String>();
    private String currentFreq = "108.05";
    private String default_HZ = "108.05";//默认收音初始频率
    /**
     * Position in favors that << and >> last moved to, or that updateFavoriteIcon found under the
     * dial; it stays -1 until then.
     */
    private int favoriteIndex = -1;
    private String selectedHZ;
    private String clickedHZ;
    private Handler delayertimer = new Handler();
    private Handler myTaskTimer = new Handler();
    /**
     * Pixel width of one scale item: the 88 to 108 MHz range plus three padding ticks at each end.
     */
    private double totalWidth;
    private Animation refreshAnimation;
    private Handler scanDeviceHandler = new Handler();
    /**
     * 上一次发送给底板的频率，与当前频率不同时才会发送调频指令
     */
    private String preFreq;
    private String lastHZ = "108.05";
    private boolean openFm;

    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fm;
    }


    /**
     * Message 22 starts the refresh spin and message 23 stops it.
     */
    private Handler refresh_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (22 == msg.what) {
                startRefreshAnimation();
            }
            if (23 == msg.what) {
                stopRefreshAnimation();
            }
        }
    };

    private void startRefreshAnimation() {
        imgRefresh.startAnimation(refreshAnimation);
        // Every start schedules its own stop six seconds later, whatever the device does.
        refresh_handler.sendEmptyMessageDelayed(23, 6000);
    }

    private void stopRefreshAnimation() {
        // The delayed stop can arrive after unbind has cleared the fields, so imgRefresh may be
        // null here.
        if (imgRefresh != null) {
            imgRefresh.clearAnimation();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        packageNames = getResources().getStringArray(R.array.packageName);

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_ble_progress_anim);
        minFreq = 88.0f;
        maxFreq = 108.0f;
        // Example: with dp2px(6) = 12 px, (108 - 88) * 10 + 6 = 206 ticks give 2472 px for each of
        // the three dial items.
        totalWidth = DisplayUtils.dp2px(getContext(), 6) * ((maxFreq - minFreq) * 10 + 2 * 3);
        initViews();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            deviceController.setMode((byte) 2);
            deviceController.refreshFm();
        }
    }

    @SuppressLint("ViewHolder")
    private void initViews() {
        imgBaseRight.setImageResource(R.drawable.ic_fm_close);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        RecycAdapter recycAdapter = new RecycAdapter();
        mRecyclerView.setAdapter(recycAdapter);
        mRecyclerView.setOnTouchListener(this);
        tvBaseTitle.setText(getString(R.string.slide_title_fm));
        setupListViews();
        // Starting on item 1 leaves a full copy of the scale on each side, which the wrap-around
        // in onScrolled relies on.
        linearLayoutManager.scrollToPositionWithOffset(1, 0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the settled position is sent, so a fling produces one 0x80 command instead
                // of one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (currentFreq.equals(preFreq)) {
                        return;
                    }
                    deviceController.sendFmCommand((byte) 0x80, parseFrequency(currentFreq));
                    preFreq = currentFreq;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 如果居中处于边界上然后调到另一个中点
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                // Position 0 snaps to the start of item 2 and position 2 snaps back to item 1, so
                // the dial can keep scrolling either way; all three items draw the same scale.
                if (position < 1) {
                    linearLayoutManager.scrollToPositionWithOffset(2, 0);
                }
                if (position > 1) {
                    linearLayoutManager.scrollToPositionWithOffset(1, 0);
                }

                scrollOffset = currentScrollOffset();//滚动的偏移量
                // Example with 12 px ticks on a 1080 px dial: an offset of 696 puts 696 + 540 =
                // 1236 px under the centre, which freqAtPosition turns into "98.0".
                currentFreq = freqAtPosition(scrollOffset + mRecyclerView.getWidth() / 2);//居中的频率点
                updateFavoriteIcon();
                LogUtils.logMessage(currentFreq + "hz");
                LogUtils.logMessage(dx + "=dx");
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //获取滑条滚动的偏移量
    public int currentScrollOffset() {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = linearLayoutManager.findViewByPosition(position);
        // Distance from the left edge of item 1 to the screen's left edge. Example: item 1 first
        // visible, 2472 px wide, right edge at 300 px gives 2472 - 300 = 2172. An item must
        // already be laid out, because findViewByPosition gives null otherwise.
        return position * firstVisibleView.getWidth() - firstVisibleView.getRight();
    }


    /**
     * Uses an exact text match, so "98.0" and "98" count as different; a null or empty hz is never
     * a favourite.
     */
    public boolean isFavorite(String hz) {
        boolean isExists = false;
        if (!TextUtils.isEmpty(hz)) {
            for (int i = 0; i < favors.size(); i++) {
                if (favors.get(i).equals(hz)) {
                    isExists = true;
                    break;
                }
            }
        }
        return isExists;
    }


    private void restoreFrequency() {
        delayertimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                String hz = AppPrefs.getHz(getActivity());
                //恢复之前关闭时保存的频率
                if (deviceController.isFmOff()) {
                    // If the device reports FM off, it gets the same 0x55 command sent when FM is
                    // switched on, and the saved frequency is not applied.
                    deviceController.sendFmCommand((byte) 0x55, 0);
                } else {
                    if (hz != null && hz != "") {
                        tuneTo(hz);
                    } else {
                        tuneTo(default_HZ);
                    }
                }
            }
        }, 100);
    }

    private void setupListViews() {
        fmListAdapter = new FmChannelAdapter(this, channelList);
        lvFm.setAdapter(fmListAdapter);
        lvFm.setOnItemClickListener(this);
        imgBaseLeft.setOnClickListener(createLeftClickListener());
        imgBaseRight.setOnClickListener(createRightClickListener());
    }

    private View.OnClickListener createLeftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openMenu();
            }
        };
    }

    private View.OnClickListener createRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换FM打开状态
                openFm = !openFm;
                if (openFm) {
                    // 暂停音乐
                    getActivity().sendBroadcast(new Intent("music_pause"));
                    deviceController.setMode((byte) 0x02);
                    imgBaseRight.setImageResource(R.drawable.ic_fm_open);

                    try {
                        // Blocks the calling thread for 20 ms, leaving a gap between the mode
                        // command and the 0x55 FM-on command.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    deviceController.sendFmCommand((byte) 0x55, 0);
                } else {
                    // Switching FM off resumes online playback, or the local player if it was
                    // paused for lost focus, before the mode command goes out.
                    if (BTAudioAplication.getInstance().getMusicIndex() == AppConstants.MUSIC_INDEX_ONLINE) {
                        OnlineMediaManager.getInstance().play();
                    } else {
                        MusicController.getInstance().resumeAfterFocusLoss();
                    }
                    deviceController.setMode((byte) 0x06);
                    imgBaseRight.setImageResource(R.drawable.ic_fm_close);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only schedules the restore; the frequency is applied 100 ms later, after the refreshes
        // and channel load below.
        restoreFrequency();
        if (otherAppAdapter != null) {
            otherAppAdapter.notifyDataSetChanged();
        }
        fmListAdapter.notifyDataSetChanged();
        MusicDatabase.loadChannels(getActivity(), favors);//电台列表
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveState();
    }

    private void saveState() {
        AppPrefs.setHz(getActivity(), "" + currentFreq);
        ArrayList<String> dbchannels = new ArrayList<String>();
        MusicDatabase.loadChannels(getActivity(), dbchannels);

        // Stored channels that are no longer in favors are deleted; the current favourites are
        // then passed to addChannels as one list.
        for (int i = 0; i < dbchannels.size(); i++) {
            String hz = dbchannels.get(i);
            if (!isFavorite(hz)) {
                MusicDatabase.removeChannel(getActivity(), hz);
            }
        }

        MusicDatabase.addChannels(getActivity(), getFavorites());
    }

    private float parseFrequency(String hz) {
        // Float.parseFloat throws NumberFormatException for non-numeric text and
        // NullPointerException for null.
        return Float.parseFloat(hz);
    }

    @Override
    @OnClick({R.id.img_refresh, R.id.img_search_pra,
            R.id.img_favcannel_pre, R.id.img_favor_cannel,
            R.id.img_farcannel_next,
            R.id.img_search_next,
            R.id.tv_my_channel,
            R.id.tv_internet_radio,
            R.id.tv_search_channel
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_refresh:
                deviceController.refreshFm();
                startRefreshAnimation();
                break;
            case R.id.img_search_pra:
                // img_search_pra sends command 0x03 and img_search_next sends 0x02, both with
                // frequency 0.
                deviceController.sendFmCommand((byte) 0x03, 0);
                startRefreshAnimation();
                break;
            case R.id.img_search_next:
                deviceController.sendFmCommand((byte) 0x02, 0);
                startRefreshAnimation();
                break;
            case R.id.img_farcannel_next:
                // 点“>>”收藏电台向后加
                // 最后一个电台向后加变成第一个电台
                if (favors.size() > 0) {
                    // Example: with three favourites at index 2, >> wraps to 0; from the initial
                    // -1, the first press selects index 0.
                    favoriteIndex++;
                    if (favoriteIndex >= favors.size()) {
                        favoriteIndex = 0;
                    }
                    selectedHZ = favors.get(favoriteIndex);
                    if (fmListAdapter != null) {
                        fmListAdapter.setSelectedPosition(favoriteIndex);
                    }
                    if (!ConvertUtils.isBlank(selectedHZ)) {
                        // tuneTo only moves the dial; the explicit 0x80 command tunes the device
                        // right away instead of waiting for the scroll to settle.
                        tuneTo(selectedHZ);
                        deviceController.sendFmCommand((byte) 0x80, parseFrequency(selectedHZ));
                    }
                }
                break;
            case R.id.img_favcannel_pre:
                // 点“<<”收藏电台向前减
                // 第一个电台向前减变成最后一个电台
                if (favors.size() > 0) {
                    // From the initial -1, the first << press reaches -2 and wraps to the last
                    // favourite.
                    favoriteIndex--;
                    if (favoriteIndex < 0) {
                        favoriteIndex = favors.size() - 1;
                    }
                    selectedHZ = favors.get(favoriteIndex);
                    if (fmListAdapter != null) {
                        fmListAdapter.setSelectedPosition(favoriteIndex);
                    }

                    if (!ConvertUtils.isBlank(selectedHZ)) {
                        tuneTo(selectedHZ);
                        deviceController.sendFmCommand((byte) 0x80, parseFrequency(selectedHZ));
                    }
                }
                break;
            case R.id.img_favor_cannel:
                // The stored favourite is the dial's one-decimal text, and checking before adding
                // keeps this button from adding duplicates.
                if (isFavorite(currentFreq)) {
                    removeFavorite(currentFreq);
                    imgFavorCannel.setImageResource(R.drawable.ic_fm_unfavor_cannel);
                } else {
                    addFavorite(currentFreq);
                    imgFavorCannel.setImageResource(R.drawable.ic_fm_favored_cannel);
                }
                fmListAdapter.notifyDataSetChanged();
                break;
            default:
                switchTab(v.getId());
                break;
        }
    }

    // 首页底部三个按钮切换
    private void switchTab(int id) {
        // resetTabs greys all three tabs, hides the underlines and the refresh bar and shows the
        // channel list, so each case turns on only its own parts.
        resetTabs();
        switch (id) {
            case R.id.tv_my_channel:
                searchMode = false;
                tvFavChannel.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                lineChannelfav.setVisibility(View.VISIBLE);
                fmListAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_search_channel:
                searchMode = true;
                linRefresh.setVisibility(View.VISIBLE);
                lineRadio.setVisibility(View.VISIBLE);
                tvSearchChannel.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                fmListAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_internet_radio:
                // resetTabs has just hidden the other-apps list, so this call always ends up
                // showing it.
                toggleOtherApps();

                lvFm.setVisibility(View.GONE);
                lineSearch.setVisibility(View.VISIBLE);
                tvInternetRadio.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                break;
        }
    }

    private void toggleOtherApps() {
        if (otherAppListView == null) {
            showOtherApps();
        } else if (otherAppListView.getVisibility() == View.GONE) {
            showOtherApps();
        } else if (otherAppListView.getVisibility() == View.VISIBLE) {
            hideOtherApps();
        }
    }

    private void showOtherApps() {
        if (otherAppListView == null) {
            // A ViewStub can inflate only once; the null check on otherAppListView guards that.
            mVsOtherAppList.inflate();
            otherAppListView = (ListView) rootView.findViewById(R.id.lv_other_app);
            otherAppAdapter = new MusicCloudAdapter(this);
            otherAppListView.setAdapter(otherAppAdapter);
        }
        otherAppListView.setVisibility(View.VISIBLE);
        otherAppListView.setOnItemClickListener(otherAppClickListener);
    }

    public boolean hideOtherApps() {
        boolean hidden = false;
        // Returns true only when the list was showing and has just been hidden.
        if (otherAppListView != null && otherAppListView.getVisibility() == View.VISIBLE) {
            otherAppListView.setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }


    private AdapterView.OnItemClickListener otherAppClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第一个为图灵机器人
            if (position == 0) {
                Intent tulingIntent = new Intent(getActivity(), TulingActivity.class);
                startActivity(tulingIntent);
            } else if (position == 1) {
                Intent xmlyIntent = new Intent(getActivity(), XmlyMainActivity.class);
                startActivity(xmlyIntent);
            } else {
                // Rows from index 2 on take their package from packageNames at the same index, so
                // the array must line up with the adapter's rows.
                if (!AppUtils.isPackageInstalled(getActivity(), packageNames[position])) {
                    Toast.makeText(getActivity(), getString(R.string.uninstall), Toast.LENGTH_SHORT).show();
                } else {
                    // 启动第三方App
                    AppUtils.launchApp(getActivity(), packageNames[position]);
                }
                otherAppAdapter.notifyDataSetChanged();
            }
        }
    };

    private void resetTabs() {
        hideOtherApps();
        lvFm.setVisibility(View.VISIBLE);

        tvSearchChannel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_4));
        tvInternetRadio.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_4));
        tvFavChannel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_4));

        linRefresh.setVisibility(View.GONE);
        lineChannelfav.setVisibility(View.INVISIBLE);
        lineSearch.setVisibility(View.INVISIBLE);
        lineRadio.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is highlighted before the checks, so tapping the frequency already under the
        // dial selects it without sending a command.
        fmListAdapter.setSelectedPosition(position);
        // 更新列表选中项，调频
        String hz = channelList.get(position);

        if (!ConvertUtils.isBlank(hz)) {
            if (!hz.equals(currentFreq)) {
                clickedHZ = hz;
                deviceController.sendFmCommand((byte) 0x80, parseFrequency(hz));
                tuneTo(hz);
            }
            LogUtils.logMessage(mRecyclerView.getScrollX() + "scrollX");
        }
    }

    // 调频
    private void tuneTo(String hz) {
        Log.e("CXJ", "HZ" + hz);
        float freq = parseFrequency(hz);
        Log.e("CXJ", "HZf" + freq);
        // A tick within half the dial width of the start would need a negative scroll, so the
        // frequency is raised by 20.6 MHz, exactly one item width (206 ticks), to aim at the same
        // tick in the next copy; values below 87 MHz are not shifted.
        if (((freq - minFreq) * 10 + 3) * DisplayUtils.dp2px(getContext(), 6) - mRecyclerView.getWidth() * 0.5f <= 0 && freq >= minFreq - 1) {
            freq = (float) (freq + (108.6 - minFreq));
        }
        Log.e("CXJ", "hzf:" + freq);
        Log.e("CXJ", "getWidth:" + mRecyclerView.getWidth() * 0.5f);
        // Offset from the start of item 1 that centres freq's tick. Example: 98.0 MHz with 12 px
        // ticks on a 1080 px dial gives (100 + 3) * 12 - 540 = 696.
        float dist = ((freq - minFreq) * 10 + 3) * DisplayUtils.dp2px(getContext(), 6) - mRecyclerView.getWidth() * 0.5f;
        // Scrolls by the difference from the present offset, so from 100 it moves 596 px; the
        // resulting onScrolled call updates currentFreq.
        mRecyclerView.scrollBy((int) (dist - currentScrollOffset()), 0);
        LogUtils.logMessage(dist + "dipToPixels");
    }

    private String freqAtPosition(float position) {
        // Reverses the tuneTo formula: position modulo one item width, divided by the tick size,
        // scaled to MHz and shifted by minFreq less the three padding ticks. Example: 1236 px with
        // 12 px ticks gives 103 ticks, and 10.3 + 88.0 - 0.3 = 98.0.
        String freqHz = formatFrequency((float) (position % totalWidth) / DisplayUtils.dp2px(getContext(), 6) / 10.0f + minFreq - 0.3f);
        Log.e("canMun", "canMun: " + freqHz);
        // 超出最大频率的刻度映射回起始端
        for (int i = 1; i < 6; i++) {
            if (freqHz.equals(maxFreq + i / 10.0f + "")) {
                freqHz = formatFrequency(minFreq- 0.6 + i / 10.0f);
            }
        }
        return freqHz;
    }

    public static String formatFrequency(double freq) {
        BigDecimal b = new BigDecimal(freq);
        // Rounds half up to two places. DecimalFormat then gives one place, for example 98.26
        // gives "98.3".
        double rounded = b.setScale(2, RoundingMode.HALF_UP).doubleValue();
        // DecimalFormat rounds half-even by default, so a value already rounded to exactly 98.25
        // formats as "98.2".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(rounded);
    }

    public void updateFavoriteIcon() {
        // Entries that don't match set the unfavoured icon, and the first match sets the favoured
        // icon and returns, so the icon ends up showing whether currentFreq is in favors;
        // favoriteIndex changes only on a match.
        if (favors.size() != 0) {
            for (int i = 0; i < favors.size(); i++) {
                String hz = favors.get(i);
                if (!ConvertUtils.isBlank(hz) && hz.equals(currentFreq)) {
                    favoriteIndex = i;
                    imgFavorCannel.setImageResource(R.drawable.ic_fm_favored_cannel);
                    return;
                }
                imgFavorCannel.setImageResource(R.drawable.ic_fm_unfavor_cannel);
            }
        } else {
            imgFavorCannel.setImageResource(R.drawable.ic_fm_unfavor_cannel);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {//(主要)解决listview与scrollview的滑动冲突问题
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // 当手指松开时，让父ScrollView重新拿到onTouch权限
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // 当接收到其他event时没必要传给父ScrollView
        if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false lets the RecyclerView handle the touch too, so the dial still scrolls.
        return false;
    }

    public ArrayList<String> getFavorites() {
        return favors;
    }

    public void removeFavorite(String hz) {
        // ArrayList.remove(Object) drops only the first equal entry and does nothing when hz is
        // absent.
        favors.remove(hz);
    }

    public void addFavorite(String hz) {
        favors.add(hz);
    }

    public class RecycAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Item 1 is the copy shown at rest; items 0 and 2 give onScrolled room to wrap.
            return 3;
        }

        public void bindItem(MViewHolder viewHolder, int position) {
            ViewGroup.LayoutParams layoutParams = viewHolder.scaleView.getLayoutParams();
            // Each item is stretched to totalWidth so that one item holds the whole range and the
            // pixel maths in tuneTo and freqAtPosition line up.
            layoutParams.width = (int) totalWidth;
            viewHolder.scaleView.setLayoutParams(layoutParams);
        }

        public MViewHolder createItem(ViewGroup parent, int viewType) {
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_horizontalscrollview, null);
            return new MViewHolder(itemView);
        }

    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        private final KeDu scaleView;

        public MViewHolder(View itemView) {
            super(itemView);
            scaleView = (KeDu) itemView.findViewById(R.id.kedu1);
        }
    }

    @Override
    public void getEventBus(EventBusMessage event) {
        super.getEventBus(event);
        if (AppConstants.FM_STATE.equals(event.message)) {
            // Takes the power state from the device's report, where 2 counts as on, and updates
            // the icon to match.
            openFm = DeviceController.fmState == 2;
            imgBaseRight.setImageResource(openFm ? R.drawable.ic_fm_open : R.drawable.ic_fm_close);
        } else if (AppConstants.FM_INFO.equals(event.message)) {
            byte[] fmInfo = (byte[]) event.value;
            // Bytes 6 and 5 give the frequency in tenths of a megahertz; for example, 981 becomes
            // 98.1.
            short tenths = ConvertUtils.bytesToShort(fmInfo[6], fmInfo[5]);
            float mhz = tenths / 10.0f;//频率
            Log.e("getEventBus", "getEventBus: " + mhz + "fm:" + tenths);
            // The speaker is on this frequency now, so the dial stopping there sends nothing.
            preFreq = mhz + "";
            // When byte 3 is -128 (0x80 as a signed byte), preFreq is still updated but the dial
            // is not moved.
            if (fmInfo[3] != -128) {
                tuneTo(mhz + "");
            }
        } else if (AppConstants.FM_STATIONS.equals(event.message)) {
            byte[] stationsPacket = (byte[]) event.value;
            // Byte 3 is read as an unsigned count. The stations are only logged and are not added
            // to channelList.
            int stationCount = stationsPacket[3] & 0xff;
            // Runs stationCount * 2 times and moves one byte per pass, so a count of 2 reads pairs
            // starting at bytes 4, 5, 6 and 7; the packet needs at least stationCount * 2 + 5
            // bytes.
            for (int i = 0; i < stationCount * 2; i++) {
                int fmStation = ConvertUtils.bytesToShort(stationsPacket[i + 4 + 1], stationsPacket[i + 4]);//FM 在哪个频率
                Log.e("FmFragment", "记忆电台" + ": " + fmStation);
            }
        }
    }
}
