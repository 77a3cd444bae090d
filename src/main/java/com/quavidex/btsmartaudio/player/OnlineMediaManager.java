/*
 * Connects voice-robot callbacks to the online player. onMessage saves the message, turns its URL
 * into a one-item queue, replaces the player's list when the URL differs from the current one, and
 * then plays or pauses by operate code. onResult stores a TulingEven and maps each result's action
 * emotion to next, previous, pause or play. The shared tulingEvent decides how next, previous and
 * track completion are handled. When it is set, they hand an operation with the event's intent
 * code back to the robot; when it is null, they request a new audio resource and report start and
 * pause. onFinish and onStart pause and later resume whichever player was playing, using
 * CURRENT_STATE 21 (online) or 11 (local).
 */
package com.quavidex.btsmartaudio.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.demo.sisyphus.hellorobot.callback.TulingCallback;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.demo.sisyphus.hellorobot.voice.RobotSession;
import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import java.util.ArrayList;

public class OnlineMediaManager implements TulingCallback {

    /**
     * Tag
     */
    private static final String TAG = "OnlineMediaManager";

    /**
     * Lazily created and not synchronized; onMessage also reaches this same instance through
     * getInstance.
     */
    private static OnlineMediaManager instance;

    private OnlinePlayerController player;

    /**
     * Set by onResult and cleared by onMessage and onCancel. While it is set, reportStart and
     * reportPause send nothing.
     */
    private TulingEven tulingEvent;

    /**
     * Rebuilt with one item on each onMessage. The player copies its items in setMusicList, so
     * clearing it later leaves the player's list intact.
     */
    ArrayList<MusicInfo> musicQueue = new ArrayList<MusicInfo>();

    /**
     * Routes each track end on the player's MediaPlayer to onTrackCompleted.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            OnlineMediaManager.this.onTrackCompleted();

        }
    };

    /**
     * 广播
     *
     * @param intent 实例化的Intent
     */
    private void broadcast(Intent intent) {
        BTAudioAplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 设置播放器
     *
     * @param player 网络播放器控制对象
     */
    public void setPlayer(OnlinePlayerController player) {
        this.player = player;
        // The player attaches this listener to each MediaPlayer it creates in prepareCurrent, so
        // it must be set before a track is prepared.
        if (completionListener != null && this.player != null) {
            this.player.setOnCompletionListener(completionListener);
        }
    }

    /**
     * 获取在线控制器对象
     *
     * @return OnlineMediaManager 在线控制器对象OnlineMediaManager
     */
    public static OnlineMediaManager getInstance() {
        if (instance == null) {
            instance = new OnlineMediaManager();
        }
        return instance;
    }

    /**
     * 判断正在播放
     *
     * @return true 播放中 ，反之false
     */
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * 播放音乐
     */
    public void play() {
        // prepareCurrent only starts an asynchronous prepare, and playback begins in the player's
        // onPrepared. The UI broadcast here therefore comes before audio starts.
        if (player != null) {
            player.prepareCurrent();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * The player restarts only from its state 103, and it turns 104 back into 102 without
     * starting.
     */
    public void resume() {
        if (player != null) {
            player.resume();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * Only an actually playing player (state 101) is paused; a user-paused one (102) is only
     * marked 104.
     */
    public void pause() {
        if (player != null) {
            player.pause();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * CURRENT_STATE is reset to 0 and set to 21 only if playback was active and resumeLater is
     * true. The recent message is read before pausing and is always reported with code 2,
     * whatever tulingEvent holds.
     */
    public void pauseAndNotify(boolean resumeLater) {
        AppConstants.CURRENT_STATE = 0;
        if (isPlaying()) {


            MessageEven messageEven = AppPrefs.getRecentOnlineMusic();
            pause();
            if (resumeLater) {
                AppConstants.CURRENT_STATE = 21;
            }

            VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).sendMessageEven(messageEven, 2);

        }
    }

    /**
     * 开始播放，并上报
     */
    public void playAndReport() {
        // reportStart runs even when player.play did nothing. When playback does start,
        // startPlayback calls reportStart as well.
        if (player != null) {
            player.play();
            reportStart();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * Sends the most recently saved online message with code 1, and only when no voice result is
     * held.
     */
    public void reportStart() {
        Log.e(TAG, "upStart mTulingUpEven ==" + tulingEvent);
        if (tulingEvent == null) {
            MessageEven messageEven = AppPrefs.getRecentOnlineMusic();
            VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).sendMessageEven(messageEven, 1);
        }
    }

    /**
     * 暂停播放，并上报
     */
    public void pauseAndReport() {
        // pauseCurrent already reports through pausePlayback, and reportPause runs again here.
        // Both calls send code 2 only when tulingEvent is null.
        if (player != null) {
            player.pauseCurrent();
            reportPause();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    public void reportPause() {
        Context context = BTAudioAplication.getInstance().getApplicationContext();
        Log.e(TAG, "upPause mTulingUpEven ==" + tulingEvent);
        if (tulingEvent == null) {
            MessageEven messageEven = AppPrefs.getRecentOnlineMusic();
            VoiceManager.getInstance(context).sendMessageEven(messageEven, 2);
        }
    }

    /**
     * 获取当前播放的位置（秒）
     *
     * @return int 当前位置
     */
    public int getCurrentSecond() {
        // Rounded to the nearest second by the player.
        return player != null ? player.getCurrentSecond() : 0;
    }

    /**
     * 获取当前播放的位置（毫秒）
     *
     * @return int 当前位置
     */
    public int getCurrentPositionMs() {
        return player != null ? player.getCurrentPositionMs() : 0;
    }

    /**
     * 播放位置 -- 秒
     *
     * @param progress int 要设置的位置
     */
    public void seekToSecond(int progress) {
        if (player != null) {
            player.seekToSecond(progress);
        }
    }

    /**
     * 播放位置 -- 毫秒
     *
     * @param progress int 要设置的位置
     */
    public void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * 播放上一首,上报
     */
    public void playPrevious() {
        if (player != null) {
            skipPrevious();
            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * With a held voice result, the current track is paused, the index is reset to 0, and the
     * robot is asked to run the "previous" operation with the event's intent code. Without one, an
     * audio resource is requested with code 1, whereas next uses 0.
     */
    private void skipPrevious() {
        Context context = BTAudioAplication.getInstance().getApplicationContext();
        if (tulingEvent != null) {
            pauseAndReport();
            setIndex(0);
            int intentCode = tulingEvent.getIntent().getCode();
            VoiceManager.getInstance(context).startAudioOperate(context.getString(R.string.pre), intentCode);
        } else {
            VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).requestAudioResource(1);
        }

    }

    /**
     * 播放下一首,上报
     */
    public void playNext() {
        // Same split as skipPrevious, using the "next" operation and resource code 0. The UI
        // broadcast goes out in both branches.
        if (player != null) {
            Context context = BTAudioAplication.getInstance().getApplicationContext();
            if (tulingEvent != null) {

                pauseAndReport();
                setIndex(0);

                int intentCode = tulingEvent.getIntent().getCode();
                VoiceManager.getInstance(context).startAudioOperate(context.getString(R.string.next), intentCode);
            } else {
                VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).requestAudioResource(0);
            }

            broadcast(new Intent(AppConstants.ACTION_UPDATE_UI));
        }
    }

    /**
     * 播放完成
     */
    private void onTrackCompleted() {
        Context context = BTAudioAplication.getInstance().getApplicationContext();

        if (tulingEvent != null) {
            if (getMusicList().size() > getIndex() + 1) {
                Log.e(TAG, "setNextIndex: " + getIndex());
                player.playNext();
                Log.e(TAG, "setNextIndex: " + getIndex());
            } else {
                setIndex(0);
                if (TulingEven.MODE == 3002) {
                    playAndReport();
                } else {
                    pauseAndReport();
                    int intentCode = tulingEvent.getIntent().getCode();
                    VoiceManager.getInstance(context).startAudioOperate(context.getString(R.string.next), intentCode);
                }
            }
        } else {
            VoiceManager.getInstance(BTAudioAplication.getInstance().getApplicationContext()).requestAudioResource(0);
        }
    }

    public MusicInfo getCurrentMusic() {
        return player != null ? player.getCurrentMusic() : null;
    }

    /**
     * The player ignores null or empty lists; otherwise it replaces its list and resets the index
     * to 0.
     */
    public void setMusicList(ArrayList<MusicInfo> musicList) {
        if (player != null) {
            player.setMusicList(musicList);
        }
    }

    public ArrayList<MusicInfo> getMusicList() {
        return player != null ? player.getMusicList() : new ArrayList<MusicInfo>();
    }

    public String getCurrentUrl() {
        return player != null ? player.getCurrentUrl() : "";
    }

    public void setIndex(int position) {
        if (player != null) {
            player.setIndex(position);
        }
    }

    /**
     * Returns 0 rather than -1 when there is no player, unlike MusicController.getCurrentIndex.
     */
    public int getIndex() {
        return player != null ? player.getIndex() : 0;
    }

    /**
     * A direct message clears any held voice result, so later controls fall back to resource
     * requests and reports. The message is saved first because reportStart and reportPause read it
     * back from preferences.
     */
    public void onMessage(MessageEven event) {
        tulingEvent = null;
        AppPrefs.saveRecentOnlineMusic(event);
        String onlineUrl = event.getMessage().getUrl();
        musicQueue.clear();
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setArtist("");
        musicInfo.setName(event.getMessage().getArg());
        musicInfo.setUrl(onlineUrl);
        ArrayList<MusicInfo> musicInfos = OnlineMediaManager.getInstance().getMusicList();
        Log.e(TAG, "musicInfo  size====" + musicInfos.size());
        for (MusicInfo info : musicInfos) {

            Log.e(TAG, "musicInfo=" + musicInfo.toString());
        }
        musicQueue.add(musicInfo);

        String curMusicUrl = getCurrentUrl();
        Log.e(TAG, "curMusicUrl=" + curMusicUrl);
        Log.e(TAG, "url" + onlineUrl);
        // A message with an empty URL is saved but changes nothing in playback.
        if (!TextUtils.isEmpty(onlineUrl)) {
            // Same URL as the current track: a type-1 message resumes with operate 1 (no
            // re-prepare) or pauses with operate 2, and other types do nothing. A different URL
            // replaces the list before the type is checked. Operate 1 then prepares and plays from
            // the start.
            if (!TextUtils.isEmpty(curMusicUrl)
                    && onlineUrl.equals(curMusicUrl)) {
                if (onlineUrl.equals(curMusicUrl)
                        && event.getType() == 1) {
                    if (event.getMessage().getOperate() == 1) {
                        RobotSession.getInstance().setState(1);
                        playAndReport();
                        Log.e(TAG, "startMusicUser");
                    } else if (event.getMessage().getOperate() == 2) {
                        pauseAndReport();
                        Log.e(TAG, "pauseMusicUser");
                    }
                }
            } else {


                setMusicList(musicQueue);
                if (event.getType() == 1) {
                    if (event.getMessage().getOperate() == 1) {
                        RobotSession.getInstance().setState(1);
                        play();
                        Log.e(TAG, "playMusic");
                    } else if (event.getMessage().getOperate() == 2) {
                        pauseAndReport();
                        Log.e(TAG, "pauseMusicUser");
                    }
                    Log.e(TAG, "intiOnlineMusic: " + event.getMessage().getOperate());
                }
            }
        }

    }

    /**
     * A voice result becomes the event that previous, next and track end hand back to the robot,
     * and its music-control emotion acts on the online player.
     */
    @Override
    public void onResult(TulingEven tulingEven) {
        // Stored before the loop so that playNext and playPrevious see it. Every result is handled
        // in order, so one reply can trigger several actions.
        tulingEvent = tulingEven;
        for (TulingEven.ResultsBean result : tulingEven.getResults()) {
            // A result without an action yields a null emotion, which matches no branch.
            String emotion = result.getValues().getAction() != null ? result.getValues().getAction().getEmotion() : null;
            if ("quavidex_music_next".equals(emotion)) {
                playNext();
            } else if ("quavidex_music_pre".equals(emotion)) {
                playPrevious();
            } else if ("quavidex_music_pause".equals(emotion)) {
                pauseAndReport();
            } else if ("quavidex_music_play".equals(emotion)) {
                playAndReport();
            }
        }
    }

    @Override
    public void onText(String result) {
        Log.e(TAG, "onText: " + result);
    }

    /**
     * A voice reply is about to play: the music that plays is paused and marked (21 online, 11
     * local) in CURRENT_STATE for onStart.
     */
    @Override
    public void onFinish() {
        // The online player is checked first, so only one player is paused and marked.
        if (isPlaying()) {
            pauseAndNotify(true);
        } else if (MusicController.getInstance().isPlaying()) {
            MusicController.getInstance().pauseIfPlaying(true);
        }
    }

    @Override
    public void onCancel() {
        tulingEvent = null;
    }

    /**
     * The voice reply is over: the music that onFinish paused goes on (MusicController's
     * resumeAfterFocusLoss resumes its player).
     */
    @Override
    public void onStart() {
        if (AppConstants.CURRENT_STATE == 21) {
            resume();
        } else if (AppConstants.CURRENT_STATE == 11) {
            MusicController.getInstance().resumeAfterFocusLoss();
        }
        // Cleared after use, so a repeated onStart resumes nothing.
        AppConstants.CURRENT_STATE = 0;
    }


}
