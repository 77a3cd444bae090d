/*
 * Full-screen player that shows and controls the current track. Each time it needs the track, it
 * reads the application's music index to choose between MusicController and OnlineMediaManager.
 * initData builds the views first; registerReceivers then subscribes to player broadcasts and does
 * the first fill, through updateCurrentMusic when the source is playing or refreshPlayerInfo when
 * it is paused. Lyrics are reloaded by queuing message 0 on actionHandler, which goes into
 * handleBroadcast; the broadcast receiver, the prev/next buttons and onRestored all use that same
 * path. While a track plays, progressUpdater polls the position once a second. onDestroy stops
 * that loop, saves the play mode and unregisters the receiver.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.LyricsManager;
import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.receiver.BroadcastActions;
import com.quavidex.btsmartaudio.ui.CircleSeekBar;
import com.quavidex.btsmartaudio.ui.PaniViewPager;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.ColorUtils;
import com.quavidex.btsmartaudio.util.CoverLoader;
import com.quavidex.btsmartaudio.util.DeviceUtils;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.util.MusicDatabase;
import com.quavidex.btsmartaudio.util.TimeFormatter;
import com.zlm.hp.lyrics.LyricsReader;
import com.zlm.hp.lyrics.widget.ManyLyricsView;

import java.util.ArrayList;

/**
 * Full-screen player. The track comes from MusicController when musicIndex is MUSIC_INDEX_LOCAL or
 * MUSIC_INDEX_PLAYLIST, and from OnlineMediaManager when it is MUSIC_INDEX_ONLINE. A two-page
 * pager holds the cover page and the lyrics page. The seek bar works in seconds; the volume ring
 * works in percent (0..100) of the STREAM_MUSIC range.
 */
public class PlayMusicActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        SeekBar.OnSeekBarChangeListener, CircleSeekBar.OnVolumeChangeListener {

    private static final String TAG = "PlayMusicActivity";

    @Bind(R.id.ViewPager)
    ViewPager mViewPager;
    @Bind(R.id.paniViewPager)
    PaniViewPager paniViewPager;
    @Bind(R.id.img_close)
    ImageView imgClose;
    @Bind(R.id.img_pre)
    ImageView imgPre;
    @Bind(R.id.img_next)
    ImageView imgNext;
    @Bind(R.id.img_playlist)
    ImageView imgPlaylist;
    @Bind(R.id.player_background)
    ImageView bg;
    @Bind(R.id.player_background_cover)
    ImageView bgCover;
    @Bind(R.id.img_mode)
    ImageView imgMode;
    @Bind(R.id.tv_startime)
    TextView tvStartime;
    @Bind(R.id.tv_endtime)
    TextView tvEndtime;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_artist)
    TextView tvArtist;
    @Bind(R.id.img_star)
    ImageView imgStar;
    @Bind(R.id.img_favor)
    ImageView imgFavor;
    @Bind(R.id.img_eq)
    ImageView imgEQ;
    @Bind(R.id.img_record)
    ImageView imgRecord;

    @Bind(R.id.seekBar1)
    SeekBar mSeekBar;
    @Bind(R.id.circleSeekBar)
    CircleSeekBar mVolumeBar;
    @Bind(R.id.linearLayoutitle)
    LinearLayout mTitlebar;

    @Bind(R.id.tv_playName)
    TextView tvPlayName;

    /**
     * Set to this activity in initViews. The Glide listeners and LyricsManager.getInstance use it,
     * so it must be set before any cover or lyrics load starts.
     */
    private Context context;

    private View playerView;
    private ManyLyricsView lyricsView;

    /**
     * Holds exactly two pages in a fixed order: index 0 is the cover page and index 1 is the
     * lyrics page. The adapter, the count passed to paniViewPager and the record button's page
     * switching all depend on that order.
     */
    private ArrayList<View> pageViews;

    /**
     * Play mode in the range 0..2, used both as an index into PLAY_MODE_PRESSED_ICONS and as the
     * value passed to MusicController.setPlayMode. registerReceivers loads it from prefs and then
     * replaces it with the controller's mode; releaseResources writes it back.
     */
    private int mode = 0;
    /**
     * Only drives the microphone icon and which pager page is shown; nothing in this class records
     * audio.
     */
    private boolean isRecording;

    /**
     * Set only by updateCurrentMusic. The favourite methods read this field, so until
     * updateCurrentMusic has run with a track, the favourite button does nothing.
     */
    private MusicInfo currentMusic;
    /**
     * Private preferences under AppConstants.KEY. In this class they store only the "mode"
     * integer.
     */
    private SharedPreferences prefs;
    /**
     * Created while the activity is constructed, so it posts to the main thread; progressUpdater
     * runs on it.
     */
    private Handler handler = new Handler();

    /**
     * Set in registerReceivers and checked for null before unregistering in releaseResources.
     */
    private MReceiver receiver;
    /**
     * True while the user drags the seek bar, so progressUpdater stops moving the thumb under the
     * finger. Releasing the bar or tapping play on a lyric line clears it.
     */
    private boolean isSeeking;
    /**
     * Last known playback position in whole seconds. It starts from the "getProgress" intent extra
     * and is refreshed by every progressUpdater tick. updateCurrentMusic shows it when the source
     * is paused.
     */
    private int progress;

    private String artist, title;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tf;
    }

    /**
     * The order matters: initViews creates prefs and the lyrics views that registerReceivers uses.
     * progress is read before registerReceivers, because its paused branch in updateCurrentMusic
     * displays that value.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();

        // Falls back to 0 when the opener passed no "getProgress" extra.
        progress = getIntent().getIntExtra("getProgress", 0);
        // 注册接收者
        registerReceivers();

        // Playlist, favourite and mode buttons only apply to MusicController sources. INVISIBLE
        // hides them for MUSIC_INDEX_ONLINE but keeps their layout space. Any other index leaves
        // the layout's own visibility.
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        // The index is read again here rather than kept, because every later handler also reads
        // the current value from the application.
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            imgPlaylist.setVisibility(View.VISIBLE);
            imgFavor.setVisibility(View.VISIBLE);
            imgMode.setVisibility(View.VISIBLE);
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            imgPlaylist.setVisibility(View.INVISIBLE);
            imgFavor.setVisibility(View.INVISIBLE);
            imgMode.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prepares the views in dependency order. The volume ring is set from the current stream
     * level, and the seek bar stays disabled until a track with a duration is shown. initLyrics
     * must run before setAdapter, because the adapter's getCount reads pageViews.
     */
    private void initViews() {
        context = PlayMusicActivity.this;
        // immersiveEnabled comes from BaseActivity. When it is set, the title bar is padded by the
        // status bar height so its buttons sit below the status bar.
        if (immersiveEnabled) {
            mTitlebar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
        prefs = getSharedPreferences(AppConstants.KEY, Context.MODE_PRIVATE);

        initVolume();

        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(this);

        // This activity is passed as the ring's listener. Its onVolumeChanged and onVolumeSet
        // callbacks convert the ring's percent into a stream volume.
        mVolumeBar.setOnSeekBarChangeListener(this);

        initLyrics();

        // Serves the two prebuilt views instead of inflating pages. instantiateItem adds the
        // stored view and returns it as the page key, which is why isViewFromObject can compare by
        // identity. destroyItem removes that same view, so the pager can add it again later.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View view = pageViews.get(position);
                ((ViewPager) container).addView(view);
                return view;
            }
        };

        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 刷新播放信息，当前未在播放
     */
    private void refreshPlayerInfo() {
        // Fills the screen for a track that is loaded but not playing. It takes the track and its
        // current second from the source chosen by the music index, then sets the labels, seek
        // range, position and playlist label, and loads the cover. This local shadows the
        // currentMusic field, so the field, the play icon and progressUpdater are left unchanged.
        MusicInfo currentMusic = null;
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            currentMusic = MusicController.getInstance().getCurrentMusic();
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            currentMusic = OnlineMediaManager.getInstance().getCurrentMusic();
        }
        tvArtist.setText(currentMusic.getArtist());
        tvName.setText(currentMusic.getName());
        int currentSecond = 0;
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            currentSecond = MusicController.getInstance().getCurrentSecond();
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            currentSecond = OnlineMediaManager.getInstance().getCurrentSecond();
        }
        // Duration is in milliseconds and is truncated to whole seconds to match getCurrentSecond.
        // For example, 215800 ms gives a maximum of 215 and the label formatSeconds(215).
        tvEndtime.setText(TimeFormatter.formatSeconds((int) (currentMusic.getDuration() / 1000)));
        mSeekBar.setMax((int) (currentMusic.getDuration() / 1000));
        mSeekBar.setProgress(currentSecond);
        tvStartime.setText(TimeFormatter.formatSeconds(currentSecond));

        // Playlist id -1 shows the title_location_music_fragment string and id 0 shows
        // playlsit_likemusic. Any other id is looked up in MusicDatabase, and an empty name leaves
        // the label's earlier text.
        if (currentMusic.getPlaylist() == -1L) {
            tvPlayName.setText(getString(R.string.title_location_music_fragment));
        } else if (currentMusic.getPlaylist() == 0L) {
            tvPlayName.setText(getString(R.string.playlsit_likemusic));
        } else {
            String playlistName = MusicDatabase.getPlaylistName((int)currentMusic.getPlaylist());
            if (!TextUtils.isEmpty(playlistName)) {
                tvPlayName.setText(playlistName);
            }
        }

        // The cover ImageView belongs to playerView, which is page 0 of the pager, so it is looked
        // up there and not in the activity layout.
        ImageView img = (ImageView) playerView.findViewById(R.id.img_player);
        if (currentMusic != null) {
            mSeekBar.setEnabled(true);
            // The overlay is reset to the bg_cover colour before the new cover starts loading.
            bgCover.setImageResource(R.color.bg_cover);
            // MUSIC_INDEX_LOCAL loads a local cover through CoverLoader. MUSIC_INDEX_PLAYLIST loads
            // the album URL with Glide at 280dp square and blurs a copy into bg. MUSIC_INDEX_ONLINE
            // loads no cover.
            if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL) {
                CoverLoader.loadCover(PlayMusicActivity.this, img, bg, currentMusic);
            } else if (musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                // logo_512 is the placeholder and also the error image. Both listener methods
                // return false, so Glide still puts its result into img. The listener only
                // produces the blurred background: the default cover on failure, or the loaded
                // drawable once it is ready.
                Glide.with(PlayMusicActivity.this).load(currentMusic.getAlbumUrl())
                        .placeholder(R.drawable.logo_512)//设置图片加载成功前显示的图片
                        .error(R.drawable.logo_512)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(DeviceUtils.dp2px(280), DeviceUtils.dp2px(280))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                logError("onException");
                                CoverLoader.setCoverBlur(context,
                                        CoverLoader.getDefaultCover(context), bg);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                logError("onResourceReady");
                                CoverLoader.setCoverBlur(context,
                                        CoverLoader.toBitmap(resource), bg);
                                return false;
                            }
                        }).into(img);
            } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            }
        } else {
            mSeekBar.setEnabled(false);
        }
    }

    /**
     * Caches the AudioManager and the stream maximum that the volume callbacks scale by, then
     * moves the ring to the current level. The volume keys call it again so the ring follows the
     * hardware buttons.
     */
    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        updateVolumeBar(volNow);
    }

    private void updateVolumeBar(float vol) {
        // Uses float division so low levels do not truncate to 0 before scaling. With a maximum of
        // 15 and a current level of 9, 9/15*100 = 60. With a level of 7 the result is 46.67, which
        // the cast makes 46.
        int progress = (int) (vol / maxVolume * 100);
        logDebug("local player max vol = " + maxVolume + " cur = " + vol);
        mVolumeBar.setProgress(progress);
    }

    /**
     * init lyrics views
     */
    private void initLyrics() {
        // Builds both pages and configures the lyrics view before adding the pages to pageViews.
        // It ends by queuing message 0, so lyrics for the current track are requested only after
        // lyricsView exists.
        LayoutInflater mInflater = getLayoutInflater();
        playerView = mInflater.inflate(R.layout.item_pageview_img, null);
        View textView = mInflater.inflate(R.layout.item_text_pageview, null);

        lyricsView = (ManyLyricsView) textView.findViewById(R.id.manyLineLyricsView);
        // Tapping play on a lyric line seeks the active source with seekTo, using the value the
        // lyrics view supplies; the seek bar path uses seekToSecond instead. A paused source is
        // then resumed, and the lyrics are restarted at the player's position.
        lyricsView.setOnLrcClickListener(new ManyLyricsView.OnLrcClickListener() {
            @Override
            public void onLrcPlayClicked(int progress) {
                // Cleared so that progressUpdater ticks move the seek bar again after the jump.
                isSeeking = false;
                int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    // For the local and playlist sources the lyrics restart from
                    // getCurrentPosition after the seek; the online branch uses
                    // getCurrentPositionMs.
                    MusicController.getInstance().seekTo(progress);

                    if (!MusicController.getInstance().isPlaying()) {
                        MusicController.getInstance().resume();
                    }
                    // Lyrics are only restarted in LRCSTATUS_LRC with a reader loaded; in any other
                    // state they are left untouched.
                    if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                            && lyricsView.getLyricsReader() != null) {
                        lyricsView.play(MusicController.getInstance().getCurrentPosition());
                    }
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    OnlineMediaManager.getInstance().seekTo(progress);

                    if (!OnlineMediaManager.getInstance().isPlaying()) {
                        OnlineMediaManager.getInstance().playAndReport();
                    }
                    if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                            && lyricsView.getLyricsReader() != null) {
                        lyricsView.play(OnlineMediaManager.getInstance().getCurrentPositionMs());
                    }
                }
            }
        });

        //设置正常歌词画笔的大小和颜色
        lyricsView.setSize(40, 40, false);
        lyricsView.setPaintColor(new int[]{ColorUtils.parseColor("#ffffffff"), ColorUtils.parseColor("#d9ffffff")});//歌词正常显示的颜色

        int highlightColor = ColorUtils.parseColor("#ff3333");
        //设置高亮歌词的顔色
        lyricsView.setPaintHLColor(new int[]{highlightColor, highlightColor}, false);

        // Resets any earlier lyric data first. The default text is what the view shows while it
        // has no lyrics.
        lyricsView.initLrcData();
        lyricsView.setDefText(getString(R.string.no_lyrics));

        // Starts in status 1. Every play, pause and seek call on the lyrics view elsewhere
        // requires LRCSTATUS_LRC.
        lyricsView.setLrcStatus(1);
        //将要很多页的view添加到一个list对象中
        pageViews = new ArrayList<>();
        pageViews.add(playerView);
        pageViews.add(textView);

        // The indicator gets the page count, which is 2 here, and later follows the swipe offsets
        // passed to it in onPageScrolled.
        paniViewPager.setNum(pageViews.size());
        // Removing pending messages before sending keeps at most one reload queued. Every place
        // that sends message 0 follows the same pattern.
        actionHandler.removeMessages(0);
        actionHandler.sendEmptyMessage(0);
    }

    /**
     * Created during construction, so messages run on the main thread. Message 0 checks only
     * MusicController: if it has a current track, initMusicAction runs, otherwise nullMusicAction.
     * Both are handed straight to handleBroadcast rather than broadcast to the system.
     */
    private Handler actionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (MusicController.getInstance().getCurrentMusic() != null) {
                        Intent intent = new Intent(BroadcastActions.initMusicAction);
                        handleBroadcast(getApplicationContext(), intent);
                    } else {
                        Intent intent = new Intent(BroadcastActions.nullMusicAction);
                        handleBroadcast(getApplicationContext(), intent);
                    }
                    break;
            }
        }
    };

    /**
     * BaseActivity's onClick runs first, then the switch on view id handles the nine bound
     * buttons.
     */
    @OnClick({R.id.img_close, R.id.img_star, R.id.img_mode, R.id.img_pre, R.id.img_next,
            R.id.img_favor, R.id.img_eq, R.id.img_record, R.id.img_playlist})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_close:
                closeActivity();
                break;
            case R.id.img_mode:
                // Cycles 0→1→2→0; for example, from mode 2 the sum 3 % 3 gives 0. The same value
                // picks the icon and sets the controller's mode. It reaches prefs only in
                // releaseResources.
                mode++;
                mode = mode % 3;
                imgMode.setImageResource(AppConstants.PLAY_MODE_PRESSED_ICONS[mode]);
                MusicController.getInstance().setPlayMode(mode);
                break;
            case R.id.img_playlist:
                Log.e(TAG, "onClick: "+MusicController.getInstance().getMusicList().size());
                startActivity(new Intent(this, MusicPlaylistActivity.class));
                overridePendingTransition(R.anim.translate_left_in, 0);
                break;
            case R.id.img_record:
                // Switching on shows the lyrics page (1) and switching off shows the cover page
                // (0). paniViewPager is told the page directly because this activity's
                // onPageSelected does nothing.
                isRecording = !isRecording;
                if (isRecording) {
                    imgRecord.setImageResource(R.drawable.ic_microphone_pressed);
                    paniViewPager.onPageSelected(1);
                    mViewPager.setCurrentItem(1);
                } else {
                    imgRecord.setImageResource(R.drawable.ic_microphone_unpressed);
                    paniViewPager.onPageSelected(0);
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.img_eq:
                startActivity(new Intent(this, EQActivity.class));
                overridePendingTransition(R.anim.translate_in, R.anim.translate_null);
                break;
            case R.id.img_favor:
                // The currentMusic field is set only by updateCurrentMusic; while it is null this
                // button does nothing. The icon is switched to match the new state without
                // checking the database again.
                if (currentMusic != null) {
                    if (isFavorite()) {
                        removeFavorite();
                        imgFavor.setImageResource(R.drawable.ic_tf_favor_off);
                    } else {
                        addFavorite();
                        imgFavor.setImageResource(R.drawable.ic_tf_favor_on);
                    }
                }
                break;
            case R.id.img_pre:
                // After the source changes track, only the lyrics reload is queued here. The
                // labels and times change when updateCurrentMusic next runs.
                int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    MusicController.getInstance().previous();
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    OnlineMediaManager.getInstance().playPrevious();
                }

                actionHandler.removeMessages(0);
                actionHandler.sendEmptyMessage(0);
                break;
            case R.id.img_next:
                // musicIndex was declared in the img_pre case. All cases of a switch share one
                // scope, so here it is reassigned rather than declared again.
                musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    MusicController.getInstance().next();
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    OnlineMediaManager.getInstance().playNext();
                }

                actionHandler.removeMessages(0);
                actionHandler.sendEmptyMessage(0);
                break;
            case R.id.img_star:
                musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    // Play/pause goes to toggleLocalPlay for MusicController sources and to
                    // toggleOnlinePlay for MUSIC_INDEX_ONLINE.
                    toggleLocalPlay();
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    toggleOnlinePlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化当前播放的歌曲
     */
    public void updateCurrentMusic() {
        // Refreshes everything for the active source's current track: the playlist label, texts,
        // seek range, play icon, lyrics state, favourite icon and cover. It keeps the previous URL
        // so the lyrics reload only when the track changes. When the track is null it only
        // disables the seek bar and leaves the old texts in place.
        String lastMusicPath = "";
        if (currentMusic != null) {
            lastMusicPath = currentMusic.getUrl();
        }
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            currentMusic = MusicController.getInstance().getCurrentMusic();
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            currentMusic = OnlineMediaManager.getInstance().getCurrentMusic();
        }
        if (currentMusic != null) {
            // Source decides the label first (MUSIC_INDEX_PLAYLIST, MUSIC_INDEX_ONLINE). Only
            // MUSIC_INDEX_LOCAL falls through to the playlist id.
            if (musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                tvPlayName.setText(getString(R.string.music_xmly));
            } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                tvPlayName.setText(getString(R.string.music_tuling));
            } else if (currentMusic.getPlaylist() == -1L) {
                tvPlayName.setText(getString(R.string.title_location_music_fragment));
            } else if (currentMusic.getPlaylist() == 0L) {
                tvPlayName.setText(getString(R.string.playlsit_likemusic));
            } else {
                String playlistName = MusicDatabase.getPlaylistName((int)currentMusic.getPlaylist());
                if (!TextUtils.isEmpty(playlistName)) {
                    tvPlayName.setText(playlistName);
                }
            }
            artist = currentMusic.getArtist();
            tvArtist.setText(artist);
            title = currentMusic.getName();
            tvName.setText(title);
            // Duration in milliseconds is truncated to whole seconds, so the bar's unit matches
            // getCurrentSecond. For example, 183999 ms gives 183.
            mSeekBar.setMax((int) (currentMusic.getDuration() / 1000));
            mSeekBar.setEnabled(true);

            tvEndtime.setText(TimeFormatter.formatSeconds((int) (currentMusic.getDuration() / 1000)));

            boolean isPlaying = false;
            int currentMusicIndex = BTAudioAplication.getInstance().getMusicIndex();
            if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL
                    || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                isPlaying = MusicController.getInstance().isPlaying();
            } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                isPlaying = OnlineMediaManager.getInstance().isPlaying();
            }

            // An empty previous path, meaning nothing had been shown yet, also triggers a reload.
            // Comparing URLs means repeated UI updates for the same track do not reload its
            // lyrics.
            if (TextUtils.isEmpty(lastMusicPath)
                    || !lastMusicPath.equals(currentMusic.getUrl())) {
                actionHandler.removeMessages(0);
                actionHandler.sendEmptyMessage(0);
            }

            if (isPlaying) {
                // Removing the callback before posting keeps a single one-second loop running.
                // Without it, every call while playing would start another loop.
                handler.removeCallbacks(progressUpdater);
                handler.post(progressUpdater);
                imgStar.setImageResource(R.drawable.ic_tf_stop);

                if (currentMusicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || currentMusicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                            && lyricsView.getLyricsReader() != null) {
                        lyricsView.play(MusicController.getInstance().getCurrentPosition());
                    }
                } else if (currentMusicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                            && lyricsView.getLyricsReader() != null) {
                        lyricsView.play(OnlineMediaManager.getInstance().getCurrentPositionMs());
                    }
                }
            } else {
                // The paused branch shows the stored progress, which is the last tick or the
                // intent extra, and does not read the source again.
                mSeekBar.setProgress(progress);
                if (lyricsView.getLyricsReader() != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                    lyricsView.seekto(MusicController.getInstance().getCurrentPosition());
                }
                if (lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                    lyricsView.pause();
                }
                tvStartime.setText(TimeFormatter.formatSeconds(progress));
                handler.removeCallbacks(progressUpdater);
                imgStar.setImageResource(R.drawable.ic_tf_star);
            }

            // isFavorite checks the currentMusic field that was just assigned above.
            if (isFavorite()) {
                imgFavor.setImageResource(R.drawable.ic_tf_favor_on);
            } else {
                imgFavor.setImageResource(R.drawable.ic_tf_favor_off);
            }
            // The cover is loaded into page 0's image view with the same per-source rules as
            // refreshPlayerInfo.
            ImageView imageView = (ImageView) playerView.findViewById(R.id.img_player);

            if (currentMusic != null) {
                bgCover.setImageResource(R.color.bg_cover);

                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL) {
                    CoverLoader.loadCover(PlayMusicActivity.this, imageView, bg, currentMusic);
                } else if (musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    Glide.with(PlayMusicActivity.this).load(currentMusic.getAlbumUrl())
                            .placeholder(R.drawable.logo_512)//设置图片加载成功前显示的图片
                            .error(R.drawable.logo_512)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(DeviceUtils.dp2px(280), DeviceUtils.dp2px(280))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    logError("onException");
                                    CoverLoader.setCoverBlur(context,
                                            CoverLoader.getDefaultCover(context), bg);
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    logError("onResourceReady");
                                    CoverLoader.setCoverBlur(context,
                                            CoverLoader.toBitmap(resource), bg);
                                    return false;
                                }
                            }).into(imageView);
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                }
            }
        } else {
            mSeekBar.setEnabled(false);
        }
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 取消收藏
     */
    protected void removeFavorite() {
        // Removes the track from playlist id 0, matched by its URL; id 0 is the id
        // refreshPlayerInfo shows as the favourites playlist. It needs currentMusic to be
        // non-null, which onClick checks before calling.
        MusicDatabase.removeMusic(this, currentMusic.getUrl(), 0L);
    }

    /**
     * 收藏当前歌曲
     */
    protected void addFavorite() {
        // Passes the whole current track to MusicDatabase; the caller sets the on-icon afterwards.
        MusicDatabase.addMusicIfMissing(this, currentMusic);
    }

    /**
     * 切换本地音乐播放状态
     */
    public void toggleLocalPlay() {
        // Does nothing until the controller reports that it is prepared. A pause also pauses the
        // lyrics, and a resume restarts them at the controller's position. ic_tf_star is shown
        // while paused and ic_tf_stop while playing, the same pairing updateCurrentMusic uses.
        if (MusicController.getInstance().isPrepared()) {
            if (MusicController.getInstance().isPlaying()) {
                MusicController.getInstance().pause();
                if (lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                    lyricsView.pause();
                }
                imgStar.setImageResource(R.drawable.ic_tf_star);
            } else {
                MusicController.getInstance().resume();
                if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                        && lyricsView.getLyricsReader() != null) {
                    lyricsView.play(MusicController.getInstance().getCurrentPosition());
                }
                imgStar.setImageResource(R.drawable.ic_tf_stop);
            }
        }
    }

    /**
     * 切换在线音乐播放状态
     */
    public void toggleOnlinePlay() {
        // Unlike the local toggle there is no prepared check; the playing state alone decides
        // between pauseAndReport and playAndReport. The icons follow the same pairing as
        // toggleLocalPlay.
        if (OnlineMediaManager.getInstance().isPlaying()) {
            OnlineMediaManager.getInstance().pauseAndReport();
            if (lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                lyricsView.pause();
            }
            imgStar.setImageResource(R.drawable.ic_tf_star);
        } else {
            OnlineMediaManager.getInstance().playAndReport();
            if (lyricsView != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                lyricsView.play(MusicController.getInstance().getCurrentPosition());
            }
            imgStar.setImageResource(R.drawable.ic_tf_stop);
        }
    }

    /**
     * Each run reads the current second from the active source, stores it in progress and updates
     * the bar and the start label. It then reschedules itself 1000 ms later, even while the user
     * is seeking, so polling carries on after release. Only handler.removeCallbacks ends the loop.
     * For example, a reading of 75 shows formatSeconds(75).
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (!isSeeking) {
                int progress = 0;
                int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                        || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
                    progress = MusicController.getInstance().getCurrentSecond();
                } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
                    progress = OnlineMediaManager.getInstance().getCurrentSecond();
                }
                PlayMusicActivity.this.progress = progress;
                mSeekBar.setProgress(progress);
                tvStartime.setText(TimeFormatter.formatSeconds(progress));
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Fires for user drags and for programmatic setProgress alike. During a drag, the start label
     * therefore shows the target time before any seek happens.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvStartime.setText(TimeFormatter.formatSeconds(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * Seeks the active source to the released position in seconds. If either source has a track,
     * the lyrics are moved to the controller's position. When the controller is not playing, the
     * lyrics are paused after a 300 ms wait.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int curProgress = seekBar.getProgress();
        isSeeking = false;

        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            MusicController.getInstance().seekToSecond(curProgress);
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            OnlineMediaManager.getInstance().seekToSecond(curProgress);
        }
        if (!(MusicController.getInstance().getCurrentMusic() == null && OnlineMediaManager.getInstance().getCurrentMusic() == null)) {
            if (lyricsView.getLyricsReader() != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                lyricsView.seekto(MusicController.getInstance().getCurrentPosition());
            }
            if (!MusicController.getInstance().isPlaying()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                    lyricsView.pause();
                }
            }
        }
    }

    /**
     * releaseResources runs after super.onDestroy and reads prefs and receiver, which initData
     * always sets.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Delivered on the main thread because it is registered without a handler. ACTION_UPDATE_UI
     * refreshes the whole screen, and the three lyrics-related actions go to handleBroadcast.
     */
    public class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "MReceiver: " + action);
            if (action.equals(AppConstants.ACTION_UPDATE_UI)) {
                updateCurrentMusic();
            } else {
                handleBroadcast(context, intent);
            }
        }
    }

    /**
     * 注册接收者
     */
    private void registerReceivers() {
        // Besides subscribing, this does the first fill of the screen. The music index picks the
        // source; a source with a track goes to updateCurrentMusic when playing or to
        // refreshPlayerInfo when paused. Any other index falls back to MusicController.
        receiver = new MReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_UPDATE_UI);
        // nullMusicAction is not in the filter; only actionHandler sends it, calling
        // handleBroadcast directly.
        filter.addAction(BroadcastActions.initMusicAction);
        filter.addAction(BroadcastActions.lrcSeekToAction);
        filter.addAction(BroadcastActions.lrcLoadedAction);
        registerReceiver(receiver, filter);

        // The saved mode is shown first, then replaced by the controller's play mode on the last
        // lines, so both the field and the icon end up matching the controller.
        mode = prefs.getInt("mode", 0);
        imgMode.setImageResource(AppConstants.PLAY_MODE_PRESSED_ICONS[mode]);
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL
                || musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            if (MusicController.getInstance().getCurrentMusic() != null) {
                if (MusicController.getInstance().isPlaying()) {
                    updateCurrentMusic();
                } else {
                    refreshPlayerInfo();
                }
            }
        } else if (musicIndex == AppConstants.MUSIC_INDEX_ONLINE) {
            if (OnlineMediaManager.getInstance().getCurrentMusic() != null) {
                if (OnlineMediaManager.getInstance().isPlaying()) {
                    updateCurrentMusic();
                } else {
                    refreshPlayerInfo();
                }
            }
        } else if (MusicController.getInstance().getCurrentMusic() != null) {
            if (MusicController.getInstance().isPlaying()) {
                updateCurrentMusic();
            } else {
                refreshPlayerInfo();
            }
        }
        mode = MusicController.getInstance().getPlayMode();
        imgMode.setImageResource(AppConstants.PLAY_MODE_PRESSED_ICONS[mode]);
    }

    /**
     * 释放所有资源
     */
    private void releaseResources() {
        // commit writes synchronously, so the last mode shown is stored before the activity goes
        // away.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mode", mode);
        edit.commit();

        if (progressUpdater != null) {
            // Stops the one-second loop so it does not keep touching views after destroy.
            handler.removeCallbacks(progressUpdater);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * Set in initVolume before any volume callback can fire; the ring callbacks use it to write
     * STREAM_MUSIC.
     */
    private AudioManager audioManager;
    /**
     * Stream maximum kept as a float so the percent conversions in both directions use float
     * arithmetic.
     */
    private float maxVolume;

    /**
     * Volume keys make the ring re-read the stream level. Back on ACTION_DOWN closes with the
     * custom exit animation. Every key is still passed to super, so default handling stays in
     * place.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            initVolume();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            initVolume();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    private void closeActivity() {
        // overridePendingTransition is called right after finish so this exit uses translate_null
        // and translate_out in place of the default transition.
        finish();
        overridePendingTransition(R.anim.translate_null, R.anim.translate_out);
    }

    /**
     * 判断当前歌曲是否在我喜欢的音乐里面
     */
    protected boolean isFavorite() {
        // Asks MusicDatabase about the currentMusic field; callers set or check that field first.
        return MusicDatabase.isFavorite(this, currentMusic);
    }

    /**
     * Only user changes are written to the stream, so updateVolumeBar's programmatic setProgress
     * does not feed back into the volume. With a maximum of 15, 60% gives 9.0, which becomes 9,
     * and 50% gives 7.5, which truncates to 7.
     */
    @Override
    public void onVolumeChanged(CircleSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int) (progress * maxVolume / 100), AudioManager.FLAG_PLAY_SOUND);
            logDebug(progress + "progress" + progress * maxVolume / 100);
        }
    }

    /**
     * Writes the stream whatever the origin of the change, using the same percent-to-level mapping
     * as onVolumeChanged, with FLAG_PLAY_SOUND.
     */
    @Override
    public void onVolumeSet(CircleSeekBar seekBar, int progress) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (progress * maxVolume / 100), AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Passes the page position and fractional offset to the indicator so it follows a swipe as it
     * happens.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        paniViewPager.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {


    }

    private void logDebug(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Queues message 0 again so the lyrics are re-requested for the controller's current track
     * after a restore.
     */
    @Override
    protected void onRestored(boolean bySystem) {
        actionHandler.removeMessages(0);
        actionHandler.sendEmptyMessage(0);
    }

    /**
     * 用于接收模块发送的广播
     */
    private void handleBroadcast(final Context context, Intent intent) {
        // Handles four actions, and every branch reads MusicController. nullMusicAction resets the
        // lyrics to the default text. initMusicAction requests lyrics for local tracks and resets
        // the view to status 1. lrcLoadedAction attaches the loaded reader and starts it when
        // playing. lrcSeekToAction moves the lyrics to the controller position and pauses them
        // after 500 ms if playback is paused.
        String action = intent.getAction();
        Log.e(TAG, "action: " + action);
        if (action.equals(BroadcastActions.nullMusicAction)) {
            if (lyricsView != null) {
                lyricsView.setDefText(getString(R.string.no_lyrics));
                lyricsView.initLrcData();
            }
        } else if (action.equals(BroadcastActions.initMusicAction)) {
            MusicInfo initMusic = MusicController.getInstance().getCurrentMusic();
            if (initMusic != null) {
                int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
                if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL) {
                    // Only MUSIC_INDEX_LOCAL requests a lyrics load here. The view reset below
                    // runs for every source, so other sources are left showing the default text.
                    LyricsManager.getInstance(PlayMusicActivity.this.context).loadLyrics(initMusic);
                }
                if (lyricsView != null) {
                    lyricsView.initLrcData();
                    lyricsView.setDefText(getString(R.string.no_lyrics));
                    lyricsView.setLrcStatus(1);
                }
            } else {
                if (lyricsView != null) {
                    lyricsView.setDefText(getString(R.string.no_lyrics));
                    lyricsView.initLrcData();
                }
            }
        } else if (action.equals(BroadcastActions.lrcLoadedAction)) {
            MusicController musicController = MusicController.getInstance();
            MusicInfo music = (MusicInfo) intent.getSerializableExtra(AppConstants.packageName);
            MusicInfo currentMusic = musicController.getCurrentMusic();
            if (null != currentMusic) {
                // The reader is looked up by the URL of the controller's current track, not by the
                // intent's extra. Lyrics therefore attach to whichever track is current when the
                // broadcast arrives.
                LyricsReader lyricsReader = LyricsManager.getInstance(PlayMusicActivity.this.context).getLyrics(currentMusic.getUrl());
                Log.e(TAG, "doAudioReceive: " + lyricsReader);
                if (null != lyricsReader) {
                    lyricsView.setLyricsReader(lyricsReader);
                    // Starts lyrics only if the controller is playing, the view is in LRCSTATUS_LRC,
                    // and the lyrics player status is not already LRCPLAYERSTATUS_PLAY.
                    if (musicController.isPlaying()
                            && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC
                            && lyricsView.getLrcPlayerStatus() != ManyLyricsView.LRCPLAYERSTATUS_PLAY) {
                        Log.e(TAG, "mManyLineLyricsView: play");
                        lyricsView.play(musicController.getCurrentPosition());
                    }
                }
            }
        } else if (action.equals(BroadcastActions.lrcSeekToAction)) {
            if (MusicController.getInstance() != null) {
                if (lyricsView.getLyricsReader() != null && lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                    lyricsView.seekto(MusicController.getInstance().getCurrentPosition());
                }
                if (!MusicController.getInstance().isPlaying()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (lyricsView.getLrcStatus() == ManyLyricsView.LRCSTATUS_LRC) {
                        lyricsView.pause();
                    }
                }
            }
        }
    }
}
