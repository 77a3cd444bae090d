/*
 * Holds app-wide constants: preference and intent keys, broadcast action names built from the
 * package name, icon resource arrays, and play mode and music source codes. It also owns one
 * shared progress dialog. showProgress opens that dialog and closes it by itself after ten
 * seconds, and dismissProgress closes it sooner.
 */
package com.quavidex.btsmartaudio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;

public class AppConstants {
    /**
     * Evaluated once, when the class is first loaded, from BTAudioAplication.getInstance(). The
     * application singleton must already be available at that point. Every final action string
     * below is prefixed with it, so senders and receivers must use these constants rather than
     * retyping the strings.
     */
    public static final String packageName = BTAudioAplication.getInstance().getPackageName();
    /**
     * The plain keys here are not final, so any code can reassign them at runtime.
     */
    public static String KEY = "key";
    public static String SP_EQ_KEY = "sp_eq";

    public static String KEY_RENAME = "rename";
    public static String KEY_IS_RECORDED = "isRecorded";
    public static String KEY_RECORD = "record";
    public static String KEY_SONG = "song";
    public static String KEY_IS_SAVE = "isSave";
    /**
     * This group joins the package name with "."; the group starting at
     * ACTION_SETTING_CONNECT_CHANGE joins with "_", giving packageName +
     * "_action_setting_connect_change".
     */
    public static final String ACTION_UPDATE_UI = packageName + ".updateUI";
    public static final String ACTION_RINGMASTER_COMPLETION = packageName + ".ringmaster_completion";
    public static final String ACTION_BROADCAST_RINGMASTER = packageName + ".broadcast_ringmaster";
    public static final String ACTION_AUDIOFOCUS_LOSS_TRANSIENT = packageName + ".audiofocus_loss_transient";

    /**
     * Plain resource ids in a fixed order, so any lookup by position depends on this order.
     */
    public static final int[] SOURCE_ICONS = {
            R.drawable.ic_tuling, R.drawable.ic_ximalaya, R.drawable.ic_amazon,
            R.drawable.ic_alizhineng, R.drawable.ic_qingting, R.drawable.ic_spotify,
            R.drawable.ic_wangyiyun, R.drawable.ic_xiami
    };

    /**
     * Three entries, one per play mode value 0 to 2 (PLAY_MODE_ORDER, PLAY_MODE_RANDOM,
     * PLAY_MODE_SINGLE).
     */
    public static final int[] PLAY_MODE_PRESSED_ICONS = {R.drawable.ic_play_order_pressed, R.drawable.ic_play_random_pressed, R.drawable.ic_play_single_pressed};
    /**
     * Same as PLAY_MODE_PRESSED_ICONS except at index 1, which uses the normal rather than the
     * pressed random icon.
     */
    public static final int[] PLAY_MODE_PARTIAL_ICONS = {R.drawable.ic_play_order_pressed, R.drawable.ic_play_random_normal, R.drawable.ic_play_single_pressed};

    public static final String ACTION_SETTING_CONNECT_CHANGE = packageName + "_action_setting_connect_change";
    public static final String ACTION_BLUETOOTHADAPTER_STATE_ON = packageName + "_action_bluetoothadapter_state_on";
    public static final String ACTION_SPP_CONNECT = packageName + "_action_sppconnect";
    public static final String ACTION_SPP_DISCONNECT = packageName + "_action_sppdisconnect";
    public static final String ACTION_SPP_LED_COLOR = packageName + "_action_sppledcolor";
    public static final String ACTION_SPP_EQ = packageName + "_action_sppeq";
    public static final String ACTION_SPP_FM = packageName + "_action_sppfm";
    public static final String ACTION_SPP_FM_POINT = packageName + "_action_spp_fm_piont";
    public static final String ACTION_SPP_BT_PROMPT_ID_PROGRESS = packageName + "_action_spp_bt_promptid_progess";
    public static final String ACTION_SPP_USB_TF = packageName + "_action_spp_usb_tf";
    public static final String ACTION_SPP_WORK_MODE = packageName + "_action_spp_work_mode";
    public static final String DEVICE_CONNECTED = packageName + "_device_connected";
    public static final String DEVICE_DISCONNECTED = packageName + "_device_disconnected";
    public static final String DEVICE_MUSIC_STATUS = packageName + "_device_music_status";
    public static final String FM_STATE = packageName + "_fm_state";
    public static final String FM_INFO = packageName + "_fm_info";
    public static final String FM_STATIONS = packageName + "_fm_stations";

    public static final String ACTION_DELETE_SUCCESS = packageName + ".action.delete.success";
    public static final String ACTION_DELETE_FAIL = packageName + ".action.delete.fail";
    public static final String ACTION_SEND_DATA = packageName + ".action.send.data";
    public static final String ACTION_TURING_TITLE_NAME = packageName + ".action.turingtitle.name";
    public static final String ACTION_TURING_TITLE_NAME_CONTENT = packageName + ".action.turingtitle.name.content";

    public static final String ACTION_LOCAL_SHOW = packageName + ".action.local.show";
    public static final String ACTION_LOCAL_GONE = packageName + ".action.local.gone";

    public static final String ACTION_ONLINE_MUSIC_REPLACE = packageName + ".action.onlinemusic.replace";
    public static final String ACTION_NETERROR_REPLACE_FRAGMENT = packageName + ".action.neterror.replacefragment";
    public static final String ACTION_JUST_APP_IS_FOREGROUND = packageName + ".action.justappisforeground";
    /**
     * No separator is added here: the value is the package name immediately followed by
     * "ACTION_START_LOCATION_OPERA".
     */
    public static final String ACTION_START_LOCATION_OPERA = packageName + "ACTION_START_LOCATION_OPERA";

    public static final String ACTION_UPDATE_SPP_CONNECT = packageName + ".action.update.sppconnect";
    public static final String ACTION_UPDATE_RELOAD = packageName + ".action.update.reload";
    public static final String ACTION_UPDATE_BIND_DEVICE = packageName + ".action.update.binddevice";

    public static String KEY_PLAY_STATUS = "play_status";
    public static int PLAY_MODE_ORDER = 0;
    public static int PLAY_MODE_RANDOM = 1;
    public static int PLAY_MODE_SINGLE = 2;
    /**
     * The music source index (BTAudioAplication.getMusicIndex): local music (MUSIC_INDEX_LOCAL)
     * and Ximalaya tracks (MUSIC_INDEX_PLAYLIST), both played by MusicController, or online
     * (Tuling) music (MUSIC_INDEX_ONLINE) played by OnlineMediaManager.
     */
    public static int MUSIC_INDEX_LOCAL = 0, MUSIC_INDEX_PLAYLIST = 1, MUSIC_INDEX_ONLINE = 3;
    /**
     * Resolved once at class load from the external storage root. The trailing slash lets callers
     * append a file name directly.
     */
    public static final String USER_IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.quavidex.wifiaudio/userimg/";

    /**
     * Mutable shared state; it starts at 0.
     */
    public static int CURRENT_STATE = 0;

    /**
     * The single dialog shared by all callers; null means no dialog is currently held.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * A Handler built without a Looper binds to the thread that loads this class, so that thread
     * must have a Looper, normally the main thread.
     */
    private static Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Normal dispatch runs first; message 10001 is the timeout that showProgress
            // schedules.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If a dialog is already held, it is shown again without restarting the timeout. Example: a
     * first call at 0 s and a second at 4 s still give a close at 10 s. Otherwise a new
     * indeterminate dialog showing R.string.pleasewait is created and a 10 * 1000 ms timeout is
     * scheduled.
     */
    public static void showProgress(Context ctx) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pleasewait), true);
            // Clearing any pending timeout first keeps at most one timeout queued.
            uiHandler.removeMessages(10001);
            uiHandler.sendEmptyMessageDelayed(10001, 10 * 1000);
        }
    }

    public static void dismissProgress() {
        // Cancels the pending timeout so it cannot fire after a manual dismiss. Clearing the field
        // afterwards makes the next showProgress build a fresh dialog with the Context passed at
        // that time.
        uiHandler.removeMessages(10001);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
