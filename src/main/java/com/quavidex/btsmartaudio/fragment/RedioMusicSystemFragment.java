/*
 * Drives a screen with two tabs: a production tab that records audio with an on-screen seconds
 * counter, and a system-music tab. The system-music tab's list, play button and two device header
 * rows are inflated from a ViewStub the first time it is shown. Row taps and the play button go
 * through the shared PlayerManager, while resetPlayback stops recording and pauses that player
 * when the screen is hidden or the tab changes. Saving a tapped row runs a chain: a dialog result
 * picks a prompt id, the file is read into musicData and prompts are erased, then EventBus replies
 * from the device ask for a packet count and numbered packets, with percentage progress posted
 * back on the bus. The list views and header text views stay null until the system-music tab first
 * opens, so methods that touch them need that to have happened.
 */
package com.quavidex.btsmartaudio.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.OpenRedioDialogActivity;
import com.quavidex.btsmartaudio.activity.OpenSelectDialogActivity;
import com.quavidex.btsmartaudio.activity.SelectMusicActivity;
import com.quavidex.btsmartaudio.adapter.SystemMusicAdapter;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.device.DeviceController;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.StoragePaths;
import com.quavidex.btsmartaudio.util.TimeFormatter;
import com.quavidex.btsmartaudio.slideview.ListViewCompat;
import com.quavidex.btsmartaudio.slideview.SlideView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RedioMusicSystemFragment extends BaseHomeFragment {

    /**
     * Root of the inflated system-music list. It is null until the ViewStub is inflated, and its
     * visibility is the flag that showSystemMusic and hideSystemMusic test.
     */
    private LinearLayout systemMusicLayout;
    /**
     * Request code for the dialog opened from a header row; onActivityResult acts on it only
     * together with result code 1.
     */
    private int selectRequestCode = 11;
    @Bind(R.id.lay_base_left)
    RelativeLayout layLeft;
    @Bind(R.id.tv_music_production)
    TextView tvMusicProduction;
    @Bind(R.id.tv_system_music)
    TextView tvSystemMusic;
    @Bind(R.id.line1)
    TextView tvLineMusicProduction;
    @Bind(R.id.line2)
    TextView tvLineSystemMusic;
    @Bind(R.id.tv_recorded_music)
    TextView tvRecordedMusic;
    /**
     * Placeholder for the system-music list, inflated once inside initSystemMusicView.
     */
    @Bind(R.id.vs_other_app_list)
    ViewStub mVsSystemMusic;
    @Bind(R.id.make_music)
    RelativeLayout mMakeMusic;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.tv_select_audio)
    TextView tvSelectAudio;
    private ListViewCompat listView;
    private ImageView imgPlay;
    private SystemMusicAdapter adapter;
    /**
     * Rows of the system-music list, handed to the adapter and to PlayerManager as the playlist.
     * The list is reloaded from AppPrefs each time the tab opens and written back in onDestroy, so
     * a list position minus the header count indexes into it.
     */
    private ArrayList<MusicInfo> items = new ArrayList<>();
    /**
     * Passed to the adapter and checked in the row click handler, where any horizontal scroll on
     * it blocks playback.
     */
    public SlideView otherSlideView;
    private TextView tvOpenDeviceState;
    private TextView tvCloseDeviceState;
    private TextView tvOpenDeviceMusic;
    private TextView tvCloseDeviceMusic;

    /**
     * Leaving the screen goes through resetPlayback, which stops an ongoing recording and its
     * counter and restores the record button.
     */
    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (!visibility) {
            resetPlayback();
        }
    }

    /**
     * Returns both header device labels to the unselected colour, so tapping a row clears any
     * header highlight.
     */
    private void resetDeviceColors() {
        resetOpenDeviceColor();
        resetCloseDeviceColor();
    }

    private void resetOpenDeviceColor() {
        tvOpenDeviceMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.black_4));
    }

    private void resetCloseDeviceColor() {
        tvCloseDeviceMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.black_4));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_redio_music_system;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitle();
    }

    private void initTitle() {
        tvTitle.setText(getString(R.string.redio_music_system));
    }

    /**
     * One handler serves the five ids bound by the view binder; the base class handler runs first.
     */
    @OnClick({R.id.lay_base_left, R.id.tv_music_production, R.id.tv_system_music, R.id.tv_recorded_music, R.id.tv_select_audio})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                mainActivity.toggleMenu();
                break;
            // Production tab: hides the list if it is shown and brings back the recording area,
            // with this tab's underline and red label.
            case R.id.tv_music_production:
                hideSystemMusic();
                mMakeMusic.setVisibility(View.VISIBLE);
                switchTab(tvLineMusicProduction, tvLineSystemMusic, tvMusicProduction, tvSystemMusic);
                break;
            // System-music tab: stops any recording first, then shows the list (inflating or
            // reloading it) in place of the recording area.
            case R.id.tv_system_music:
                resetPlayback();
                showSystemMusic();
                mMakeMusic.setVisibility(View.GONE);
                switchTab(tvLineSystemMusic, tvLineMusicProduction, tvSystemMusic, tvMusicProduction);
                break;
            case R.id.tv_select_audio:
                resetPlayback();
                getActivity().startActivity(new Intent(getActivity(),SelectMusicActivity.class));
                break;
            // The record button is a two-state toggle keyed on recordIconRes. With the idle icon,
            // a tap starts recording. With the recording icon, a tap stops everything through
            // resetPlayback and opens the editor activity.
            case R.id.tv_recorded_music:
                if (recordIconRes != R.drawable.ic_recording_music) {
                    recordIconRes = R.drawable.ic_recording_music;
                    setTextDrawable(tvRecordedMusic, recordIconRes);

                    // The counter restarts at zero and the timer is posted at once, so the label
                    // shows zero seconds straight away rather than after a one-second delay.
                    recordSeconds = 0;
                    handler.post(recordTimer);
                    StoragePaths.startEngine();
                    // The button stays disabled for one second, so a quick second tap cannot end
                    // the recording it just started; enableRecordRunnable turns it back on.
                    tvRecordedMusic.setEnabled(false);
                    handler.postDelayed(enableRecordRunnable, 1000);
                } else {
                    resetPlayback();
                    openAudioEditor();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the record button to idle. It stops the engine and removes both pending runnables,
     * so neither the counter nor the delayed re-enable fires afterwards, then resets text, icon
     * and enabled state. It also pauses the player if it is playing and shows the play icon.
     * imgPlay is the only view checked for null, since the others are bound before this can run.
     */
    private void resetPlayback() {
        StoragePaths.stopEngine();
        handler.removeCallbacks(recordTimer);
        handler.removeCallbacks(enableRecordRunnable);
        recordIconRes = R.drawable.ic_recorded_music;
        tvRecordedMusic.setText(getString(R.string.recorded_music));
        tvRecordedMusic.setEnabled(true);
        setTextDrawable(tvRecordedMusic, recordIconRes);

        if (imgPlay != null) {
            imgPlay.setImageResource(R.drawable.ic_play);
        }
        // pause is called only when a player object exists and reports that it is playing.
        if (PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        // For the online-music source the online player is resumed; for any other source the
        // local player is, if it was paused for lost focus.
        if(BTAudioAplication.getInstance().getMusicIndex()==AppConstants.MUSIC_INDEX_ONLINE){
            OnlineMediaManager.getInstance().resume();
        }else {
            MusicController.getInstance().resumeAfterFocusLoss();
        }
    }

    /**
     * setCompoundDrawables draws with the bounds as given, so they are first set to the drawable's
     * minimum size; otherwise the icon would have empty bounds. The icon sits above the text. The
     * parameters shadow the fields of the same names.
     */
    private void setTextDrawable(TextView tvRecordedMusic, int recordIconRes) {
        Drawable recordDrawable = getResources().getDrawable(recordIconRes);
        recordDrawable.setBounds(0, 0, recordDrawable.getMinimumWidth(), recordDrawable.getMinimumHeight());
        tvRecordedMusic.setCompoundDrawables(null, recordDrawable, null, null);
    }

    /**
     * Shows one tab underline and hides the other; the active tab label turns red.
     */
    private void switchTab(TextView shownLine, TextView hiddenLine, TextView activeLabel, TextView inactiveLabel) {
        shownLine.setVisibility(View.VISIBLE);
        hiddenLine.setVisibility(View.INVISIBLE);
        activeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        inactiveLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black_4));
    }

    /**
     * Builds or reloads the list only when it is absent or hidden. Tapping the tab while the list
     * is already visible changes nothing, so the current rows and selection are kept.
     */
    private void showSystemMusic() {
        if (systemMusicLayout == null) {
            initSystemMusicView();
        } else if (systemMusicLayout.getVisibility() == View.GONE) {
            initSystemMusicView();
        }
    }

    /**
     * The listView null check makes the inflation, header setup and adapter creation happen once.
     * Every later call only reloads items, resets the playlist, refreshes header states and shows
     * the layout.
     */
    private void initSystemMusicView() {
        if (listView == null) {
            // A ViewStub can be inflated only once because it removes itself from its parent; the
            // listView null check guards this.
            mVsSystemMusic.inflate();

            systemMusicLayout = (LinearLayout) rootView.findViewById(R.id.lin_system_music);
            listView = (ListViewCompat) rootView.findViewById(R.id.lv_system_music);
            imgPlay = (ImageView) rootView.findViewById(R.id.img_play);
            rootView.findViewById(R.id.tv_save).setOnClickListener(saveClickListener);
            imgPlay.setOnClickListener(togglePlayListener);

            // Both headers come from the same row layout; only the open header gets its texts set
            // here.
            View openHead = View.inflate(getActivity(), R.layout.item_listview_system_music, null);
            tvOpenDeviceState = (TextView) openHead.findViewById(R.id.tv_openclose_device);
            tvOpenDeviceMusic = (TextView) openHead.findViewById(R.id.tv_open_device_music);
            tvOpenDeviceMusic.setText(getString(R.string.open_device_music));
            tvOpenDeviceState.setText(getString(R.string.open_device));

            View closeHead = View.inflate(getContext(), R.layout.item_listview_system_music, null);
            tvCloseDeviceState = (TextView) closeHead.findViewById(R.id.tv_openclose_device);
            tvCloseDeviceMusic = (TextView) closeHead.findViewById(R.id.tv_open_device_music);

            // The tag holds a string resource id. deviceClickListener compares it to tell the two
            // headers apart and forwards it to the dialog.
            openHead.setTag(R.string.open_device);
            openHead.setOnClickListener(deviceClickListener);

            closeHead.setTag(R.string.close_device);
            closeHead.setOnClickListener(deviceClickListener);

            // Headers are added as non-selectable, before the adapter is set. They push row
            // positions down by two, which itemClickListener subtracts.
            listView.addHeaderView(openHead, null, false);
            listView.addHeaderView(closeHead, null, false);
            adapter = new SystemMusicAdapter(this, listView, items, otherSlideView);
            listView.setAdapter(adapter);
        }
        // The list object is cleared and refilled in place rather than replaced, keeping the
        // reference the adapter was built with.
        items.clear();
        items.addAll(AppPrefs.getMusicList(getActivity()));

        PlayerManager.getInstance().setPlaylist(items);
        // Needs the header text views created during the one-time setup.
        updateDeviceStatus();
        systemMusicLayout.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(itemClickListener);
        adapter.notifyDataSetChanged();
    }

    /**
     * The row last tapped, or null until a row is tapped. It is set even when the tap does not
     * start playback, and it is read by the save button and the save result.
     */
    private MusicInfo selectedItem;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include the two header views, so the first row is position 2 and index 0.
            int index = position - listView.getHeaderViewsCount();

            resetDeviceColors();
            adapter.setSelectedPosition(index);

            selectedItem = items.get(index);
            SlideView slideView = selectedItem.slideView;
            // only play when no item is slid open
            if (slideView.isSliding() || slideView.isOpened() || slideView.getScrollX() != 0
                    || (otherSlideView != null && otherSlideView.getScrollX() != 0))
                return;
            playItem(index);
        }
    };

    /**
     * Makes index the player's current track and calls load, then shows the pause icon and redraws
     * the rows. index points into items, the list given to PlayerManager as its playlist.
     */
    public void playItem(int index) {
        PlayerManager.getInstance().setCurrentIndex(index);
        PlayerManager.getInstance().load();
        imgPlay.setImageResource(R.drawable.ic_pause);
        adapter.notifyDataSetChanged();
    }

    /**
     * Play button logic has three cases. A prepared player is paused if playing, and otherwise
     * load is called again. With no prepared player but a non-empty playlist, only the icon
     * changes to pause; with an empty playlist the icon shows play.
     */
    public void togglePlay() {
        if (PlayerManager.getInstance().isPrepared()) {
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
                imgPlay.setImageResource(R.drawable.ic_play);
            } else {
                PlayerManager.getInstance().load();
                imgPlay.setImageResource(R.drawable.ic_pause);
            }
        } else if (PlayerManager.getInstance().getPlaylist().size() > 0) {
            imgPlay.setImageResource(R.drawable.ic_pause);
        } else {
            imgPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Header tap: the tapped header's label turns red and the other returns to default, which is
     * how getSelectedDeviceName later tells which one was chosen. The row selection is cleared
     * with -1, and the header's tag goes to the dialog, whose answer returns under
     * selectRequestCode.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer resource id stored with setTag during header setup.
            int tag = (int) v.getTag();
            if (tag == R.string.open_device) {
                tvOpenDeviceMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                resetCloseDeviceColor();
            } else {
                tvCloseDeviceMusic.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                resetOpenDeviceColor();
            }
            adapter.setSelectedPosition(-1);
            Intent intent = new Intent(getActivity(), OpenSelectDialogActivity.class);
            intent.putExtra("tag", tag);
            startActivityForResult(intent, selectRequestCode);
        }
    };

    /**
     * For each header, its state label is hidden when the stored type name is non-empty and
     * differs from the header's music text, and shown otherwise, including when nothing is stored.
     * It needs initSystemMusicView to have run, since the header views are created there.
     */
    public void updateDeviceStatus() {
        if (!TextUtils.isEmpty(AppPrefs.getWhichTypeOpen())
                && !tvOpenDeviceMusic.getText().toString().equals(AppPrefs.getWhichTypeOpen())) {
            tvOpenDeviceState.setVisibility(View.GONE);
        } else {
            tvOpenDeviceState.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(AppPrefs.getWhichTypeClose())
                && !tvCloseDeviceMusic.getText().toString().equals(AppPrefs.getWhichTypeClose())) {
            tvCloseDeviceState.setVisibility(View.GONE);
        } else {
            tvCloseDeviceState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when it actually hid the list; returns false when the list was never
     * inflated or is already gone.
     */
    public boolean hideSystemMusic() {
        if (systemMusicLayout != null
                && systemMusicLayout.getVisibility() == View.VISIBLE) {
            systemMusicLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Re-enables the record button one second after recording starts; resetPlayback removes it if
     * recording stops first.
     */
    Runnable enableRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvRecordedMusic != null && !tvRecordedMusic.isEnabled()) {
                tvRecordedMusic.setEnabled(true);
            }
        }
    };

    /**
     * The three request codes are checked independently. 99 comes back from the type dialog at the
     * end of the save flow, 12 from the save dialog, and selectRequestCode from a header's dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the type dialog refreshes the header states and rows.
        if (requestCode == 99) {
            updateDeviceStatus();
            adapter.notifyDataSetChanged();
        }
        // Save flow (request 0x0c from saveClickListener). A chosen type (not 0) loads the selected
        // file so the packet sends triggered by later events can use musicData.
        if (requestCode == 12 && resultCode == 3) {
            // Missing extras default to 0. A zero whichType skips the file read and the follow-up
            // dialog, and a zero promptId matches none of the erase branches.
            int whichType = data.getIntExtra("whichType", 0);
            promptId = data.getByteExtra("promprid", (byte) 0x00);
            deviceController.sendCommand((byte) 8);
            // Short pause after command 8, before the erase commands below are sent.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (whichType != 0) {
                // Only the selected row's file is read. The bytes stay in musicData for the packet
                // sends that later bus events trigger.
                musicData = readFileBytes(selectedItem.getUrl());
            }
            // 0x83 erases both prompts, 0x81 first and then 0x82.
            if (promptId == (byte) 0x81) {
                deviceController.erasePrompt((byte) 0x81);
            } else if (promptId == (byte) 0x82) {
                deviceController.erasePrompt((byte) 0x82);
            } else if (promptId == (byte) 0x83) {
                deviceController.erasePrompt((byte) 0x81);
                deviceController.erasePrompt((byte) 0x82);
            }

            // The chosen type is stored against the row's path even when it is 0.
            AppPrefs.updateMusicType(selectedItem.getUrl(), whichType);
            if (whichType != 0) {
                Intent intent = new Intent(getActivity(), OpenSelectDialogActivity.class);
                intent.putExtra("whichType", whichType);
                // The result of this type dialog comes back as request 99.
                startActivityForResult(intent, 99);
            }
        }
        // Result 1 from the header dialog applies the chosen type to whichever header label is
        // red; getSelectedDeviceName returns null for the other one.
        if (requestCode == selectRequestCode && resultCode == 1) {
            int whichType = data.getIntExtra("whichType", 0);
            String openName = getSelectedDeviceName(tvOpenDeviceMusic);
            String closeName = getSelectedDeviceName(tvCloseDeviceMusic);

            AppPrefs.updateMusicType(openName, whichType);
            AppPrefs.updateMusicType(closeName, whichType);

            updateDeviceStatus();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the whole file as bytes, or an empty array when the path is null or an IOException
     * is thrown. The size comes from available(), and a single read fills the buffer.
     */
    private byte[] readFileBytes(String fname) {
        byte[] buffer;
        if (fname == null) {
            buffer = new byte[0];
        } else {
            try {
                File file = new File(fname);
                FileInputStream in = new FileInputStream(file);
                buffer = new byte[in.available()];
                in.read(buffer, 0, buffer.length);
                in.close();
            } catch (IOException ex) {
                buffer = new byte[0];
            }
        }
        return buffer;
    }

    /**
     * State of the prompt transfer: promptId comes from the save dialog, musicData from
     * readFileBytes, each total from sendPacketCount, and each progress from the last packet index
     * the device asked for.
     */
    private byte promptId;
    private byte[] musicData;
    private int firstTotal;
    private int firstProgress;
    private int secondTotal;
    private int secondProgress;

    @Override
    public void getEventBus(EventBusMessage eventBusMessage) {
        super.getEventBus(eventBusMessage);
        Log.e("getEventBus", "eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        // The packet count goes out for the prompt id the erase reply names ([3]), and it sets
        // that id's total before any packet request for it arrives.
        if (AppConstants.ACTION_DELETE_SUCCESS.equals(message)) {
            // The count is computed from the bytes loaded by the save result; an empty array gives
            // a count of zero.
            sendPacketCount(musicData, ((byte[]) eventBusMessage.value)[3]);
        }
        if (AppConstants.ACTION_SEND_DATA.equals(message)) {
            byte[] reply = (byte[]) eventBusMessage.value;
            // device requests a packet: [3] is the prompt id, [4..5] the packet index
            if (reply[0] == (byte) 0x81 && reply[1] == (byte) 0x84 && reply.length > 7) {
                if (reply[3] == (byte) 0x81) {
                    // Big-endian 16-bit index: bytes 0x01 and 0x02 give 1 * 256 + 2 = 258. The &
                    // 0xff keeps each byte unsigned.
                    firstProgress = (reply[4] & 0xff) * 256 + (reply[5] & 0xff);
                    // Only indices up to and including the total set by the packet count are sent.
                    if (firstProgress <= firstTotal) {
                        sendMusicData(musicData, firstProgress, (byte) 0x81);
                    }
                } else if (reply[3] == (byte) 0x82) {
                    secondProgress = (reply[4] & 0xff) * 256 + (reply[5] & 0xff);
                    if (secondProgress <= secondTotal) {
                        sendMusicData(musicData, secondProgress, (byte) 0x82);
                    }
                } else if (reply[3] == (byte) 0x83) {

                }
            }
        }

        // Playback finishing or a transient focus loss returns the button to the play icon;
        // imgPlay is null until the list has been inflated.
        if (message.equals(AppConstants.ACTION_RINGMASTER_COMPLETION) || AppConstants.ACTION_AUDIOFOCUS_LOSS_TRANSIENT.equals(eventBusMessage.message)) {
            if (imgPlay != null)
                imgPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * A null buffer sends nothing and posts no progress; otherwise each packet sent is followed by
     * a progress event.
     */
    private void sendMusicData(byte[] musicData, int packetIndex, byte promptID) {
        if (musicData != null) {
            deviceController.sendData(promptID, packetIndex, musicData);
            sendProgress();
        }
    }

    /**
     * The percentage uses promptId from the save dialog, not the id in the device's request. For
     * 0x83 both transfers count together, so 5 of 10 and 3 of 10 give 8 * 100 / 20 = 40. Integer
     * division truncates, so 1 of 3 gives 33, and any other promptId posts 0.
     */
    private void sendProgress() {
        int progress = 0;
        if (promptId == (byte) 0x81) {
            progress = (firstProgress * 100) / firstTotal;
        } else if (promptId == (byte) 0x82) {
            progress = (secondProgress * 100) / secondTotal;

        } else if (promptId == (byte) 0x83) {
            progress = ((firstProgress + secondProgress) * 100) / (firstTotal + secondTotal);

        }
        EventBus.getDefault().post(new EventBusMessage(AppConstants.ACTION_SPP_BT_PROMPT_ID_PROGRESS, progress));
    }

    /**
     * Rounds up to whole packets: a length of two and a half packet sizes gives 2 by division,
     * then 3 after the remainder check. The total is kept only for 0x81 and 0x82, but the count is
     * sent for any id.
     */
    private void sendPacketCount(byte[] musicData, byte promptID) {
        int packetCount = musicData.length / DeviceController.PACKET_SIZE;
        if ((packetCount * DeviceController.PACKET_SIZE) < musicData.length) {
            packetCount += 1;
        }
        if (promptID == (byte) 0x81) {
            firstTotal = packetCount;
        } else if (promptID == (byte) 0x82) {
            secondTotal = packetCount;
        }
        deviceController.sendCount(promptID, packetCount);
    }

    /**
     * Red text is the selection marker set by deviceClickListener, so the label's text is returned
     * only for the highlighted header, and null otherwise.
     */
    private String getSelectedDeviceName(TextView deviceMusicText) {
        return deviceMusicText.getCurrentTextColor() == ContextCompat.getColor(getActivity(), R.color.red)
                ? deviceMusicText.getText().toString() : null;
    }

    /**
     * Seconds shown by the record counter, reset to zero on each start.
     */
    private int recordSeconds;
    /**
     * Doubles as the recording flag: the recording icon means a recording is running.
     */
    private int recordIconRes = R.drawable.ic_recorded_music;
    /**
     * Both recording runnables are posted to this one handler, so resetPlayback and onDestroy can
     * cancel them with removeCallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Shows the current count, then increments it and reposts itself a second later, so it keeps
     * ticking until its callbacks are removed.
     */
    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            tvRecordedMusic.setText(TimeFormatter.formatSeconds(recordSeconds));
            recordSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Opens the editor activity by explicit class name with an edit intent on the record URI; any
     * exception while starting it is caught and only logged.
     */
    private void openAudioEditor(){
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(AppConstants.KEY_RECORD));
            intent.setClassName(AppConstants.packageName, "com.quavidex.btsmartaudio.activity.SelectAudioActivity");
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    /**
     * Save button: works only once a row has been tapped. It pauses playback and shows the play
     * icon, then opens the save dialog with the row's path; onActivityResult handles the answer.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedItem != null) {
                imgPlay.setImageResource(R.drawable.ic_play);
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                }
                Intent intent = new Intent(getActivity(), OpenRedioDialogActivity.class);
                intent.putExtra("path", selectedItem.getUrl());
                startActivityForResult(intent, 0x0c);
            }
        }
    };

    private View.OnClickListener togglePlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlay();
        }
    };

    /**
     * On teardown the engine is stopped and the counter removed, then the current rows are written
     * back to AppPrefs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            StoragePaths.stopEngine();
            handler.removeCallbacks(recordTimer);
        }
        AppPrefs.saveMusicList(getActivity(),items);
    }
}
