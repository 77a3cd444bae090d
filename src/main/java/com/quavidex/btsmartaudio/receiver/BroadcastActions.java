/*
 * Central list of the broadcast action strings used by this app: player commands, player service
 * status, lyrics, song-list updates, singer images and the lyric lock toggle. Each action is the
 * application's package name followed directly by a fixed suffix, so actions are unique to this
 * package. The prefix comes from the application singleton when this class is first initialized,
 * so the application must be set up before any action here is read.
 */
package com.quavidex.btsmartaudio.receiver;

import com.quavidex.btsmartaudio.BTAudioAplication;

public class BroadcastActions {
    /**
     * Read once, during class initialization, from whatever BTAudioAplication.getInstance()
     * returns at that moment; every action below is built from this value and does not change
     * later.
     */
    public final static String packagePrefix = BTAudioAplication.getInstance().getPackageName();

    /**
     * The prefix and suffix are joined with no separator, so a package "a.b" yields
     * "a.bcom.zlm.hp.null.music"; senders and receivers must both use these constants rather than
     * rebuilding the string.
     */
    public final static String nullMusicAction = packagePrefix + "com.zlm.hp.null.music";
    public final static String addMusicAction = packagePrefix + "com.zlm.hp.add.music";
    public final static String initMusicAction = packagePrefix + "com.zlm.hp.init.music";
    public final static String playMusicAction = packagePrefix + "com.zlm.hp.play.music";
    public final static String resumeMusicAction = packagePrefix + "com.zlm.hp.resume.music";
    public final static String pauseMusicAction = packagePrefix + "com.zlm.hp.pause.music";

    public final static String seekToMusicAction = packagePrefix + "com.zlm.hp.seekto.music";
    public final static String preMusicAction = packagePrefix + "com.zlm.hp.pre.music";
    public final static String nextMusicAction = packagePrefix + "com.zlm.hp.next.music";

    /**
     * Actions for status reported by the player service, kept apart from the plain command actions
     * above with the same verbs.
     */
    public final static String servicePlayMusicAction = packagePrefix
            + "com.zlm.hp.service.play.music";
    public final static String servicePauseMusicAction = packagePrefix
            + "com.zlm.hp.service.pause.music";
    public final static String serviceResumeMusicAction = packagePrefix
            + "com.zlm.hp.service.resume.music";
    public final static String serviceSeekToMusicAction = packagePrefix
            + "com.zlm.hp.service.seekto.music";
    public final static String servicePlayingMusicAction = packagePrefix
            + "com.zlm.hp.service.playing.music";
    public final static String servicePlayErrorMusicAction = packagePrefix
            + "com.zlm.hp.service.playerror.music";

    /**
     * Lyric and singer picture actions, from searching and downloading through loading, seeking
     * and use.
     */
    public final static String lrcSearchingAction = packagePrefix + "com.zlm.hp.lrc.searching";
    public final static String lrcDownloadingAction = packagePrefix
            + "com.zlm.hp.lrc.downloading";
    public final static String lrcLoadedAction = packagePrefix + "com.zlm.hp.lrc.loaded";
    public final static String singerPicLoadedAction = packagePrefix + "com.zlm.hp.singerpic.loaded";
    public final static String lrcSeekToAction = packagePrefix + "com.zlm.hp.lrc.seekto";
    public final static String lrcUseAction = packagePrefix + "com.zlm.hp.lrc.use";

    /**
     * Update actions, one per song list (local, recent, download, like), plus like add and delete.
     */
    public final static String localUpdateMusicAction = packagePrefix
            + "com.zlm.hp.local.update.music";
    public final static String recentUpdateMusicAction = packagePrefix
            + "com.zlm.hp.recent.update.music";
    public final static String downloadUpdateMusicAction = packagePrefix
            + "com.zlm.hp.download.update.music";
    public final static String likeUpdateMusicAction = packagePrefix
            + "com.zlm.hp.like.update.music";
    public final static String likeAddMusicAction = packagePrefix + "com.zlm.hp.like.add.music";
    public final static String likeDeleteMusicAction = packagePrefix
            + "com.zlm.hp.like.delete.music";

    /**
     * Unlike the fields above, these three are not final, so any code can reassign them at run
     * time; a receiver registered with the old value would then stop matching.
     */
    public static String reloadSingerImgAction = packagePrefix
            + "com.zlm.hp.reload.singerimg";
    public static String singerImgLoadedAction = packagePrefix
            + "com.zlm.hp.singerimg.loaded";
    public static String desLrcLockOrUnlockAction = packagePrefix
            + "com.zlm.hp.des.lrc.lockorunlock";

}
