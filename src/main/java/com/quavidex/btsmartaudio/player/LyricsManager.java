/*
 * Looks up or downloads lyrics for a track on a background task and caches one LyricsReader per
 * track in a static map. The map key is the hex form of the track URL's bytes, and loadLyrics and
 * getLyrics must build it the same way. loadLyrics first broadcasts a searching action. If the
 * track is not cached, it tries a local lyrics file found by keywords, then falls back to a
 * download keyed by the audio file's MD5. When the task finishes, a loaded broadcast tells
 * listeners to call getLyrics.
 */
package com.quavidex.btsmartaudio.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.network.lyrics.LyricsDownloader;
import com.quavidex.btsmartaudio.receiver.BroadcastActions;
import com.quavidex.btsmartaudio.util.ConvertUtils;
import com.quavidex.btsmartaudio.util.DelayTask;
import com.quavidex.btsmartaudio.util.Md5Utils;
import com.quavidex.btsmartaudio.util.ResourceFileUtil;
import com.quavidex.btsmartaudio.util.StoragePaths;
import com.zlm.hp.lyrics.LyricsReader;
import com.zlm.hp.lyrics.utils.LyricsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LyricsManager {
    /**
     * Static, so each constructor call replaces the context that every pending background task
     * uses for paths and broadcasts.
     */
    private static Context appContext;
    private static LyricsManager instance;

    public LyricsManager(Context context) {
        appContext = context;
    }

    /**
     * Lazily created and not synchronized; the context passed on later calls is ignored unless the
     * public constructor is called directly.
     */
    public static LyricsManager getInstance(Context context) {
        if (null == instance) {
            instance = new LyricsManager(context);
        }

        return instance;
    }

    public LyricsReader getLyrics(String url) {
        // Key built exactly as in loadLyrics, with the platform default charset. Returns null
        // until a load for this URL has stored an entry. A non-null reader may be empty when the
        // download failed.
        String hash = ConvertUtils.bytesToHexString(url.getBytes(), 0);


        Log.e("LyricsManager", "doInBackground+hash: " + hash);

        return lyricsCache.get(hash);
    }

    /**
     * Entries are only ever added, never removed, so each URL is looked up or downloaded at most
     * once per process.
     */
    private static Map<String, LyricsReader> lyricsCache = new HashMap<>();


    /**
     * The searching broadcast goes out on every call, even when the URL is already cached and no
     * search happens.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadLyrics(final MusicInfo musicInfo) {
        new DelayTask(){


            @Override
            protected Void delayAndStart(String... params) {
                Log.e("LyricsManager", "doInBackground: ");
                String keyWords;
                // The artist is left out when it is empty or one of the placeholder values. For
                // example, artist "A" and name "B" give "A - B", while artist "<unknown>" gives
                // just "B".
                if (!"".equals(musicInfo.getArtist()) && !musicInfo.getArtist().equals("未知") && !musicInfo.getArtist().equals("<unknown>")) {
                    keyWords = musicInfo.getArtist() + " - " + musicInfo.getName();
                } else {
                    keyWords = musicInfo.getName();
                }
                String curMusicUrl = musicInfo.getUrl();
                String keyDurationString = "" + musicInfo.getDuration();
                // Every "&" becomes "_", and this applies both to the search keywords and to the
                // .krc file name built from them. For example, "A & B" becomes "A _ B".
                if (keyWords.contains("&")) {
                    Log.e("LyricsManager", "doInBackground1: " + keyWords.contains("&"));
                    Log.e("LyricsManager", "doInBackground2: " + curMusicUrl.contains("&"));
                    keyWords = keyWords.replaceAll("&", "_");
                }
                String urlHash = ConvertUtils.bytesToHexString(curMusicUrl.getBytes(), 0);

                Log.e("LyricsManager", "doInBackground: " + urlHash);
                Intent intent = new Intent(BroadcastActions.lrcSearchingAction);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                appContext.sendBroadcast(intent);

                // A cached URL skips both the local lookup and the download and returns null
                // directly.
                if (!lyricsCache.containsKey(urlHash)) {
                    File lrcFile;
                    Log.e("LyricsManager", "keyWords: " + keyWords);

                    String lrcPath=ResourceFileUtil.getResourcePath(appContext, StoragePaths.LYRICS_DIR, null);
                    // The local lookup uses the same keyword string that names downloaded files,
                    // so a file saved by an earlier download is found here next time.
                    lrcFile = LyricsUtils.getLrcFile(keyWords,lrcPath);

                    if (lrcFile != null) {

                        LyricsReader lyricsReader = new LyricsReader();
                        lyricsReader.loadLrc(lrcFile);
                        lyricsCache.put(urlHash, lyricsReader);

                        Log.e("LyricsManager", "lrcFile: " + lrcFile);
                    } else {


                        Intent downloadingIntent = new Intent(BroadcastActions.lrcDownloadingAction);
                        downloadingIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        appContext.sendBroadcast(downloadingIntent);

                        // Downloaded lyrics are written under the lyrics directory as keyWords +
                        // ".krc".
                        File saveLrcFile = new File(ResourceFileUtil.getResourcePath(appContext, StoragePaths.LYRICS_DIR, keyWords + ".krc"));
                        Log.e("LyricsManager", "saveLrcFile: " + saveLrcFile);
                        // The URL is treated as a local file path, and its lowercase hex MD5 is
                        // sent along with the keywords and duration to identify the track.
                        String hash=Md5Utils.getFileMd5(new File(curMusicUrl)).toLowerCase();
                        Log.e("LyricsManager", "hash: " + hash);

                        byte[] bytes = LyricsDownloader.download(appContext, keyWords, keyDurationString, hash);
                        // Replies of 1024 bytes or fewer count as no lyrics. An empty reader is
                        // cached anyway, so the download is not retried for this URL.
                        if (bytes != null && bytes.length > 1024) {
                            LyricsReader lyricsReader = new LyricsReader();
                            lyricsReader.loadLrc(bytes, saveLrcFile, saveLrcFile.getName());
                            lyricsCache.put(urlHash, lyricsReader);
                        } else {
                            LyricsReader lyricsReader = new LyricsReader();
                            lyricsCache.put(urlHash, lyricsReader);

                        }
                    }


                    return super.delayAndStart(params);
                }
                return null;
            }




            @Override
            protected void onTaskFinished(Void result) {
                super.onTaskFinished(result);
                // Sent through the application object's context rather than appContext.
                Intent loadedIntent = new Intent(BroadcastActions.lrcLoadedAction);
                loadedIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
               BTAudioAplication.getInstance().getApplicationContext().sendBroadcast(loadedIntent);
                Log.e("LyricsManager", "onPostExecute: "+appContext);
            }

        }.execute("");
    }
}
