/*
 * Runs the app's main screen: a sliding side menu swaps fragments in a content frame, and a bottom
 * play bar shows and controls whichever source is active, the local player, the online player or
 * the connected device. initData wires the voice client, registers a broadcast receiver and picks
 * the first fragment. Connection events arriving through getEventBus then re-key the voice client
 * to the device and retry a lost link a limited number of times. The current music index in the
 * application object decides which player each click, refresh and progress tick talks to. A
 * one-second runnable keeps the progress bar moving until releaseResources tears everything down
 * in onDestroy.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.a_2;
import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.AudioFocusManager;
import com.quavidex.btsmartaudio.util.ConvertUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.fragment.DeviceConnectFragment;
import com.quavidex.btsmartaudio.fragment.EQFragment;
import com.quavidex.btsmartaudio.fragment.FmFragment;
import com.quavidex.btsmartaudio.fragment.IntelligentVoiceFragment;
import com.quavidex.btsmartaudio.fragment.LightFragment;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.RedioMusicSystemFragment;
import com.quavidex.btsmartaudio.fragment.RemoteControlFragment;
import com.quavidex.btsmartaudio.fragment.SongSheetFragment;
import com.quavidex.btsmartaudio.fragment.TWSFragment;
import com.quavidex.btsmartaudio.receiver.SpeechIntentReceiver;
import com.quavidex.btsmartaudio.ui.SlidingMenu;
import com.quavidex.btsmartaudio.ui.UpgradeDialog;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;
import com.demo.sisyphus.hellorobot.voice.VoiceController;
import com.demo.sisyphus.hellorobot.net.TulingClient;
import com.google.gson.Gson;

/**
 * 主界面Activity
 */
public class MainActivity extends BaseActivity {

    /**
     * Handler used only to repeat progressRunnable; it is created with the activity, so the
     * runnable's ticks run on the same thread as the views it updates.
     */
    private Handler handler = new Handler();

    /** 绑定左侧Slidingmenu*/
    @Bind(R.id.drawer_layout)
    SlidingMenu mSlidingMenu;

    @Bind(R.id.content_frame)
    FrameLayout contentFrame;

    @Bind(R.id.imageView1)
    ImageView imageView1;

    @Bind(R.id.lay_open)
    RelativeLayout layOpen;

    @Bind(R.id.lay_next)
    RelativeLayout layNext;

    @Bind(R.id.lay_play)
    RelativeLayout layPlay;

    @Bind(R.id.main_content)
    LinearLayout mainContent;

    /** 底部播放暂停按钮*/
    @Bind(R.id.img_play)
    ImageView imgPlay;

    /** 侧滑透明View*/
    @Bind(R.id.img_transparent)
    ImageView imgTransparent;

    @Bind(R.id.lay_play_ui)
    LinearLayout layPlayUI;

    /** 底部进度条*/
    @Bind(R.id.progressBar1)
    ProgressBar progressBar;

    /** 底部显示的歌曲名*/
    @Bind(R.id.tv_name)
    TextView tvName;

    /** 底部显示的歌手名*/
    @Bind(R.id.tv_artist)
    TextView tvArtist;

    /**
     * Gets the status bar height as top padding in setupViews when immersive mode is on, so the
     * title row sits below the status bar.
     */
    @Bind(R.id.title_bar)
    LinearLayout mTitleBar;

    @Bind(R.id.slide_menu_music)
    TextView tvMenuMusic;

    @Bind(R.id.slide_titile_voice)
    TextView tvSlideTitileVoice;

    @Bind(R.id.slide_menu_remote_control)
    TextView tvRemoteControl;

    @Bind(R.id.slide_menu_playlist)
    TextView tvMenuPlaylist;

    @Bind(R.id.slide_menu_ok)
    TextView tvMenuOk;

    /**
     * Shows connected or not connected text; it is set in initData and rewritten by the connection
     * events in getEventBus.
     */
    @Bind(R.id.slide_menu_state)
    TextView slideState;

    @Bind(R.id.slide_menu_fm)
    TextView tvMenuFm;

    @Bind(R.id.slide_menu_tws)
    TextView tvMenuTws;

    @Bind(R.id.slide_menu_eq)
    TextView tvMenuEq;

    @Bind(R.id.slide_menu_upgrade)
    TextView tvMenuUpgrade;

    @Bind(R.id.slide_menu_light)
    TextView tvMenuLight;

    /**
     * Filled in setupViews with "V" plus the version name.
     */
    @Bind(R.id.tv_version)
    TextView mVersion;

    @Bind(R.id.lay_swapkey)
    LinearLayout laySwapKey;

    /** 点击了侧边按钮*/
    private View selectedMenuView;

    /** 当前显示的fragment*/
    private Fragment currentFragment;
    /**
     * Holds the last fragment chosen from the menu and is never reset, so a menu item that sets no
     * class, such as upgrade, re-shows whatever was chosen before.
     */
    private Class<? extends Fragment> pendingFragmentClass;
    /** 用于退出程序的按下时间计时*/
    private long lastBackPressTime;
    /** 标识音乐电台模式*/
    private static boolean isRadioMode;

    /**
     * Static handle returned by getInstance; it is set in initData, so it is null until the first
     * initData has run.
     */
    private static MainActivity instance;
    /**
     * Set in initData and cleared on the confirming back press; UpdateListener checks it so that
     * no update screen is launched once exit has begun.
     */
    private Context context;
    /**
     * Obtained in onResume and used again in releaseResources to drop the media button
     * registration.
     */
    private AudioManager audioManager;
    @Bind(R.id.slide_menu_connect)
    RelativeLayout slideMenuConnect;
    /**
     * Names SpeechIntentReceiver as the component that gets hardware media button events; it is
     * non-null only after the first onResume.
     */
    private ComponentName mediaButtonReceiver;

    /**
     * The activity draws its own title bar from the layout, so the base class's title is hidden.
     */
    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Lets other components reach the running main screen; the method is synchronized, the field
     * it reads is not.
     */
    public static synchronized MainActivity getInstance() {
        return instance;
    }

    /**
     * 主页面逻辑判断的处理
     * @param args
     */
    @Override
    protected void initData(Bundle args) {
        // Resets the voice client to the phone's own identity with no device id; when a device is
        // already connected, the block further down replaces both with ids derived from the
        // device.
        VoiceManager.getInstance(this).readAndroidId(this);
        VoiceManager.getInstance(this).setDeviceId(null);
        // 初始化 是否为测试状态
        TulingClient.getInstance(this).setTestMode(false);
        // Routes the voice client's incoming messages to messageHandler and hands its callbacks to
        // the online media manager, so remote music commands reach the online player.
        robotClient = VoiceManager.getInstance(this);
        robotClient.setMessageHandler(messageHandler);
        robotClient.setTulingCallback(OnlineMediaManager.getInstance());
        // Published before the views are touched so that other code calling getInstance during the
        // rest of setup already sees this activity.
        instance = this;
        context = this;
        // Registered here and unregistered in releaseResources; the play bar refresh depends on
        // this receiver being active.
        registerPlaybackReceiver();
        updatePlayButton();
        setupViews();
        DeviceScanBean scanBean = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
        // Both the controller and the application's stored scan result must agree on a device
        // before the menu reports connected.
        if (deviceController.isConnected() && scanBean != null && scanBean.getDevice() != null) {
            slideState.setText(R.string.slide_menu_state_yes);
        } else {
            slideState.setText(R.string.slide_menu_state_no);
        }
        // The static flag survives activity restarts within the process and picks the radio page
        // over the connection page as the first fragment.
        if (isRadioMode) {
            showFragment(MusicRadioStationFragment.class);
        } else {
            showFragment(DeviceConnectFragment.class);
        }

        // 检测联网状态去联网更新
        if (isNetworkConnected() && BTAudioAplication.UPDATE_IS_UPDATE) {
            // UpdateListener.a receives the outcome and decides whether to open the update screen.
            com.baidu.autoupdatesdk.b.a(this, new UpdateListener());
            BTAudioAplication.UPDATE_IS_UPDATE = false;
        }

        // Repeats the DEVICE_CONNECTED handling from getEventBus for a device that is already
        // linked when the screen starts, so the two blocks need to be changed together.
        if (DeviceController.getInstance().isConnected()) {
            BluetoothDevice device = BTAudioAplication.getInstance().getmDevice();
            if (null != device && !TextUtils.isEmpty(device.getAddress())) {
                VoiceManager.getInstance(context)
                        .setDeviceId("ai00" + device.getAddress().replace(":", ""));
                VoiceManager.getInstance(context)
                        .setAndroidId("ai00" + device.getAddress().replace(":", ""));
            }
            // Pending voice messages are dropped before the new client id is requested, so nothing
            // queued for the previous identity goes out under the new one.
            VoiceManager.getInstance(context).cancelMessages();
            VoiceManager.getInstance(context).requestTopicClientId();

            // Re-sends the last stored online music message, if one exists, so the device can pick
            // up that music again.
            MessageEven msg = AppPrefs.getRecentOnlineMusic();
            if (msg != null) {
                VoiceManager.getInstance(context).sendMessageEven(msg, 2);
            }
            // Binding happens only when the android id carries the device prefix, which is the
            // case only when a device address was applied just above.
            if (VoiceManager.getInstance(context).getAndroidId(context).startsWith("ai00")) {
                VoiceManager.getInstance(context).bindDevice();
            }
            // 设备数据初始化
            deviceController.initDeviceData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is redone on every resume; unregistering first keeps a single registration
        // for this component while making it the current media button receiver again.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), SpeechIntentReceiver.class.getName());
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    /**
     * 判断网络连接是否成功
     * @return
     */
    public boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when there is no active network, which this treats as
        // not connected; a connection still being set up counts as connected.
        NetworkInfo networkInfo = ((ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * 取得当前应用的版本号
     * @return 版本号,取得失败则返回空字串
     */
    public String getAppVersionName() {
        // Returns an empty string when the package lookup fails, which the update check then
        // treats as a version different from any reported one.
        String sVersionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            sVersionName = info.versionName;
            // A null versionName makes this call throw, and the catch below turns that case into
            // the empty string as well.
            sVersionName.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            sVersionName = "";
        }
        return sVersionName;
    }


    /**
     * 初始化布局显示
     */
    private void setupViews() {
        // 显示版本号
        mVersion.setText("V" + ConvertUtils.getVersionName(this));

        // 取得状态栏高度并设置给titlebar
        if (immersiveEnabled) {
            // Only applied in immersive mode, where content is drawn under the status bar.
            mTitleBar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
        // While the menu is open, the transparent overlay is shown to catch taps outside the menu
        // (onClick closes the menu for it) and the status bar switches to its dark style.
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpenChanged(boolean isOpen) {
                imgTransparent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                setDarkStatusBar(isOpen);
            }
        });
    }

    /**
     * 操作播放
     * @param isVisible
     */
    private void setPlayUiVisible(boolean isVisible) {
        // Guards against being called after the view fields have been cleared.
        if (layPlayUI != null) {
            if (isVisible) {
                layPlayUI.setVisibility(View.VISIBLE);
            } else {
                layPlayUI.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 播放的广播
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DEVICE_CONNECTED is also in the filter, but only ACTION_UPDATE_UI triggers a
            // refresh.
            if (intent.getAction().equals(AppConstants.ACTION_UPDATE_UI)) {
                refreshPlayerUi();
            }
        }
    }

    private PlaybackReceiver playbackReceiver;

    /**
     * Called once from initData; calling it twice would register a second receiver while only the
     * latest one is kept for unregistering.
     */
    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter playback = new IntentFilter();
        playback.addAction(AppConstants.ACTION_UPDATE_UI);
        playback.addAction(AppConstants.DEVICE_CONNECTED);
        // 注册广播
        registerReceiver(playbackReceiver, playback);
    }


    /**
     * 打开slidingmenu
     */
    public void openMenu() {
        mSlidingMenu.openMenu();
    }


    /**
     * 关闭侧边slidingmenu
     */
    private void closeMenu() {
        mSlidingMenu.closeMenu();
    }

    /** 标题栏左键：打开或关闭侧边slidingmenu */
    public void toggleMenu() {
        // Used by the title bar's left button; the open state is read from the menu itself, so no
        // separate flag can drift out of step.
        if (mSlidingMenu.isOpen()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * 设置播放按钮
     */
    private void updatePlayButton() {
        // Reads only the local player, which fits the start-up moment when it runs; later updates
        // follow the active source through refreshPlayerUi.
        if (MusicController.getInstance().isPlaying()) {
            imgPlay.setImageResource(R.drawable.ic_pause);
        } else {
            imgPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * 根据音乐类型刷新对应的控制界面
     */
    private void refreshPlayerUi() {
        // Picks the player by the current music index: local and playlist share the local player,
        // online uses the online manager, and any other index leaves info null and resets the bar.
        MusicInfo info = null;
        int currentMusicIndex = BTAudioAplication.getInstance().getMusicIndex();

        if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            info = MusicController.getInstance().getCurrentMusic();
        } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            info = OnlineMediaManager.getInstance().getCurrentMusic();
        }
        if (info != null) {
            if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                if (MusicController.getInstance().isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.ic_play);
                }
            } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                if (OnlineMediaManager.getInstance().isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.ic_play);
                }
            }
            tvName.setText(info != null ? info.getName() : getString(R.string.app_name));
            tvArtist.setText(info != null ? info.getArtist() : getString(R.string.app_name));
            // Duration is cast to int and then divided by 1000, so the bar's maximum is in whole
            // seconds; for example 215000 ms gives 215, matching the per-second values
            // progressRunnable writes.
            progressBar.setMax(info != null ? (int)info.getDuration() / 1000 : 0);
            // Removing before posting keeps exactly one progress loop running, however many UI
            // broadcasts arrive.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        } else {
            tvName.setText(R.string.app_name);
            tvArtist.setText(R.string.app_name);
            progressBar.setMax(0);
            imgPlay.setImageResource(R.drawable.ic_play);
            // Progress is zeroed by hand here because no progress loop is restarted on this path.
            progressBar.setProgress(0); 
        }
    }

    /**
     * Single handler for every clickable view bound by the view binder; the listed ids must match
     * the views that the binder wires to this method.
     */
    @OnClick({
            R.id.lay_play_ui, R.id.lay_play, R.id.lay_next, R.id.img_transparent,
            R.id.slide_menu_music, R.id.slide_menu_playlist, R.id.slide_menu_fm,
            R.id.slide_titile_voice, R.id.slide_menu_remote_control, R.id.slide_menu_tws,
            R.id.slide_menu_eq, R.id.slide_menu_ok, R.id.slide_menu_light,
            R.id.slide_menu_upgrade, R.id.slide_menu_connect
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 播放界面
            case R.id.lay_play_ui:
                openPlayMusicActivity();
                break;
            // 播放/暂停
            case R.id.lay_play:
                // While connected and workMode is not 6, the key goes to the device as command
                // 5 and the phone's players are left alone.
                if (deviceController.isConnected() && DeviceController.workMode != 6) {
                    // The byte values sent for play and next are device protocol commands taken as
                    // they stand.
                    deviceController.sendCommand((byte)5);
                } else {
                    int currentMusicIndex = BTAudioAplication.getInstance().getMusicIndex();
                    if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                        toggleLocalPlayback();
                    } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                        toggleOnlinePlayback();
                    }
                }
                break;
            // 下一曲
            case R.id.lay_next:
                if (deviceController.isConnected() && DeviceController.workMode != 6) {
                    deviceController.sendCommand((byte)6);
                } else {
                    int currentMusicIndex = BTAudioAplication.getInstance().getMusicIndex();
                    if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                        MusicController.getInstance().next();
                    } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                        OnlineMediaManager.getInstance().playNext();
                    }
                }
                break;
            // The overlay exists only while the menu is open, so tapping it simply closes the
            // menu.
            case R.id.img_transparent:
                closeMenu();
                break;
            // Every remaining id is a side menu entry.
            default:
                selectMenuItem(v);
        }
    }

    /**
     * 在线操作
     */
    public void toggleOnlinePlayback() {
        // Updates the icon right away from the state before the call instead of waiting for a
        // player callback.
        if (OnlineMediaManager.getInstance().isPlaying()) {
            OnlineMediaManager.getInstance().pauseAndReport();
            imgPlay.setImageResource(R.drawable.ic_play);
        } else {
            OnlineMediaManager.getInstance().playAndReport();
            imgPlay.setImageResource(R.drawable.ic_pause);
        }
    }
    /**
     * 打开音乐播放的界面
     */
    private void openPlayMusicActivity() {
        // && binds tighter than ||. The player page opens when not connected, or when connected
        // with workMode other than 7, 4 and 5; otherwise the click does nothing.
        if (!deviceController.isConnected() || DeviceController.workMode != 7
                && DeviceController.workMode != 4
                && DeviceController.workMode != 5) {
            // The current bar position is passed along so the player screen can start from the
            // same second.
            Intent intent = new Intent(MainActivity.this, PlayMusicActivity.class);
            intent.putExtra("getProgress", progressBar.getProgress());
            MainActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.translate_in, R.anim.translate_null);
        }
    }

    /**
     * 选择左侧菜单发生事件
     */
    private void selectMenuItem(View view) {
        // Marks the item first, then maps it to a fragment class. Upgrade opens a dialog and
        // leaves the previous class in place, so showFragment re-shows that page and closes the
        // menu; if upgrade is the first item ever chosen, the fallback below shows the connection
        // page.
        setMenuItemSelected(view);
        switch (view.getId()) {
            case R.id.slide_menu_music:
                pendingFragmentClass = MusicRadioStationFragment.class;
                break;
            case R.id.slide_menu_fm:
                pendingFragmentClass = FmFragment.class;
                break;
            case R.id.slide_menu_playlist:
                pendingFragmentClass = SongSheetFragment.class;
                break;
            case R.id.slide_titile_voice:
                // Voice starts recognition without switching pages, because the check at the end
                // skips showFragment for this class, which also leaves the menu open.
                pendingFragmentClass = IntelligentVoiceFragment.class;
                VoiceController.getInstance(this).startRecognition();
                break;
            case R.id.slide_menu_remote_control:
                pendingFragmentClass = RemoteControlFragment.class;
                break;
            case R.id.slide_menu_tws:
                pendingFragmentClass = TWSFragment.class;
                break;
            case R.id.slide_menu_eq:
                pendingFragmentClass = EQFragment.class;
                break;
            case R.id.slide_menu_ok:
                pendingFragmentClass = RedioMusicSystemFragment.class;
                break;
            case R.id.slide_menu_light:
                pendingFragmentClass = LightFragment.class;
                break;
            case R.id.slide_menu_upgrade:
                showUpgradeDialog();
                break;
            case R.id.slide_menu_connect:
                pendingFragmentClass = DeviceConnectFragment.class;
                break;
            default:
                break;
        }
        if (pendingFragmentClass == null) {
            pendingFragmentClass = DeviceConnectFragment.class;
        }
        if (IntelligentVoiceFragment.class != pendingFragmentClass) {
            showFragment(pendingFragmentClass);
        }
    }

    /**
     * Keeps at most one menu item in the selected state; the upgrade item never takes the
     * selection, so the highlighted page stays marked while its dialog is open.
     */
    private void setMenuItemSelected(View view) {
        if (view.getId() != R.id.slide_menu_upgrade) {
            if (selectedMenuView != null) {
                if (view != selectedMenuView)
                    selectedMenuView.setSelected(false);
            }
            view.setSelected(true);
            selectedMenuView = view;
        }
    }

    /** 显示更新窗口*/
    private void showUpgradeDialog() {
        new UpgradeDialog(this);
    }

    /**
     * Does nothing until the local player reports it is prepared, so a tap before any track has
     * loaded leaves both player and icon unchanged.
     */
    public void toggleLocalPlayback() {
        if (MusicController.getInstance().isPrepared()) {
            if (MusicController.getInstance().isPlaying()) {
                MusicController.getInstance().pause();
                imgPlay.setImageResource(R.drawable.ic_play);
            } else {
                MusicController.getInstance().resume();
                imgPlay.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * 处理APP 左侧slidingmenu的布局显示
     * @param fragmentClass
     */
    public void showFragment(Class<? extends Fragment> fragmentClass) {
        // The bottom play bar appears only for the music station and song list pages and is hidden
        // for all others.
        if (fragmentClass == MusicRadioStationFragment.class || fragmentClass == SongSheetFragment.class) {
            setPlayUiVisible(true);
        } else {
            setPlayUiVisible(false);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are tagged with their class name and looked up again, so each page is created
        // once and afterwards hidden and shown, keeping its state between visits.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Hiding is skipped when the same page is chosen again, so re-selecting a page just shows
        // it.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.content_frame, fragment, fragmentClass.getName());
        } else {
            transaction.show(fragment);
        }
        // Commits even if the activity state has already been saved, which avoids an exception at
        // the cost of losing this change should the activity be recreated.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        // Every page switch also closes the side menu.
        closeMenu();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs after the base class's own teardown.
        releaseResources();
    }

    /**
     * 释放APP资源
     */
    private void releaseResources() {
        // The order follows setup: receivers and the progress loop stop first, then MQTT and the
        // device link are closed, then local playback is released and audio focus dropped.
        if(playbackReceiver != null){
            unregisterReceiver(playbackReceiver);
        }

        if(progressRunnable != null && handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        // audioManager is assigned in the same onResume that sets this field, so it is present
        // whenever this branch runs.
        if(mediaButtonReceiver != null){
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        MqttClientManager.getInstance().disconnect();
        // Clearing the stored device before disconnecting means no later handler can reconnect to
        // it from the application object.
        BTAudioAplication.getInstance().setmDevice(null);
        DeviceController.getInstance().disconnect();

        MusicController.getInstance().release();
        // 清除本地歌曲播放列表
        MusicController.getInstance().clearList();
        PlayerManager.getInstance().reset();
        AudioFocusManager.getInstance().setAudioFocus(false);//清除音频焦点
    }

    /** 退出页面*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 2000 ms. With lastBackPressTime at 10000, a press at
        // 11500 (gap 1500) exits, while a press at 12500 (gap 2500) shows the toast again and
        // restarts the window. The field starts at 0, so the first press always shows the toast.
        // Back is always consumed; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                context = null;
                BTAudioAplication.getInstance().FinishActivity();
            }
            return true;
        }
        return false;
    }

    /**
     * 注册EventBus工具，发送消息，捕获消息
     * @param messageEvent
     */
    @Override
    public void getEventBus(EventBusMessage messageEvent) {
        super.getEventBus(messageEvent);
        String tag = messageEvent.message;
        // Mirrors the already-connected block in initData, then resets the failure counter so the
        // retry budget starts over after each successful connection.
        if (AppConstants.DEVICE_CONNECTED.equals(messageEvent.message)) {
            // 连接成功
            slideState.setText(R.string.slide_menu_state_yes);
            BluetoothDevice device = BTAudioAplication.getInstance().getmDevice();
            if (null != device && !TextUtils.isEmpty(device.getAddress())) {
                VoiceManager.getInstance(context)
                        .setDeviceId("ai00" + device.getAddress().replace(":", ""));
                VoiceManager.getInstance(context)
                        .setAndroidId("ai00" + device.getAddress().replace(":", ""));
                Log.e("MainActivity", "mdevice=" + device.getAddress().replace(":", ""));
            }
            VoiceManager.getInstance(context).cancelMessages();
            // 连接成功后请求设备端的clientId
            VoiceManager.getInstance(context).requestTopicClientId();

            MessageEven msg = AppPrefs.getRecentOnlineMusic();
            if (msg != null) {
                VoiceManager.getInstance(context).sendMessageEven(msg, 2);
            }
            if (VoiceManager.getInstance(context).getAndroidId(context).startsWith("ai00")) {
                VoiceManager.getInstance(context).bindDevice();
            }

            deviceController.initDeviceData();

            connectFailCount = 0;

        } else if (AppConstants.DEVICE_DISCONNECTED.equals(messageEvent.message)) {
            // 连接断开
            slideState.setText(R.string.slide_menu_state_no);

            MqttClientManager.getInstance().disconnect();
            VoiceManager.getInstance(context).cancelMessages();

            VoiceManager.getInstance(context).setDeviceId(null);
            VoiceManager.getInstance(context).readAndroidId(context);
            sendBroadcast(new Intent("action.replacefragment"));
            connectFailCount += 1;

            BluetoothDevice device = BTAudioAplication.getInstance().getmDevice();
            // 断开次数达到5次后不再自动重连，跳转到连接页面
            if (connectFailCount >= 5 || connectFailCount == 0) {
                // 跳转到连接的页面进行重连 connect
                if (currentFragment != null && !(currentFragment instanceof DeviceConnectFragment)) {
                    if (null != device && !TextUtils.isEmpty(device.getAddress())) {
                        ConnectDeviceActivity.launch(this);
                    }
                }
            } else {
                // Below the limit the same device is reconnected straight away: disconnect, a 10
                // ms pause on the current thread, then connect. With the counter at 1 to 4 this
                // path runs; from the fifth loss on, the branch above opens the connection screen
                // instead, as long as the connection page is not already showing.
                if (null != device && !TextUtils.isEmpty(device.getAddress()) && null != DeviceController.getInstance()) {
                    DeviceController.getInstance().disconnect();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DeviceController.getInstance().connect(device);
                }
            }
        }

        // tag is compared separately from the connection branches above, so a status message runs
        // only this block.
        if (tag.equals(AppConstants.DEVICE_MUSIC_STATUS)) {
            // The local progress loop is stopped first so that its one-second ticks do not
            // overwrite the position reported by the device.
            handler.removeCallbacks(progressRunnable);
            // value must be a byte array for this tag; data[1] selects the packet kind and the
            // fields start at index 3.
            byte[] data = (byte[])messageEvent.value;
            // 查询当前音乐播放状态
            if (data[1] == 0x01) {
                boolean isPlaying = data[3] == 0x01 ? true : false;
                // Each field spans two bytes and is built by bytesToShort with the higher-index
                // byte passed first: position 4-5, total 6-7, track index 8-9, track count 10-11.
                // A status packet therefore needs at least 12 bytes.
                int currentTime = ConvertUtils.bytesToShort(data[5], data[4]);
                int totalTime = ConvertUtils.bytesToShort(data[7], data[6]);
                int currentIndex = ConvertUtils.bytesToShort(data[9], data[8]);
                int totalCount = ConvertUtils.bytesToShort(data[11], data[10]);
                if (isPlaying) {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlay.setImageResource(R.drawable.ic_play);
                }
                // The title comes from the most recent 0x02 packet and is empty until one arrives;
                // the artist line is cleared because these packets carry no artist.
                tvName.setText(currentTrackTitle);
                tvArtist.setText("");
                progressBar.setMax(totalTime);
                progressBar.setProgress(currentTime);
            } else if (data[1] == 0x02) {
                // Everything after the three header bytes is the title, decoded with the
                // platform's default charset; for a 10-byte packet that is 7 bytes. It is kept for
                // the next status packet to show.
                byte[] titleBytes = new byte[data.length - 3];
                System.arraycopy(data, 3, titleBytes, 0, titleBytes.length);
                currentTrackTitle = new String(titleBytes);
            }
        }
    }


    /**
     * Polls the active player once per second and writes its current second into the bar. It
     * reschedules itself on every tick and stops only when removed from the handler
     * (refreshPlayerUi, device status, releaseResources) or when it finds progressBar null, in
     * which case it returns without rescheduling.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar == null) {
                return;
            }
            MusicInfo info = null;
            int currentProgress = 0;
            int currentMusicIndex = BTAudioAplication.getInstance().getMusicIndex();

            if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                currentProgress = MusicController.getInstance().getCurrentSecond();
                info = MusicController.getInstance().getCurrentMusic();
            } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                currentProgress = OnlineMediaManager.getInstance().getCurrentSecond();
                info = OnlineMediaManager.getInstance().getCurrentMusic();
            }
            // With no current track the bar is forced to 0 rather than left at a stale position.
            progressBar.setProgress(info != null ? currentProgress : 0);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Kept so the same info object can be passed to the update screen.
     */
    private AppUpdateInfo pendingUpdateInfo;

    /**
     * a compares the string from b() with the installed version name and, only when they differ
     * and the activity has not begun exiting, opens TestUpdateDialogActivity with the info
     * attached.
     */
    private class UpdateListener implements com.baidu.autoupdatesdk.c {
        @Override
        public void a(AppUpdateInfo appUpdateInfo, a_2 updateStatus) {
            if (!appUpdateInfo.b().equals(getAppVersionName())) {
                if (context != null) {
                    pendingUpdateInfo = appUpdateInfo;
                    Intent intent = new Intent(MainActivity.this, TestUpdateDialogActivity.class);
                    intent.putExtra("info", pendingUpdateInfo);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Counts disconnects since the last successful connection; it decides between an immediate
     * reconnect and sending the user to the connection screen.
     */
    private int connectFailCount;
    /**
     * Same voice client instance that initData wires to messageHandler.
     */
    private VoiceManager robotClient;
    /**
     * Written by 0x02 device packets and read by 0x01 status packets.
     */
    private String currentTrackTitle;


    /**
     * Receives the voice client's messages on the thread that created the activity. Both kinds
     * switch the app's music index to online first, so later play, next, refresh and progress
     * calls route to the online player. PACKET carries JSON under the "payload" key, parsed with
     * Gson; MUSIC carries the message object itself in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MqttClientManager.MessageType.PACKET.ordinal()) {
                String revMessage = msg.getData().getString("payload");
                BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_ONLINE);
                Gson gson = new Gson();
                MessageEven even = gson.fromJson(revMessage, MessageEven.class);
                OnlineMediaManager.getInstance().onMessage(even);
            } else if (msg.what == MqttClientManager.MessageType.MUSIC.ordinal()) {
                BTAudioAplication.getInstance().setMusicIndex(AppConstants.MUSIC_INDEX_ONLINE);
                MessageEven even = (MessageEven)msg.obj;
                OnlineMediaManager.getInstance().onMessage(even);
            }
        }
    };



}
