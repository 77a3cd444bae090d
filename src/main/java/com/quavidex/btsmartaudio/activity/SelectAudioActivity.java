/*
 * Edits one audio file: it loads the file named by the launching intent, shows its waveform and
 * two linked range bars, and turns the selected span into a preview or a saved file. Loading runs
 * on two background threads, one preparing mediaPlayer on the source and one parsing soundFile,
 * and their results reach the views through uiHandler. A preview runs cut, then pitch shift, then
 * an optional ffmpeg fade, each writing a fixed cache file, and plays the result in previewPlayer.
 * Saving asks for a name in another activity, writes the span, registers it with MediaStore and
 * the app's list, then finishes.
 */
package com.quavidex.btsmartaudio.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.AudioFocusManager;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.util.ExternalCacheDir;
import com.quavidex.btsmartaudio.util.StoragePaths;
import com.quavidex.btsmartaudio.util.TimeFormatter;
import com.quavidex.btsmartaudio.ui.RangeSeekBar;
import com.quavidex.btsmartaudio.ui.RangeSeekBarLine;
import com.quavidex.btsmartaudio.ui.PlaybackHelper;
import com.github.hiteshsondhi88.libffmpeg.a.a;
import com.max.demo.MixManager;
import com.ringdroid.WaveformView;
import com.ringdroid.a.d;
import com.ringdroid.a_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import net.surina.soundtouch.SoundTouch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity is its own WaveformView.a listener through g and h. setupWaveform registers it from
 * readIntentData before initViews has built the range bars, which is why h goes through
 * refreshIfReady.
 */
public class SelectAudioActivity extends BaseActivity implements
        WaveformView.a {
    private static final String TAG = SelectAudioActivity.class.getSimpleName();

    // 单次可截取的最长时长 (毫秒)
    private static final int MAX_CUT_MS = 10000;

    /**
     * Request codes are matched with result codes in onActivityResult. Code 4 pairs with
     * RTN_SETTING 3, where nothing is done, and code 6 with RESULT_RENAME 5, which renames and
     * saves. Request 2 is matched on its code alone.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;

    private static final int REQUEST_NUMBER_OPENRADIO = 4;
    private static final int RTN_SETTING = 3;

    private static final int REQUEST_NUMBER_ENTERNAME = 6;
    private static final int RESULT_RENAME = 5;

    /**
     * Extra in the rename reply that carries the chosen type. It becomes resultType, or -1 when
     * absent.
     */
    private static final String KEY_WHICH_TYPE = "whichType";

    /**
     * Values for clipKind. buildOutputPath picks the folder from them and finishSave the
     * MediaStore flags, where 0 counts as plain music.
     */
    protected static final int DISPLAY_RINGTONE_ALARM = 1;
    protected static final int DISPLAY_RINGTONE_NOTIFICATION = 2;
    protected static final int DISPLAY_RINGTONE_RINGTONE = 3;

    @Bind(R.id.img_base_left)
    ImageView imgLeft;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.lin_make_music)
    LinearLayout linMakeMusic;
    @Bind(R.id.layout)
    ViewGroup layout;             //拖动的layout
    @Bind(R.id.layout2)
    ViewGroup layoutsele;
    @Bind(R.id.tv_start_time)
    TextView tvStartTime;
    @Bind(R.id.tv_end_time)
    TextView tvEndTime;
    @Bind(R.id.tv_tone)
    TextView tvTone;
    @Bind(R.id.tv_fade_in)
    TextView tvFadeIn;
    @Bind(R.id.tv_fade_out)
    TextView tvFadeOut;
    @Bind(R.id.img_play)
    ImageView imgPlay;
    @Bind(R.id.tv_artist_song)
    TextView tvArtistSong;
    @Bind(R.id.tv_alltime)
    TextView tvAlltime;
    @Bind(R.id.waveformView1)
    WaveformView mWaveformView;
    /**
     * Drawable ids last applied to the fade labels. onClick compares them with the pressed id to
     * toggle, keeping them in step with fadeIn and fadeOut.
     */
    private int fadeInDrawable = R.drawable.ic_fade_inout_unpressed;
    private int fadeOutDrawable = R.drawable.ic_fade_inout_unpressed;
    /**
     * Held between -12 and 12 by the tone buttons and handed to SoundTouch in applyPitchShift.
     */
    private int toneSemitones = 0;    //对音频做的半音变调
    /**
     * Created by the first initFfmpeg call; applyFade runs its fade commands on it.
     */
    private com.github.hiteshsondhi88.libffmpeg.e ffmpeg;
    /**
     * Plays the processed preview at playPath. mediaPlayer below is a second player on the whole
     * source file, used for the total-time label and the space-key playback in playClip.
     */
    private MediaPlayer previewPlayer;
    /**
     * Collects logToConsole lines; it is only appended to on the UI thread.
     */
    private StringBuilder consoleText = new StringBuilder();
    private MediaPlayer mediaPlayer;
    private MixManager mixManager;
    /**
     * what code the first load thread sends once mediaPlayer preparation has finished or failed.
     * uiHandler then fills in the song name and total time.
     */
    private int loadedMessageId = 1;
    private String mArtist;
    private String mTitle;
    private String mAlbum;
    private String mGenre;
    private int mYear;
    private int flingVelocity;
    /**
     * Set by playClip. While it is 0, playClip seeks to the selection start itself before
     * starting.
     */
    private int seekOffsetMs;
    /**
     * Written by the first load thread from the activity preferences. playClip tries the
     * byte-range data source only when it is true, and the stats report it.
     */
    private boolean accurateSeek;
    private long startTime;
    private String extension;    //当前  音乐扩展名(.mp3)
    private File inputFile;
    private boolean playing;
    private String playPath;
    private String displayName;
    private boolean loadingSoundFile;
    /**
     * Parsed source, set by the second load thread. saveClip, playClip and the stats read it,
     * while cutClip parses the file anew.
     */
    private d soundFile;
    private boolean soundFileLoaded;        //  判断音频  Load完成
    /**
     * Built with the no-argument constructor on the UI thread, so its messages and posted
     * runnables run there. The what tests are separate ifs, but 0, 3, loadedMessageId (1) and 22
     * all differ, so one message takes at most one branch.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 brings a finished file path in obj and plays it. 3 is queued by finishWithResult
            // to free the preview player.
            if (msg.what == 0) {
                playPath = (String) msg.obj;
                loadPlayerSource();
            } else if (3 == msg.what) {
                releasePlayer();
            }
            // This message arrives even after preparation failed, hence the mediaPlayer checks.
            // Only with a known displayName are durationMs, the wave width and the two bar
            // durations refreshed. Without one, the label falls back to the default string and
            // only the time text is set.
            if (loadedMessageId == msg.what) {
                if (displayName != null) {
                    tvArtistSong.setText(displayName);

                    if (mediaPlayer != null) {
                        tvAlltime.setText(TimeFormatter.formatSeconds(0) + "/"
                                + TimeFormatter.formatSeconds(mediaPlayer.getDuration() / 1000));
                        // Replaces the metadata duration from loadSoundFile with the prepared
                        // player's value. waveWidth is recomputed from it before the bars are
                        // resized.
                        durationMs = mediaPlayer.getDuration();
                        updateWaveWidth();

                        rangeSeekBar.setDuration(waveWidth);
                        rangeSeekBarLine.setDuration(durationMs);
                    }
                } else {
                    tvArtistSong.setText(getString(R.string.artist_song));
                    if (mediaPlayer != null) {
                        tvAlltime.setText(TimeFormatter.formatSeconds(0) + "/"
                                + TimeFormatter.formatSeconds(mediaPlayer.getDuration() / 1000));
                    }

                }
            }
            // Opens the dialog activity with KEY_IS_SAVE 0; its reply returns under
            // REQUEST_NUMBER_OPENRADIO.
            if (22 == msg.what) {
                pendingIntent = new Intent(SelectAudioActivity.this, OpenRedioDialogActivity.class);
                pendingIntent.putExtra(AppConstants.KEY_IS_SAVE, 0);
                startActivityForResult(pendingIntent, REQUEST_NUMBER_OPENRADIO);
            }
        }
    };
    /**
     * -1 equals Activity.RESULT_OK, so with no type chosen finishWithResult reports RESULT_OK.
     * Other values come from the rename reply; they are stored with the saved clip and replace the
     * result in finishSave.
     */
    private int resultType = -1;    //  弹窗音乐 操作
    private boolean fadeIn = false;        // 记录当前    是否设置了 FadeIn
    private boolean fadeOut = false;        // 记录当前    是否设置了 FadeOut
    // 命名
    private String newName;
    private Uri mediaUri;
    private int maxPixel;
    /**
     * Copies startPixel and endPixel into the last-seen fields and posts itself again. Once
     * started it runs on every UI-thread turn until onDestroy removes it.
     */
    private Runnable progressTask = new Runnable() {
        public void run() {
            if (startPixel != lastStartPixel) {
                lastStartPixel = startPixel;
            }
            if (endPixel != lastEndPixel) {
                lastEndPixel = endPixel;
            }
            uiHandler.post(progressTask);
        }
    };
    private int lastStartPixel;
    private int lastEndPixel;
    private Intent pendingIntent;
    // 代表  当前选择  铃声具体到哪一类
    private int clipKind;
    private int endPixel;
    private int startPixel;
    /**
     * Set to true in readIntentData and not changed elsewhere in this class, so finishSave ends
     * through sendStatsAndFinish.
     */
    private boolean ringtoneMode;
    private String sourceUri;
    private RangeSeekBarLine<Integer> rangeSeekBarLine;
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Raised by any range, fade or tone change and by initMediaPlayer. While it is set, a play
     * click on a stopped preview rebuilds the clip through prepareAndPlay and clears it.
     */
    private boolean settingsChanged;
    private boolean stopRequested;
    private String tempPath;
    // 剪裁后音乐的保存路径
    private String outputPath;
    private PlaybackHelper playbackHelper;
    private float mDensity;
    private boolean touchDragging;
    /**
     * scrollOffset is the waveform offset being drawn, and targetScrollOffset is the one it eases
     * toward. updatePlaybackPosition moves the first toward the second unless flingVelocity or
     * touchDragging takes over.
     */
    private int scrollOffset;
    private int targetScrollOffset;
    private int waveformWidth;

    /**
     * Creates the ffmpeg instance through e.a only while the field is null, then issues the load
     * call with a fresh listener on every call. Both callbacks only log: a for failure and a_ for
     * success. Exceptions of type b and any other are caught and logged, so ffmpeg keeps whatever
     * value it had.
     */
    private void initFfmpeg() {
        try {
            // 首次使用时创建实例
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = com.github.hiteshsondhi88.libffmpeg.e.a(this);
            }


            // 每次调用 binary, 无论加载 还是 重载
            ffmpeg.a(new com.github.hiteshsondhi88.libffmpeg.k() {

                @Override
                public void a() {
                    Log.e(TAG, "ffmpeg load fail");
                }

                @Override
                public void a_() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }

            });
        } catch (com.github.hiteshsondhi88.libffmpeg.a.b e) {
            Log.e(TAG, "FFmpegNotSupportedException: " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    private int pixelsPerSecond;
    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_audio;
    }

    /**
     * ffmpeg is set up once per creation so that applyFade has an instance when a preview with
     * fades is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFfmpeg();
    }

    /**
     * Creates the preview player, then the views, which also starts loading the file named by the
     * intent. mixManager is only needed later, by transcodeToWav when a preview is built.
     */
    @Override
    protected void initData(Bundle bundle) {
        playbackHelper = new PlaybackHelper(this);
        initMediaPlayer();
        initViews();
        mixManager = new MixManager();
    }
    /**
     * Pixel width of the default display. updateWaveWidth caps the wave at it, and the line bar
     * spans it.
     */
    private int getScreenWidth() {   //  获取当前屏幕 宽
        DisplayMetrics dm = new DisplayMetrics();
        //  获取手机的分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    private int waveWidth;
    private void initViews() {
        // Local scale for updateWaveWidth. computeRangeTimes uses the range bar's own
        // getPixelsPerSecond instead.
        pixelsPerSecond = DisplayUtils.dp2px(this, 10);

        //设置左上角返回按钮的图标，带返回效果
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);

        tvTone.setText(getString(R.string.tone, "" + toneSemitones));

        tvAlltime.setText(TimeFormatter.formatSeconds(0));
        tvTitle.setText(getString(R.string.music_production));
        // readIntentData runs loadSoundFile up to the point where its threads start, so durationMs
        // already holds the metadata duration when updateWaveWidth reads it.
        readIntentData();
        updateWaveWidth();
        Log.e("AudioEditor", "mWaveformView.getWidth()222="+waveWidth);
        // The upper bar spans 0 to waveWidth pixels. Its listener copies the selection into the
        // line bar, refreshes the time labels and marks the settings changed, so the next play
        // rebuilds the clip.
        rangeSeekBar = new RangeSeekBar<Integer>(0, waveWidth, this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.ValueListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, float deltaMinValue, float deltaMaxValue) {
                Log.i("AudioEditor", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);

                rangeSeekBarLine.setSelectedMaxValue(maxValue);
                rangeSeekBarLine.setSelectedMinValue(minValue);
                updateRangeViews();
                settingsChanged=true;
            }
        });
        layout.addView(rangeSeekBar);
        // The line bar spans the screen width and is given the duration. Its range listener
        // mirrors the selection back into the upper bar in the same way.
        rangeSeekBarLine = new RangeSeekBarLine<Integer>(0,getScreenWidth(),durationMs,this);
        rangeSeekBarLine.setOnRangeSeekBarLineChangeListener(new RangeSeekBarLine.ValueListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBarLine<?> bar, Integer minValue, Integer maxValue, float deltaMinValue, float deltaMaxValue) {
                rangeSeekBar.setSelectedMaxValue(maxValue);
                rangeSeekBar.setSelectedMinValue(minValue);
                updateRangeViews();
                settingsChanged=true;
            }

            @Override
            public void onPositionChanged(float value) {
                Log.e("AudioEditor", "mDurationValueex=" +value );
                // Shifts the waveform's offsetDown by a third of the reported value.
                // computeRangeTimes adds that offset to both handles, so the start and end times
                // move with it.
                mWaveformView.setOffsetDown(mWaveformView.getOffsetDown()+value/3);
            }
        });

        layoutsele.addView(rangeSeekBarLine);



    }
    private int durationMs; // 记录所处理音频的 播放时长
    /**
     * waveWidth is the source length at pixelsPerSecond, capped at the screen width. For 30000 ms
     * at 20 px per second on a 1080-pixel screen, 30 × 20 = 600 fits, so waveWidth is 600. The end
     * label then shows 10000 ms because the duration exceeds MAX_CUT_MS. A 60000 ms file gives
     * 1200, so waveWidth becomes 1080.
     */
    private void updateWaveWidth(){
        if(durationMs*0.001*pixelsPerSecond<=getScreenWidth()) {
            waveWidth = (int)(durationMs*0.001*pixelsPerSecond);
            if (durationMs <= MAX_CUT_MS) {
                tvEndTime.setText(TimeFormatter.formatMillis(durationMs));
            } else {
                tvEndTime.setText(TimeFormatter.formatMillis(MAX_CUT_MS));
            }
        }else{
            waveWidth = getScreenWidth();
            tvEndTime.setText(TimeFormatter.formatMillis(MAX_CUT_MS));
        }
    }
    // 通过用户拖动rangeSeekBar属性范围变更 tvStartTime, tvEndTime 时间戳
    private void updateRangeViews() {
        computeRangeTimes();
        updateTimeLabels();
    }
    private void updateTimeLabels() {
        // A negative result leaves the previous label in place.
        if (startMs >= 0) {
            tvStartTime.setText(TimeFormatter.formatMillis(startMs));
        }
        if (endMs >= 0) {
            tvEndTime.setText(TimeFormatter.formatMillis(endMs));
        }
    }
    private int startMs, endMs;
    /**
     * Converts handle pixels to milliseconds as (pixel + offsetDown) * 1000 / getPixelsPerSecond(),
     * with getPixelsPerSecond() acting as pixels per second. A max handle at 300 with offset 0 and 20
     * px per second gives endMs 15000.
     */
    private void computeRangeTimes() {
        endMs = (int) (1000.0*(rangeSeekBar.getSelectedMaxValue() + mWaveformView.getOffsetDown())/ rangeSeekBar.getPixelsPerSecond());
        startMs = (int) (1000.0*(rangeSeekBar.getSelectedMinValue() + mWaveformView.getOffsetDown())/ rangeSeekBar.getPixelsPerSecond());

    }
    /**
     * Same conversion as computeRangeTimes, truncated to whole milliseconds and then to whole
     * seconds: 15999 ms gives 15. Playback checks, cutting and saving all use these whole seconds,
     * so a span begins and ends on second boundaries.
     */
    private int getEndSeconds() {
        return (int)(1.0*(int) (1000.0*(rangeSeekBar.getSelectedMaxValue() + mWaveformView.getOffsetDown())/ rangeSeekBar.getPixelsPerSecond())*0.001);
    }
    private int getStartSeconds() {
        return (int)(1.0*(int) (1000.0*(rangeSeekBar.getSelectedMinValue() + mWaveformView.getOffsetDown()) / rangeSeekBar.getPixelsPerSecond())*0.001);
    }


    /**
     * One handler for every bound click id, dispatched on the view id after super.onClick.
     */
    @OnClick({R.id.lay_base_left, R.id.img_play, R.id.tv_fade_in, R.id.tv_fade_out, R.id.img_tone_down, R.id.img_tone_up, R.id.tv_save, R.id.ReName})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // finishWithResult runs before finish so that the result is set and the player release
            // is queued first.
            case R.id.lay_base_left: //退出本页面
                finishWithResult();
                finish();
                break;
            case R.id.img_play://播放 或 暂停  当前 操作音乐
                if (mediaPlayer!=null){
                    // Refuses when the selected end, in whole seconds, reaches the source length.
                    // With a 180500 ms source, an end of 180 s (180000 ms) plays, while an end of
                    // 181 s shows the toast.
                    if (getEndSeconds() * 1000 >= mediaPlayer.getDuration()) {
                        Toast.makeText(this,getString(R.string.ontplay),Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Broadcasts music_pause before the preview starts or stops.
                    sendBroadcast(new Intent("music_pause"));
                    if (previewPlayer != null) {
                        // Stopped with changed settings rebuilds the clip and clears the flag.
                        // Stopped with unchanged settings restarts the clip already loaded. A
                        // playing preview pauses in both branches.
                        if (settingsChanged) {
                            if (previewPlayer.isPlaying()) {
                                previewPlayer.pause();
                                imgPlay.setImageResource(R.drawable.ic_play);
                            } else {
                                settingsChanged = false;
                                prepareAndPlay();

                                // The pause icon is set at once, though the rebuilt clip starts
                                // later. loadPlayerSource's prepared callback then sets the icon
                                // again from the real state.
                                imgPlay.setImageResource(R.drawable.ic_pause);
                            }
                        } else {
                            if (previewPlayer.isPlaying()) {
                                previewPlayer.pause();
                                imgPlay.setImageResource(R.drawable.ic_play);
                            } else {
                                startPreview();
                                imgPlay.setImageResource(R.drawable.ic_pause);
                            }
                        }
                    } else {
                        // No preview player, after a release through message 3, means the clip is
                        // built afresh.
                        prepareAndPlay();
                    }
                }
                break;
            case R.id.tv_fade_in://设置fadein
                // Toggles on the stored drawable id rather than on fadeIn. Both are changed
                // together, so they agree.
                if (fadeInDrawable == R.drawable.ic_fade_inout_pressed) {
                    fadeInDrawable = setLeftDrawable(tvFadeIn, R.drawable.ic_fade_inout_unpressed);
                    fadeIn = false;
                } else {
                    fadeInDrawable = setLeftDrawable(tvFadeIn, R.drawable.ic_fade_inout_pressed);
                    fadeIn = true;
                }
                settingsChanged = true;
                break;
            case R.id.tv_fade_out://设置fadeout
                if (fadeOutDrawable == R.drawable.ic_fade_inout_pressed) {
                    fadeOutDrawable = setLeftDrawable(tvFadeOut, R.drawable.ic_fade_inout_unpressed);
                    fadeOut = false;
                } else {
                    fadeOutDrawable = setLeftDrawable(tvFadeOut, R.drawable.ic_fade_inout_pressed);
                    fadeOut = true;
                }
                settingsChanged = true;
                break;
            case R.id.img_tone_down: //半音降低
                // Lower bound -12; at the limit the click changes nothing, settingsChanged
                // included. Positive values get an explicit plus and negatives carry their own
                // minus, so stepping down from 1 shows 0 and then -1.
                if(toneSemitones>-12){
                    toneSemitones--;
                    if(toneSemitones > 0){
                        tvTone.setText(getString(R.string.tone, "+" + toneSemitones));
                    }else{
                        tvTone.setText(getString(R.string.tone, "" + toneSemitones));
                    }
                    settingsChanged=true;
                }

                break;
            case R.id.img_tone_up://半音提升
                // Upper bound 12; stepping up from 0 shows +1.
                if(toneSemitones<12) {
                    toneSemitones++;
                    if(toneSemitones > 0){
                        tvTone.setText(getString(R.string.tone, "+" + toneSemitones));
                    }else{
                        tvTone.setText(getString(R.string.tone, "" + toneSemitones));
                    }
                    settingsChanged = true;
                }
                break;
            case R.id.tv_save://让用户重命名当前音乐
                if (mediaPlayer!=null){
                    // Same end check as play, but if mediaPlayer is not ready yet the rename
                    // screen opens without it.
                    if (getEndSeconds() * 1000 >= mediaPlayer.getDuration()) {
                        Toast.makeText(this,getString(R.string.out),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The name screen gets the current label. Its reply comes back to onActivityResult
                // as REQUEST_NUMBER_ENTERNAME with RESULT_RENAME and starts the save.
                pendingIntent = new Intent(this, EnterMusicNameActivity.class);
                pendingIntent.putExtra(AppConstants.KEY_SONG, tvArtistSong.getText().toString());
                startActivityForResult(pendingIntent, REQUEST_NUMBER_ENTERNAME);
                break;
        }
    }
    /**
     * Releases the preview player through uiHandler message 3, so the release runs on a later turn
     * of the UI thread. resultType is set as the activity result.
     */
    private void finishWithResult(){
        stopRequested = true;
        uiHandler.sendEmptyMessage(3);
        setResult(resultType,new Intent());
    }
    // 先剪切当前选中的音频片段, 再变调, 需要时做淡入淡出, 然后播放
    private void prepareAndPlay() {
        // Each step returns null or empty on failure, and the chain stops there without feedback.
        // Cutting, pitch shifting and transcoding run on the calling thread, which is the UI
        // thread when started by a click. The fade goes through ffmpeg, whose success callback
        // plays the result.
        String clipPath = cutClip();
        if (!TextUtils.isEmpty(clipPath)) {
            String toneAudioPath = applyPitchShift(clipPath);
            if (!TextUtils.isEmpty(toneAudioPath)){
                if (fadeIn || fadeOut) {
                    applyFade(toneAudioPath);
                } else {
                    playPath = toneAudioPath;
                    loadPlayerSource();
                }
            }
        }

    }
    /**
     * Only an extension exactly equal to .mp3 is transcoded to WAV first; other clips go in as
     * they are. The output always overwrites tmpToneMedia.wav in the cache directory, and an
     * unfaded preview plays straight from that file.
     */
    private String applyPitchShift(String clipMedia){
        String pitchedPath = null;
        if (".mp3".equals(extension)) {
            clipMedia = transcodeToWav(clipMedia);
            if (TextUtils.isEmpty(clipMedia)) return null;
        }

        String tonePath = ExternalCacheDir.getCacheDir(this).getAbsolutePath() + "/tmpToneMedia" + ".wav";

        float tempo = 1.0f;
        SoundTouch soundTouch = new SoundTouch();
        // Tempo 1.0 and toneSemitones go to the new SoundTouch instance. a(clipMedia, tonePath)
        // must return 0; any other value is logged and yields null.
        soundTouch.a(tempo);
        soundTouch.b(toneSemitones);

        if (soundTouch.a(clipMedia, tonePath) != 0) {
            logToConsole("Failure: " + SoundTouch.getErrorString());
        } else {
            pitchedPath = tonePath;
        }
        return pitchedPath;
    }

    /**
     * Makes sure the fixed cache file tmpTransMp3ToWav.wav exists, ignoring creation errors, then
     * converts into it with mixManager. Any nonzero result gives null.
     */
    private String transcodeToWav(String sourcePath) {
        String outputPath = ExternalCacheDir.getCacheDir(this).getAbsolutePath() + "/tmpTransMp3ToWav" + ".wav";
        File file = new File(outputPath);
        if (!file.exists()) {
            try {
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else
                    file.createNewFile();
            } catch (Exception e) {

            }
        }
        int result = mixManager.TransMp3ToWav(sourcePath, outputPath, 44100, 1, 0xff);
        if (result != 0) outputPath = null;
        return outputPath;
    }

    private String cutClip() {
        // Both indices come from mWaveformView.a applied to the whole-second bounds. The count
        // handed on is their difference: indices 43 and 86 give 43.
        int startIndex = mWaveformView.a((double) getStartSeconds());
        int endIndex = mWaveformView.a((double) getEndSeconds());
        d.b progressListener = new d.b() {
            @Override
            public boolean a(double fractionComplete) {
                return true;
            }
        };
        // Keeps the source extension, which applyPitchShift tests for .mp3. The file is
        // overwritten on each build.
        String clipPath = ExternalCacheDir.getCacheDir(this).getAbsolutePath() + "/tmpClipMedia" + extension;
        try {
            // Parses the source file again on every call instead of reusing soundFile. An
            // IOException returns null, which ends prepareAndPlay.
            d extractSoundFile = d.a(inputFile.getAbsolutePath(), progressListener);
            File outFile = new File(clipPath);
            extractSoundFile.a(outFile, startIndex, endIndex - startIndex);
        } catch (IOException e) {
            e.printStackTrace();
            clipPath = null;
        }
        return clipPath;
    }

    private void initMediaPlayer() {
        // Builds a player only when none exists. Raising settingsChanged makes the first play go
        // through prepareAndPlay. The completion listener only resets the icon and leaves
        // settingsChanged as it is.
        if (previewPlayer == null) {
            settingsChanged = true;
            previewPlayer = new MediaPlayer();
            previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (imgPlay != null) {
                        imgPlay.setImageResource(R.drawable.ic_play);
                    }
                }
            });

        }
    }

    private void loadPlayerSource() {
        try {
            // Returns without loading when no path is set or the player was released.
            if (TextUtils.isEmpty(playPath) ||
                    previewPlayer == null) {
                return;
            }
            // reset returns the player to idle, so setDataSource is valid whatever state the
            // previous clip left it in.
            previewPlayer.reset();
            previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            previewPlayer.setDataSource(playPath);

            previewPlayer.prepareAsync();                    //  使用异步的 加载 音频源, 加载到prepare()状态的时候  ,通过setOnPreparedListener  监听到状态回调
            previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Starts as soon as preparation ends, then sets the icon from the actual
                    // playing state.
                    startPreview();
                    if (previewPlayer.isPlaying()) {
                        imgPlay.setImageResource(R.drawable.ic_pause);
                    } else {
                        imgPlay.setImageResource(R.drawable.ic_play);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void startPreview() {
        // Takes audio focus, pauses the local controller and the online player, and sends byte 6
        // to deviceController before starting. onDestroy resumes whichever source getMusicIndex
        // names.
        AudioFocusManager.getInstance().setAudioFocus(true);
        MusicController.getInstance().pauseForFocusLoss();
        OnlineMediaManager.getInstance().pause();
        deviceController.sendCommand((byte) 6);
        previewPlayer.start();
    }

    /**
     * Pauses only when playing, then stops and releases. Nulling the field sends later play clicks
     * down the prepareAndPlay path and makes getEventBus and loadPlayerSource skip it.
     */
    private void releasePlayer() {
        if (previewPlayer != null) {
            if (previewPlayer.isPlaying())
                previewPlayer.pause();
            previewPlayer.stop();
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    /**
     * Callable from any thread. The append runs on the UI thread, so consoleText is only touched
     * there, and the buffer only reaches the log.
     */
    public void logToConsole(final String line) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consoleText.append(line);
                consoleText.append("\n");
                Log.e("AudioEditor","consoleText"+consoleText);
            }
        });
    }

    /**
     * Returns resId so a caller can store the new state in the same statement.
     */
    private int setLeftDrawable(TextView view, int resId) {
        Drawable leftDrawable = this.getResources().getDrawable(resId);
        // / 这一步必须要做,否则不会显示.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        view.setCompoundDrawables(leftDrawable, null, null, null);
        return resId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Replies from the dialog with RTN_SETTING need no action.
        if (requestCode == REQUEST_NUMBER_OPENRADIO && resultCode == RTN_SETTING) {
            // 无需处理
        } else if (requestCode == REQUEST_NUMBER_ENTERNAME && resultCode == RESULT_RENAME) {
            newName = intent.getStringExtra(AppConstants.KEY_RENAME);
            Log.e("AudioEditor", "ReName=" + newName);
            // The type is read even when no name came back, defaulting to -1. The title and label
            // change only when both are present, but the save below runs for every RESULT_RENAME
            // reply.
            resultType = intent.getIntExtra(KEY_WHICH_TYPE, -1);
            if (!TextUtils.isEmpty(newName)&&resultType!=-1) {
                mTitle = newName;
                // The label becomes artist-title, e.g. Band-MyClip; a null mArtist prints as null.
                tvArtistSong.setText(mArtist+"-"+mTitle);
            }

            saveAsRingtone();
        } else if (requestCode == REQUEST_CODE_CHOOSE_CONTACT) {
            // A contact-picker reply ends through the stats check, whatever its result code.
            sendStatsAndFinish();
        }
    }
    // 读取 Intent 中的音频路径并加载
    private void readIntentData(){
        // Resets playback state, then uses the intent's data string directly as a file path. The
        // record key is swapped for StoragePaths.getDataPath and loaded before setupWaveform; any
        // other path is loaded after it. soundFile is cleared first, so setupWaveform hands a file
        // to the view only if a load thread has already set it.
        tempPath = null;
        mediaUri = null;
        mediaPlayer = null;
        playing = false;

        Intent intent = getIntent();
        ringtoneMode = true;
        sourceUri = intent.getData().toString();
        soundFile=null;
        soundFileLoaded=false;
        if(intent.getData().toString().equals(AppConstants.KEY_RECORD)){
            sourceUri = StoragePaths.getDataPath();
            loadSoundFile();
        }
        setupWaveform();

        if (!intent.getData().toString().equals(AppConstants.KEY_RECORD)) {
            loadSoundFile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the playback helper, then the preview player and the source player, before
        // background music is resumed at the end.
        releaseHelper();

        Log.i("Ringdroid", "EditActivity OnDestroy");
        releasePlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        if (imgPlay != null) {
            imgPlay.setImageResource(R.drawable.ic_play);
        }

        mediaPlayer = null;
        // A failed delete shows the error dialog, whose OK button finishes the activity.
        if (tempPath != null) {
            try {
                if(!new File(tempPath).delete())
                    showErrorDialog(new Exception(), R.string.delete_tmp_error);
                getContentResolver().delete(mediaUri, null, null);
            } catch (SecurityException e) {
                showErrorDialog(e, R.string.delete_tmp_error);
            }
        }
        // Stops progressTask from posting itself again; without this it would keep running on the
        // UI thread after destroy.
        if(uiHandler!=null){
            uiHandler.removeCallbacks(progressTask);//移除  Runnable 任务
        }
        // Resumes the source that startPreview paused: the online player when the app's music
        // index is online, the local controller otherwise.
        if (BTAudioAplication.getInstance().getMusicIndex() ==  AppConstants.MUSIC_INDEX_ONLINE) {
            OnlineMediaManager.getInstance().resume();
        } else {
            MusicController.getInstance().resumeAfterFocusLoss();
        }

    }
    /**
     * Space toggles clip playback. Back runs finishWithResult only on key down and still falls
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            playClip((int) (rangeSeekBar.getMovemin() + scrollOffset));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
            finishWithResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void g() {
        // Advances the scroll once when a target offset or a fling is pending, then frees the
        // playback helper on every call.
        if (targetScrollOffset != scrollOffset) {
            updatePlaybackPosition();
        } else if (flingVelocity != 0) {
            updatePlaybackPosition();
        }
        releaseHelper();
    }
    private void releaseHelper(){

        if (playbackHelper != null) {
            playbackHelper.release();
            playbackHelper = null;
        }
    }

    @Override
    public void h() {
        refreshIfReady();
    }
    /**
     * h may arrive before initViews has created the bars. Checking rangeSeekBarLine, which is
     * created after rangeSeekBar, means both exist once updateRangeViews runs.
     */
    private void refreshIfReady() {
        if (rangeSeekBarLine != null) {
            updateRangeViews();
            settingsChanged = true;
        }
    }

    /**
     * 加载音频文件
     */
    private void loadSoundFile() {
        // sourceUri must contain a '.'. getExtension keeps the dot, so /a/song.mp3 gives .mp3.
        inputFile = new File(sourceUri);
        extension = getExtension(sourceUri);
        // Metadata is read synchronously through com.ringdroid.c. Its i field becomes durationMs
        // before the threads start, which initViews relies on.
        com.ringdroid.c info = new com.ringdroid.c(SelectAudioActivity.this, sourceUri);
        mTitle = info.d;
        mArtist = info.e;
        mAlbum = info.f;
        mYear = info.h;
        mGenre = info.g;
        durationMs = info.i;
        // displayName is the artist, the title, or artist-title, skipping empty and <unknown>
        // values. Artist <unknown> with title Rain gives Rain; artist Band with title Rain gives
        // Band-Rain.
        if (!TextUtils.isEmpty(mArtist) && mArtist.length() > 0 && !mArtist.equals("<unknown>")) {
            displayName = mArtist;
        }
        if (!TextUtils.isEmpty(mTitle) && !mTitle.equals("<unknown>")) {
            if (TextUtils.isEmpty(displayName)) {
                displayName = mTitle;
            } else {
                displayName = displayName + "-" + mTitle;
            }
        }

        Log.e("AudioEditor", "mArtist=" + mArtist);
        Log.e("AudioEditor", "mTitle=" + mTitle);
        setTitle(displayName);
        startTime = System.currentTimeMillis();
        // The parse thread posts onSoundFileLoaded only while this is true and finishes the
        // activity otherwise. The listener below also returns it.
        loadingSoundFile = true;

        final d.b progressListener = new d.b() {
            @Override
            public boolean a(double fractionComplete) {
                long now = System.currentTimeMillis();
                // startTime moves forward only when more than 100 ms have passed since it was last
                // set.
                if (now - startTime > 100) {
                    startTime = now;
                }

                return loadingSoundFile;
            }
        };

        // 数据提取，耗时线程
        accurateSeek = false;
        // Two threads run side by side. This one prepares a MediaPlayer on the whole file and
        // always ends by sending loadedMessageId, even after a read error. The next one parses the
        // file for the waveform.
        new Thread() {
            public void run() {
                // 测试是否能够精准拖动  AccurateSeek
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                accurateSeek = com.ringdroid.b.a(prefs);

                System.out.println("Seek test done, creating media player.");
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(inputFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // Assigned only after prepare has succeeded.
                    mediaPlayer = player;
                } catch (final java.io.IOException e) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    };
                    uiHandler.post(runnable);
                }
                uiHandler.sendEmptyMessage(loadedMessageId);    //  发送Message, 为了设置 AlltimeMax 和 SeallBar Max 范围
            }
        }.start();

        // 在后台线程中解析音频文件
        new Thread() {
            public void run() {
                try {
                    soundFile = d.a(inputFile.getAbsolutePath(), progressListener);
                    // A null parse result means the format was not accepted. The message names the
                    // extension of the lower-cased file name (SONG.FLAC gives flac) or says there
                    // is none.
                    if (soundFile == null) {
                        String[] components = inputFile.getName().toLowerCase().split("\\.");
                        String errorMessage=null;
                        if (components.length < 2) {
                            errorMessage = getResources().getString(R.string.no_extension_error);
                        } else {
                            errorMessage = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        final String finalErrorMessage = errorMessage;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                handleFatalError("UnsupportedExtension", finalErrorMessage, new Exception());
                            }
                        };
                        uiHandler.post(runnable);
                        return;
                    }
                } catch (final Exception e) {
                    // Any exception during parsing is reported as a read error on the UI thread,
                    // and the thread stops.
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                }

                if (loadingSoundFile) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    uiHandler.post(runnable);
                } else {
                    finish();
                }
            }
        }.start();
    }
    /**
     * 完成加载音频文件
     */
    private void onSoundFileLoaded() {
        // Hands the parsed file to the view, takes maxPixel from the view's e, and resets
        // scrolling to the start.
        mWaveformView.setSoundFile(soundFile);
        mWaveformView.a(mDensity);
        maxPixel = mWaveformView.e();

        touchDragging = false;
        scrollOffset = 0;
        targetScrollOffset = 0;
        flingVelocity = 0;
        // startPixel and endPixel come from the view's b at 0 and 15 seconds. endPixel is clamped
        // to maxPixel when b gives more.
        computeClipPixels();
        if (endPixel > maxPixel) {
            endPixel = maxPixel;
        }

        updatePlaybackPosition();
    }
    /** 处理错误信息 弹窗*/
    private void handleFatalError(final CharSequence errorInfo, final CharSequence message, final Exception e) {
        // failureCount is read before the increment, so it counts earlier errors only.
        // err_server_allowed 1 shows the plain dialog, and 2 asks once, then reports and finishes.
        // Otherwise the report prompt appears only when failureCount reaches err_server_check
        // (default 1), so the first error shows the plain dialog and the second prompts.
        Log.i("Ringdroid", "handleFatalError");
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        // 记录失败次数
        final int failureCount = prefs.getInt("error_count", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("error_count", failureCount + 1);
        editor.commit();

        int allowServer = prefs.getInt("err_server_allowed", 0);

        if (allowServer == 1) {
            Log.i("Ringdroid", "ERR: SERVER_ALLOWED_NO");
            showResultDialog(e, message);
        } else if (allowServer == 2) {
            Log.i("Ringdroid", "SERVER_ALLOWED_YES");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(message)
                    .setPositiveButton(
                            R.string.alert_ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    sendErrorToServerAndFinish(errorInfo, e);
                                }
                            }).setCancelable(false).show();
        } else {
            final int checkEvery = prefs.getInt("err_server_check", 1);

            if (failureCount < checkEvery) {
                Log.i("Ringdroid", "failureCount " + failureCount + " is less than " + checkEvery);
                showResultDialog(e, message);
            } else {
                // Linkify turns any addresses in the message into links, and the movement method
                // set after show makes them clickable.
                SpannableString prompt = new SpannableString(message + ". "
                        + getResources().getText(R.string.error_server_prompt));
                Linkify.addLinks(prompt, Linkify.ALL);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_title_failure)
                        .setMessage(prompt)
                        .setPositiveButton(
                                R.string.server_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // Yes stores 2, so later errors skip the prompt and always
                                        // report.
                                        editor.putInt("err_server_allowed", 2);
                                        editor.commit();
                                        sendErrorToServerAndFinish(errorInfo, e);
                                    }
                                })
                        .setNeutralButton(
                                R.string.server_later,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // Later raises the threshold to twice plus one: 1 becomes
                                        // 3, then 7, then 15.
                                        editor.putInt("err_server_check", checkEvery * 2 + 1);
                                        Log.i("Ringdroid", "Won't check again until " + (checkEvery * 2 + 1) + " errors.");
                                        editor.commit();
                                        finish();
                                    }
                                })
                        .setNegativeButton(
                                R.string.server_never,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // Never stores 1, so later errors only show the plain
                                        // dialog.
                                        editor.putInt("err_server_allowed", 1);
                                        editor.commit();
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
                ((TextView) dialog.findViewById(android.R.id.message))
                        .setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Pauses the source player if it is playing, fixes clipKind to ringtone, and saves under
     * mTitle, which a rename has already replaced.
     */
    private void saveAsRingtone() {
        if (playing)
            pausePlayback();
        clipKind = DISPLAY_RINGTONE_RINGTONE;
        saveClip(mTitle);
    }
    /**
     * A non-null exception means failure: the trace is logged and RESULT_CANCELED is set. Null
     * means success. OK always finishes the activity, and the dialog cannot be cancelled.
     */
    private void showResultDialog(final Exception e, final CharSequence message) {
        CharSequence title;
        if (e != null) {
            Log.e("Ringdroid", "Error: " + message);
            Log.e("Ringdroid", stackTraceToString(e));
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }

    private void showErrorDialog(Exception e, int messageId) {
        showResultDialog(e, getResources().getText(messageId));
    }

    // 根据铃声类型选择目录, 生成一个不与已有文件重名的保存路径
    private String buildOutputPath(CharSequence title, String ext) {
        // Folders sit under external storage by clipKind, with media/audio/music for 0 and any
        // other value.
        String parentDir;
        switch (clipKind) {
            case DISPLAY_RINGTONE_ALARM:
                parentDir = Environment.getExternalStorageDirectory() + "/media/audio/alarms";
                break;
            case DISPLAY_RINGTONE_NOTIFICATION:
                parentDir = Environment.getExternalStorageDirectory() + "/media/audio/notifications";
                break;
            case DISPLAY_RINGTONE_RINGTONE:
                parentDir = Environment.getExternalStorageDirectory() + "/media/audio/ringtones";
                break;
            default:
                parentDir = Environment.getExternalStorageDirectory() + "/media/audio/music";
                break;
        }

        File parentDirFile = new File(parentDir);
        parentDirFile.mkdirs();
        // If the folder cannot be created, the root of external storage is used.
        if (!parentDirFile.isDirectory()) {
            parentDir = Environment.getExternalStorageDirectory().getPath();
        }

        // 文件名只保留字母和数字
        String filename = "";
        // Only letters and digits survive, so My Song! becomes MySong. An all-symbol title leaves
        // an empty name, so the file is just the extension.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename = filename + title.charAt(i);
            }
        }

        // Tries up to 100 names, MySong.mp3, MySong1.mp3 through MySong99.mp3, and returns the
        // first that cannot be opened for reading. Returns null when all of them exist.
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0) {
                testPath = parentDir + "/" + filename + i + ext;
            } else {
                testPath = parentDir + "/" + filename + ext;
            }
            try {
                new RandomAccessFile(new File(testPath), "r");
            } catch (Exception e) {
                // 文件不存在, 可以使用该路径
                return testPath;
            }
        }
        return null;
    }

    // 保存剪辑后的音乐
    private void saveClip(final CharSequence title) {
        // Needs the extension set by loadSoundFile and a parsed soundFile.
        String outPath = buildOutputPath(title, extension);
        if (outPath == null) {
            showErrorDialog(new Exception(), R.string.no_unique_filename);
            return;
        }

        this.outputPath= outPath;
        // The times are the whole-second bounds, so duration is their plain difference: 43 and 86
        // give 43.5, stored as 43.
        double startTime = getStartSeconds();
        double endTime = getEndSeconds();
        final int startFrame = mWaveformView.a(startTime);
        final int endFrame = mWaveformView.a(endTime);
        final int duration = (int) (endTime - startTime + 0.5);

        // 在后台线程中写入文件
        new Thread() {
            // Writing runs on its own thread, and both success and failure are posted back to
            // uiHandler.
            public void run() {
                final File outFile = new File(outPath);
                try {
                    soundFile.a(outFile, startFrame, endFrame - startFrame);

                    d.b progressListener = new d.b() {
                        @Override
                        public boolean a(double fractionComplete) {
                            return true;
                        }
                    };
                    // The new file is parsed again with a listener that always returns true. The
                    // result is discarded, so only an exception here counts.
                    d.a(outPath,progressListener);

                } catch (Exception e) {
                    Exception error = e;
                    final CharSequence errorMessage;
                    // A full device is recognised by the exception message and reported with a
                    // null exception; any other failure keeps its exception.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = getResources().getText(R.string.no_space_error);
                        error = null;
                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                    }

                    final Exception finalError = error;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError("WriteError", errorMessage, finalError);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                }

                Runnable runnable = new Runnable() {
                    public void run() {
                        finishSave(title, outPath, outFile, duration);
                    }
                };
                uiHandler.post(runnable);
            }
        }.start();
    }

    private void finishSave(final CharSequence title, final String outPath, final File outFile,
                            final int duration) {
        // Files of 512 bytes or less are deleted and reported, and the activity stays open.
        if (outFile.length() <= 512) {//  小于等于 512 字节
            outFile.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        long fileSize = outFile.length();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        // The MIME type is fixed at audio/mpeg whatever the extension. Exactly one IS_* flag is
        // true for kinds 0 to 3.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        //将音频文件的具体信息  保存 Provider
        values.put(MediaStore.Audio.Media.ARTIST, mArtist);
        values.put(MediaStore.Audio.Media.DURATION, duration);

        values.put(MediaStore.Audio.Media.IS_RINGTONE, clipKind == DISPLAY_RINGTONE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, clipKind == DISPLAY_RINGTONE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, clipKind == DISPLAY_RINGTONE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, clipKind == 0);

        //save to local data
        ArrayList<MusicInfo> musicList = AppPrefs.getMusicList(this);
        // The clip is also appended to the app's stored list with resultType, and then its type is
        // recorded by path.
        musicList.add(new MusicInfo(title.toString(), mArtist, outPath, "audio/mpeg", duration, fileSize,resultType));
        AppPrefs.saveMusicList(this, musicList);
        AppPrefs.updateMusicType(outPath, resultType);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        final Uri newUri = this.getContentResolver().insert(uri, values);
        Log.e("AudioEditor","newUri"+newUri);
        // RESULT_OK carries the new MediaStore uri; a chosen type replaces it below.
        setResult(RESULT_OK, new Intent().setData(newUri));

        // 累加保存成功次数
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // success_count feeds the check in sendStatsAndFinish and the stats report.
        int successCount = prefs.getInt("success_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("success_count", successCount + 1);
        editor.commit();

        //如果是其他类型的 定制操作.发送 定制类型
        if(resultType!=-1){

            // finish only marks the activity as finishing, so the code below still runs.
            setResult(resultType, new Intent());
            finish();
        }

        if (ringtoneMode) {
            sendStatsAndFinish();
        } else if (clipKind != 0 && clipKind != DISPLAY_RINGTONE_ALARM) {
            if (clipKind == DISPLAY_RINGTONE_NOTIFICATION) {
                new AlertDialog.Builder(SelectAudioActivity.this)
                        .setTitle(R.string.alert_title_success)
                        .setMessage(R.string.set_default_notification)
                        .setPositiveButton(
                                R.string.alert_yes_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        RingtoneManager.setActualDefaultRingtoneUri(
                                                SelectAudioActivity.this,
                                                RingtoneManager.TYPE_NOTIFICATION,
                                                newUri);
                                        sendStatsAndFinish();
                                    }
                                })
                        .setNegativeButton(
                                R.string.alert_no_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        sendStatsAndFinish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
            } else {
                Message.obtain(new Handler() {
                    public void handleMessage(Message response) {
                        int actionId = response.arg1;
                    }
                });
            }
        } else {
            Toast.makeText(
                    SelectAudioActivity.this,
                    R.string.save_success_message,
                    Toast.LENGTH_SHORT)
                    .show();
            sendStatsAndFinish();
        }
    }
    /**
     * The PrintWriter is created with auto-flush, so each printed line of the trace reaches the
     * byte stream before toString.
     */
    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(byteStream, true));
        return byteStream.toString();
    }

    private String getExtension(String url) {
        return url.substring(url.lastIndexOf('.'), url.length());
    }
    /**
     * stats_server_allowed 1 finishes, and 2 reports then finishes. Otherwise it finishes only
     * while success_count is below stats_server_check (default 2). After the first save (count 1)
     * it finishes; after the second (count 2) it returns with the activity still open.
     */
    private void sendStatsAndFinish() {
        Log.i("Ringdroid", "sendStatsToServerIfAllowedAndFinish");

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        int allowServer = prefs.getInt("stats_server_allowed", 0);
        if (allowServer == 1) {
            Log.i("Ringdroid", "SERVER_ALLOWED_NO");
            finish();
        } else if (allowServer == 2) {
            Log.i("Ringdroid", "SERVER_ALLOWED_YES");
            sendStatsToServerAndFinish();
        } else {
            int successCount = prefs.getInt("success_count", 0);
            int checkEvery = prefs.getInt("stats_server_check", 2);
            if (successCount < checkEvery) {
                Log.i("Ringdroid", "successCount " + successCount + " is less than " + checkEvery);
                finish();
            }
        }
    }
    /**
     * Posts the stats on a new thread and finishes at once, without waiting for the reply.
     */
    void sendStatsToServerAndFinish() {
        Log.i("Ringdroid", "sendStatsToServerAndFinish");
        Runnable runnable = new Runnable() {
            public void run() {
                sendStatsToServer("http://ringdroid.appspot.com/add", null, null);
            }
        };
        new Thread(runnable).start();
        Log.i("Ringdroid", "sendStatsToServerAndFinish calling finish");
        finish();
    }
    void sendErrorToServerAndFinish(final CharSequence errorInfo, final Exception e) {
        Log.i("Ringdroid", "sendErrToServerAndFinish");
        Runnable runnable = new Runnable() {
            public void run() {
                sendStatsToServer("http://ringdroid.appspot.com/err", errorInfo, e);
            }
        };
        new Thread(runnable).start();
        Log.i("Ringdroid", "sendErrToServerAndFinish calling finish");
        finish();
    }
    /**
     * A random id is drawn once and kept in preferences. 0 counts as unset, so a drawn 0 would be
     * stored and replaced on the next call.
     */
    long getUniqueId() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long id = prefs.getLong("unique_id", 0);
        if (id == 0) {
            id = new Random().nextLong();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("unique_id", id);
            editor.commit();
        }
        return id;
    }
    /**
     * Builds a form-style body and posts it from the background thread its callers start. Nothing
     * is sent while mTitle is null. A null exception means success and adds song details;
     * otherwise the error type, trace and file names are sent.
     */
    void sendStatsToServer(String url, CharSequence errorInfo, Exception e) {

        if (mTitle == null) {
            return;
        }

        Log.i("Ringdroid", "sendStatsToServer");

        boolean success = false;
        if (e == null) {
            success = true;
        }

        StringBuilder message = new StringBuilder();

        String version = "unknown";
        try {
            // A missing package leaves the version as unknown.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), -1);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            // Ignore
        }

        message.append("ringdroid_version=");
        message.append(URLEncoder.encode(version));
        message.append("&android_version=");
        message.append(URLEncoder.encode(Build.VERSION.RELEASE));
        message.append("&unique_id=");
        message.append(getUniqueId());
        message.append("&accurate_seek=");
        message.append(accurateSeek);

        if (success) {
            message.append("&title=");
            message.append(URLEncoder.encode(mTitle));

            if (mArtist != null) {
                message.append("&artist=");
                message.append(URLEncoder.encode(mArtist));
            }
            if (mAlbum != null) {
                message.append("&album=");
                message.append(URLEncoder.encode(mAlbum));
            }
            if (mGenre != null) {
                message.append("&genre=");
                message.append(URLEncoder.encode(mGenre));
            }
            message.append("&year=");
            message.append(mYear);
            message.append("&filename=");
            message.append(URLEncoder.encode(sourceUri));
            message.append("&user_lat=");
            // The location fields are always sent as 0.0.
            message.append(URLEncoder.encode("" + 0.0));
            message.append("&user_lon=");
            message.append(URLEncoder.encode("" + 0.0));

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            int successCount = prefs.getInt("success_count", 0);
            message.append("&success_count=");
            message.append(URLEncoder.encode("" + successCount));

            message.append("&bitrate=");
            message.append(URLEncoder.encode("" + soundFile.g()));
            message.append("&channels=");
            message.append(URLEncoder.encode("" + soundFile.i()));

            String md5 = "";
            try {
                // A failure in soundFile.l leaves md5 empty.
                md5 = soundFile.l();
            } catch (Exception e2) {
                // Ignore
            }
            message.append("&md5=");
            message.append(URLEncoder.encode(md5));
        } else {
            message.append("&err_type=");
            message.append(errorInfo);
            message.append("&err_str=");
            message.append(URLEncoder.encode(stackTraceToString(e)));
            message.append("&src_filename=");
            message.append(URLEncoder.encode(sourceUri));
            if (outputPath != null) {
                message.append("&dst_filename=");
                message.append(URLEncoder.encode(outputPath));
            }
        }
        if (soundFile != null) {
            double fps = soundFile.h();
            // secondsPerFrame is soundFile.c() divided by soundFile.h() when h is positive, and 0
            // otherwise. songlen and the clip start and length are frame counts times it, using
            // startPixel and endPixel.
            double secondsPerFrame = 0.0;
            if (fps > 0.0)
                secondsPerFrame = soundFile.c() * 1.0 / fps;
            double soundFileDuration = soundFile.b() * secondsPerFrame;

            message.append("&songlen=");
            message.append(URLEncoder.encode("" + soundFileDuration));
            message.append("&sound_type=");
            message.append(URLEncoder.encode(soundFile.j()));

            double startTime = startPixel * secondsPerFrame;
            double clipLength = (endPixel - startPixel) * secondsPerFrame;
            message.append("&clip_start=");
            message.append(URLEncoder.encode("" + startTime));
            message.append("&clip_len=");
            message.append(URLEncoder.encode("" + clipLength));
        }
        String clipType = a_2.a(clipKind);
        message.append("&clip_kind=");
        message.append(URLEncoder.encode(clipType));

        Log.i("Ringdroid", message.toString());

        try {
            // Connect and read timeouts are 10 s each. The body is UTF-8, and any failure is
            // printed and dropped.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

            // The system property ringdroid.host (e.g. http://127.0.0.1:8080) takes the place of
            // the scheme and host.
            HttpPost httppost = new HttpPost(url.replaceFirst("^https?://[^/]+", System.getProperty("ringdroid.host", "$0")));
            // Without the ringdroid.host property, the default $0 puts the matched scheme and host
            // back, leaving url unchanged.
            HttpEntity entity = new ByteArrayEntity(message.toString().getBytes("UTF8"));
            httppost.setEntity(entity);

            Log.i("Ringdroid", "Executing request");
            HttpResponse response = httpclient.execute(httppost);
            Log.i("Ringdroid", "Response: " + response.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    private void computeClipPixels() {
        startPixel = mWaveformView.b(0.0);
        endPixel = mWaveformView.b(15.0);
    }

    /**
     * Synchronized with pausePlayback and playClip. It first pauses the source player once its
     * position reaches the whole-second end; playing is only true after playClip found a player.
     * Then it moves the scroll and redraws.
     */
    private synchronized void updatePlaybackPosition() {
        // 播放到选区终点时暂停
        if (this.playing && mediaPlayer.getCurrentPosition() >= getEndSeconds() * 1000) {
            pausePlayback();
        }

        if (!touchDragging) { // 有惯性速度时按速度衰减滑动, 否则逐步靠近目标偏移
            if (flingVelocity != 0) {
                // A fling moves velocity/30 pixels per call and loses 80 each time. From 300 it
                // moves 10, 7, 4 and 2 pixels over four calls, 23 in all, as the velocity goes
                // 220, 140, 60, 0.
                int delta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                scrollOffset += delta;

                // Clamps so that half the view width never passes maxPixel and the offset never
                // drops below 0. Hitting either end stops the fling.
                if (scrollOffset + (waveformWidth / 2) > maxPixel) {
                    scrollOffset = maxPixel - (waveformWidth / 2);
                    flingVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    flingVelocity = 0;
                }
                targetScrollOffset = scrollOffset;
            } else {
                // Without a fling the offset eases toward the target. A gap over 10 moves a tenth
                // of it, so 55 moves 5; a smaller gap moves one pixel.
                int offsetDelta = targetScrollOffset - scrollOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                scrollOffset += offsetDelta;
            }
        }

        // The view gets the selection pixels and the scroll offset, then redraws.
        mWaveformView.a(startPixel, endPixel,
                scrollOffset);
        mWaveformView.invalidate();
    }

    /**
     * Density is stored for the view's a call, and mWaveformView is looked up again by id and
     * given this activity as listener. maxPixel stays 0 until a parsed file is handed over.
     */
    private void setupWaveform() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);//获取当前设备屏幕的 密度
        mDensity = metrics.density;

        mWaveformView = findViewById(R.id.waveformView1);
        mWaveformView.setListener(this);

        maxPixel = 0;
        if (soundFile != null) {
            mWaveformView.setSoundFile(soundFile);
            mWaveformView.a(mDensity);
            maxPixel = mWaveformView.e();
        }

        updatePlaybackPosition();
    }

    /**
     * Clears playing even when the player was not running.
     */
    private synchronized void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playing = false;
    }
    /**
     * Toggles: a playing clip pauses, otherwise the source player is restarted over the selection.
     */
    private synchronized void playClip(int index) {
        if (playing) {
            pausePlayback();
        } else if (mediaPlayer != null) {
            try {
                seekOffsetMs = 0;
                int startFrame = mWaveformView.a((double) getStartSeconds());
                int endFrame = mWaveformView.a((double) getEndSeconds());
                int startByte = soundFile.a_(startFrame);
                int endByte = soundFile.a_(endFrame);
                // Only with accurateSeek and non-negative byte positions is the player narrowed to
                // the selection's bytes. If that throws, it falls back to the whole file with
                // seekOffsetMs 0. Otherwise the player keeps its earlier source.
                if (accurateSeek && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInputStream
                                = new FileInputStream(inputFile.getAbsolutePath());
                        mediaPlayer.setDataSource(
                                subsetInputStream.getFD(), startByte,
                                endByte - startByte);
                        mediaPlayer.prepare();
                        // A nonzero value here makes the code below skip the seek, since the data
                        // source already starts at the selection.
                        seekOffsetMs = getEndSeconds();
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(inputFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        seekOffsetMs = 0;
                    }
                }
                // Completion pauses and clears playing, so the next call starts again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        pausePlayback();
                    }
                });
                playing = true;

                // Seeks to the whole-second start, so 43 s becomes 43000 ms.
                if (seekOffsetMs == 0)
                    mediaPlayer.seekTo(getStartSeconds() * 1000);
                mediaPlayer.start();
                updatePlaybackPosition();
            } catch (Exception e) {
                showErrorDialog(e, R.string.play_error);
            }
        }
    }

    //  处理音频的 淡入淡出
    private void applyFade(String clip){
        // Needs at least one of fadeIn and fadeOut, which prepareAndPlay ensures; with neither,
        // the command stays null. The output file is deleted and recreated so each run starts
        // empty.
        String dir = ExternalCacheDir.getCacheDir(this).getAbsolutePath();
        final File fadeFile = new File(dir, "fade_audio" + ".wav");

        if (fadeFile.exists())
            fadeFile.delete();


        try {
            if (!fadeFile.createNewFile()) {
               Log.e(TAG, "create file fail");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "create file fail IOException");
        }
        Log.e(TAG, "startTrim: src: " + clip);
        Log.e(TAG, "startTrim: dest: " + fadeFile.getAbsolutePath());

        final String fadePath=fadeFile.getAbsolutePath();
        // 需要重新编码的 ffmpeg 淡入淡出命令
        String[] complexCommand = null;

        // -y lets ffmpeg overwrite the file. A fade-out alone starts at 0 and lasts 10 s, and a
        // fade-in alone does likewise. With both, a 4 s fade-in from 0 is followed by a 12 s
        // fade-out from 4 s.
        if (!fadeIn && fadeOut) {
            complexCommand = new String[]{"-y", "-i", clip,"-af", "afade=t=out:st=0:d=10", fadePath};
        } else if (fadeIn && !fadeOut) {
            complexCommand = new String[]{"-y", "-i", clip,"-af", "afade=t=in:st=0:d=10", fadePath};
        } else if (fadeIn && fadeOut){
            complexCommand = new String[]{"-y", "-i", clip,"-af", "afade=t=in:st=0:d=4,afade=t=out:st=4:d=12", fadePath};
        }

        try {
            final String[] finalComplexCommand = complexCommand;
            ffmpeg.a(complexCommand, new com.github.hiteshsondhi88.libffmpeg.d() {
                @Override
                public void b_() {
                    Log.d(TAG, "Started command : ffmpeg "+ finalComplexCommand);
                }

                @Override
                public void a(String s) {
                    Log.d(TAG, "FAILED with output : "+ s);
                }

                // Only the success callback plays the result: playPath switches to the faded file
                // and loadPlayerSource starts it. Failure only logs, so nothing plays.
                @Override
                public void b(String s) {
                    Log.e(TAG, "SUCCESS with output : "+ s);

                    playPath = fadePath;
                    loadPlayerSource();
                }

                @Override
                public void b() {
                    Log.d(TAG, "Finished command : ffmpeg "+ finalComplexCommand);
                }

                @Override
                public void c(String s) {
                    Log.d(TAG, "Started command : ffmpeg "+ finalComplexCommand);
                    Log.d(TAG, "progress : "+s);

                }
            });
        } catch (a e) {
            // 命令正在执行时忽略
        }
    }
    @Override
    public void getEventBus(EventBusMessage eventBusMessage) {
        super.getEventBus(eventBusMessage);
        String message = eventBusMessage.message;
        // On a transient focus loss the preview pauses and the icon shows play; nothing here
        // resumes it.
        if (AppConstants.ACTION_AUDIOFOCUS_LOSS_TRANSIENT.equals(message)) {
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                previewPlayer.pause();
            }
            if (imgPlay != null) {
                imgPlay.setImageResource(R.drawable.ic_play);
            }
        }
    }
}
