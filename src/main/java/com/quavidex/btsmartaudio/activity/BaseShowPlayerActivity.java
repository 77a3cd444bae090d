/*
 * Base activity that wraps a subclass's content layout in a shared frame with a mini player bar
 * showing track name, artist, a progress bar, and play/pause and next buttons. onCreate sets up
 * the window and status bar, picks the root layout, and inflates and binds the subclass content.
 * It then wires the bar and fills it from whichever player the application's music index selects.
 * Bar buttons either send a command byte to the connected device or drive MusicController or
 * OnlineMediaManager on the phone. Progress comes from a one-second Handler loop for phone
 * playback, or from device status packets on EventBus, which stop that loop; ACTION_UPDATE_UI
 * broadcasts refresh the bar.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.ConvertUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 继承有音乐播放图标的activity
 */
public abstract class BaseShowPlayerActivity extends FragmentActivity {

    /**
     * Device link used by the bar buttons and by subclasses; taken from
     * DeviceController.getInstance() in onCreate.
     */
    protected DeviceController deviceController;
    /**
     * Set by setupStatusBar. It is true on Marshmallow and up, and below that only when a vendor
     * status-icon probe succeeds. Together with hasNoTitle it chooses the root layout in onCreate.
     */
    protected boolean statusBarSupported;
    /**
     * The status-bar-height spacer built by setupStatusBarLayout; stays null when the plain
     * activity_base layout is used.
     */
    protected TextView statusBarView;
    /**
     * Becomes true in onDestroy, after the receiver and the progress loop are torn down.
     */
    protected boolean destroyed = false;

    private MusicReceiver musicReceiver;
    private ProgressBar progressBar;
    private LinearLayout playLayout;
    private TextView nameText;
    private TextView artistText;
    private ImageView playImage;
    private List<MusicInfo> trackList = new ArrayList<>();
    /**
     * Title from the last type-2 device packet in getEventBus; shown on the next type-1 packet and
     * null until one arrives.
     */
    private String trackTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before super.onCreate and any setContentView, because the
        // window refuses feature requests once content has been added.
        if (hasNoTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setFinishOnTouchOutside(false);
        }
        super.onCreate(savedInstanceState);
        // Runs before the layout choice below because it sets statusBarSupported.
        setupStatusBar();
        BTAudioAplication.getInstance().addActivity(this);
        deviceController = DeviceController.getInstance();

        // Titled activities on a supported status bar get the spacer layout; all others use
        // activity_base directly. Either way content_frame exists to take the subclass view.
        if (!hasNoTitle() && statusBarSupported) {
            setupStatusBarLayout();
        } else {
            setContentView(R.layout.activity_base);
        }
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        View view = View.inflate(this, getContentLayoutId(), null);
        contentFrame.addView(view);
        // Binding targets the inflated content view, so subclass @Bind fields are ready when
        // initData runs next.
        ButterKnife.bind(this, view);
        initData(savedInstanceState);
        // The guard covers a subclass that already registered in initData, since EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews looks up the bar views, so it must come before updatePlayButton and
        // updateMusicInfo, which write to them.
        initViews();
        updatePlayButton();
        registerMusicReceiver();
        updateMusicInfo();
    }

    /**
     * Reflects only MusicController's state; updateMusicInfo then corrects the icon for the online
     * source when a current track exists.
     */
    private void updatePlayButton() {
        if (MusicController.getInstance().isPlaying()) {
            playImage.setImageResource(R.drawable.ic_pause);
        } else {
            playImage.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * 初始化歌曲信息
     */
    private void updateMusicInfo() {
        // Any music index other than the three handled leaves currentMusic null, so the app name is shown.
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        MusicInfo currentMusic = null;
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            currentMusic = MusicController.getInstance().getCurrentMusic();
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            currentMusic = OnlineMediaManager.getInstance().getCurrentMusic();
        }
        if (currentMusic != null) {
            boolean isPlaying = false;
            if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                isPlaying = MusicController.getInstance().isPlaying();
            } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                isPlaying = OnlineMediaManager.getInstance().isPlaying();
            }
            if (isPlaying) {
                playImage.setImageResource(R.drawable.ic_pause);
            } else {
                playImage.setImageResource(R.drawable.ic_play);
            }

            nameText.setText(currentMusic == null ? getString(R.string.app_name) : currentMusic.getName());
            artistText.setText(currentMusic == null ? getString(R.string.app_name) : currentMusic.getArtist());
            // The cast applies before the division. For example, a duration of 185000 gives a max
            // of 185, the same scale progressUpdater writes from getCurrentSecond.
            progressBar.setMax(currentMusic != null ? (int) currentMusic.getDuration() / 1000 : 0);


            // Removing before posting keeps repeated refreshes from stacking several one-second
            // loops on the handler.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        } else {
            nameText.setText(R.string.app_name);
            artistText.setText(R.string.app_name);
            // Progress is zeroed, but the max and the play icon keep their previous values.
            progressBar.setProgress(0);
        }
    }

    /**
     * 播放条、播放键、下一首键初始化
     */
    private void initViews() {
        playLayout = (LinearLayout) findViewById(R.id.lay_play_ui);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        nameText = (TextView) findViewById(R.id.tv_name);
        artistText = (TextView) findViewById(R.id.tv_artist);
        playImage = (ImageView) findViewById(R.id.img_play);

        // A hidden bar is set to GONE, but its click listeners are still attached below.
        if (isPlayUiVisible()) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }

        // Tapping the bar body opens the full player, subject to the device-mode check in
        // openPlayMusicActivity.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayMusicActivity();
            }
        });

        findViewById(R.id.lay_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the device link is up and workMode is not 6, play/pause goes to the
                // device as command 5. Otherwise the phone-side player for the current music index is
                // toggled.
                if (deviceController.isConnected() && DeviceController.workMode != 6) {
                    deviceController.sendCommand((byte) 5);
                } else {
                    int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                    if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                        toggleLocalPlayback();
                    } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                        // Online music toggles OnlineMediaManager through toggleOnlinePlayback.
                        toggleOnlinePlayback();
                    }
                }
            }
        });

        findViewById(R.id.lay_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as play/pause: command 6 goes to the device, or else the phone-side
                // player for the music index skips ahead. Other indices do nothing.
                if (deviceController.isConnected() && DeviceController.workMode != 6) {
                    deviceController.sendCommand((byte) 6);
                } else {
                    int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                    if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                        MusicController.getInstance().next();
                    } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                        OnlineMediaManager.getInstance().playNext();
                    }
                }
            }
        });
    }


    /**
     * A no-arg Handler binds to the looper of the thread constructing the activity, so
     * progressUpdater runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Self-rescheduling loop: each run writes the current position and posts itself again 1000 ms
     * later. It stops through removeCallbacks in updateMusicInfo, getEventBus or onDestroy, or
     * when progressBar is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (BaseShowPlayerActivity.this.progressBar != null) {
                // 获取当前播放时间并更新进度条
                int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                // Indices other than local, playlist or online leave the position at 0.
                int currentPosition = 0;
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    currentPosition = MusicController.getInstance().getCurrentSecond();
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    currentPosition = OnlineMediaManager.getInstance().getCurrentSecond();
                }
                BaseShowPlayerActivity.this.progressBar.setProgress(currentPosition);
                BaseShowPlayerActivity.this.handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Receives the ACTION_UPDATE_UI broadcasts set up in registerMusicReceiver and re-reads the
     * current track into the bar.
     */
    private class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.ACTION_UPDATE_UI)) {
                updateMusicInfo();
            }

        }
    }

    /**
     * Vertical root: a red spacer of status-bar height on top, then the activity_base frame that
     * takes the content layout. The frame gets weight 1 so it fills the remaining height.
     */
    private void setupStatusBarLayout() {
        statusBarView = new TextView(this);
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);
        LinearLayout ll_root = new LinearLayout(this);
        ll_root.setOrientation(LinearLayout.VERTICAL);

        statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        // The height comes from DisplayUtils.getStatusBarHeight, so the content starts below the
        // system status bar, which setupStatusBar lets the window draw under.
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight()));

        ll_root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        ll_root.addView(statusBarView);
        ll_root.addView(view);
        this.setContentView(ll_root);
    }

    /**
     * On Marshmallow and up, the window lays out under a transparent status bar with the
     * light-status-bar bit set, and statusBarSupported becomes true. Below that, support depends
     * on getStatusBarStyle; when a vendor probe succeeds, the status bar is made translucent on
     * KitKat and later.
     */
    public void setupStatusBar() {
        statusBarSupported = false;
        if (isMarshmallow()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar; the
            // spacer from setupStatusBarLayout fills that area.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarSupported = true;
            setLightStatusBar(true);
            // getStatusBarStyle is not a pure query: a successful probe calls a vendor setter with
            // dark false, which clears that vendor's dark-icon flag on this window.
            if (getStatusBarStyle(this) != -1) {
                if (isKitKat())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (getStatusBarStyle(this) != -1) {
                statusBarSupported = true;
                if (isKitKat())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    //获取当前状态栏格式，1为miui，2为flyme，-1为其它(默认)
    public static int getStatusBarStyle(Activity activity) {
        // The first setter that succeeds decides the result, and a successful call also changes
        // the window's flags. Below API 19 no probe runs and -1 is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkStatusIcon(activity.getWindow(), false)) {
                return 1;
            } else if (setMeizuDarkStatusIcon(activity.getWindow(), false)) {
                return 2;
            }
        }
        return -1;
    }


    /**
     * Reads a static bit and an instance flags field from WindowManager.LayoutParams by
     * reflection, sets or clears the bit, and writes the params back. Any missing field or access
     * failure is swallowed and leaves false, so the result also tells whether the fields exist.
     * Example: flags 0b0110 with bit 0b0100 and dark false gives 0b0010.
     */
    public static boolean setMeizuDarkStatusIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) works because the bit field is static; the flags field is read from
                // this window's params instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes hands the edited params back to the window so the change is
                // applied.
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Loads a vendor LayoutParams class and calls setExtraFlags(value, mask) on the window by
     * reflection. Returns true only if the class, field and method all resolve and the call
     * succeeds.
     */
    public static boolean setMiuiDarkStatusIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Both calls pass the flag as the mask, so only that bit changes: a value equal to
                // the flag sets it and 0 clears it.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Sets or clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR while keeping the other visibility bits, so
     * the layout flags from setupStatusBar survive. The only caller here passes true, after the
     * Marshmallow check.
     */
    public void setLightStatusBar(boolean dark) {
        if (isKitKat()) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否support 4.4以上版本
     */
    public boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and removing the pending runnable stop callbacks into this
        // activity once its views are gone.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
            musicReceiver = null;
        }
        if (progressUpdater != null && handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        destroyed = true;
        // Clears the fields bound in onCreate.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        // Matches addActivity in onCreate.
        BTAudioAplication.getInstance().removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The superclass is not called, so only the "destroy" flag goes into the bundle and the
     * framework's own view and fragment state is not saved.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("destroy", true);
    }

    /**
     * 点击播放按钮
     * 播放和暂停控制
     */
    public void toggleLocalPlayback() {
        // Nothing happens until MusicController reports prepared. The icon is set at once rather
        // than after an ACTION_UPDATE_UI broadcast.
        if (MusicController.getInstance().isPrepared()) {
            if (MusicController.getInstance().isPlaying()) {
                MusicController.getInstance().pause();
                playImage.setImageResource(R.drawable.ic_play);
            } else {
                MusicController.getInstance().resume();
                playImage.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Unlike the local toggle there is no prepared check; play is called whenever
     * OnlineMediaManager reports not playing.
     */
    public void toggleOnlinePlayback() {
        if (OnlineMediaManager.getInstance().isPlaying()) {
            OnlineMediaManager.getInstance().pause();
            playImage.setImageResource(R.drawable.ic_play);
        } else {
            OnlineMediaManager.getInstance().play();
            playImage.setImageResource(R.drawable.ic_pause);
        }
    }

    private void openPlayMusicActivity() {
        // && binds tighter than ||: the player opens when disconnected, or when connected with
        // workMode other than 7, 4 or 5.
        if (!deviceController.isConnected() || DeviceController.workMode != 7
                && DeviceController.workMode != 4 && DeviceController.workMode != 5) {
            Intent intent = new Intent(this, PlayMusicActivity.class);
            // On the phone-side path the progress is in the per-second scale set in
            // updateMusicInfo; on the device path it is whatever the last type-1 packet set.
            intent.putExtra("getProgress", progressBar.getProgress());
            startActivity(intent);
            overridePendingTransition(R.anim.translate_in, R.anim.translate_null);
        }
    }

    /**
     * The synchronized null check keeps at most one MusicReceiver registered per activity;
     * onDestroy unregisters it.
     */
    private synchronized void registerMusicReceiver() {
        if (musicReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.ACTION_UPDATE_UI);
            musicReceiver = new MusicReceiver();
            registerReceiver(musicReceiver, filter);
        }
    }


    /**
     * Handles device status packets, where byte 1 picks the type: type 1 carries play state and
     * four 16-bit values, and type 2 carries the title. The phone-side progress loop is stopped
     * first so it cannot overwrite positions taken from the packet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage message) {
        if (message.message.equals(AppConstants.ACTION_SPP_USB_TF)) {
            handler.removeCallbacks(progressUpdater);
            byte[] data = (byte[]) message.value;
            // In type 1, byte 3 is 1 when playing. Bytes 4-5, 6-7, 8-9 and 10-11 are each passed
            // to bytesToShort with the higher index first, giving current time, total time, track
            // index and track count. The packet must have at least 12 bytes.
            if (data[1] == 1) {
                boolean isPlaying = data[3] == 1;
                int currentTime = ConvertUtils.bytesToShort(data[5], data[4]);
                int totalTime = ConvertUtils.bytesToShort(data[7], data[6]);
                int currentIndex = ConvertUtils.bytesToShort(data[9], data[8]);
                int totalCount = ConvertUtils.bytesToShort(data[11], data[10]);
                if (isPlaying) {
                    playImage.setImageResource(R.drawable.ic_pause);
                } else {
                    playImage.setImageResource(R.drawable.ic_play);
                }
                if (nameText != null) {
                    // The title comes from an earlier type-2 packet; the artist is cleared because
                    // these packets carry none.
                    nameText.setText(trackTitle);
                }
                if (artistText != null) {
                    artistText.setText("");
                }
                if (progressBar != null) {
                    // Max and progress come straight from the packet with no scaling, unlike the
                    // phone-side path.
                    progressBar.setMax(totalTime);
                    progressBar.setProgress(currentTime);

                }
            } else if (data[1] == 2) {
                // Type 2: everything from byte 3 on is the track title, decoded with the platform
                // default charset. A packet under 3 bytes gives a negative array size.
                byte[] titleBytes = new byte[data.length - 3];
                System.arraycopy(data, 3, titleBytes, 0, titleBytes.length);
                trackTitle = new String(titleBytes);
            }
        }
    }


    /**
     * Called after the content view is bound and before EventBus registration and initViews, so
     * the bar views are not yet looked up.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Read twice in onCreate: before super.onCreate, to drop the title and stop outside touches
     * from finishing the activity, and again to pick the root layout. It should return the same
     * value both times.
     */
    protected abstract boolean hasNoTitle();

    /**
     * Inflated into content_frame and bound with ButterKnife.
     */
    protected abstract int getContentLayoutId();

    /**
     * Read once in initViews; false sets the bar to GONE.
     */
    protected abstract boolean isPlayUiVisible();

}
