/*
 * Static helpers that persist app settings in several SharedPreferences files: the radio
 * frequency, ten equalizer values and the recent online track as JSON strings, the saved music
 * list, a counter, the light colour and control point, and the open and close play-mode types.
 * Every write uses commit, so it reaches disk before the method returns. Methods without a Context
 * parameter reach storage through the application singleton's context, so that instance must exist
 * first. updateMusicType coordinates the two play-mode values so that a url set for one mode is
 * removed from the other.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.player.MusicController;
import com.demo.sisyphus.hellorobot.model.MessageEven;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    /**
     * Stores the value in file "hz" under key "sp_hz"; getHz returns "" when nothing has been
     * saved.
     */
    public static void setHz(Context context, String hz) {
        context.getSharedPreferences("hz", Context.MODE_PRIVATE).edit().putString("sp_hz", hz).commit();
    }

    public static String getHz(Context context) {
        return context.getSharedPreferences("hz", Context.MODE_PRIVATE).getString("sp_hz", "");
    }

    /**
     * 保存均衡器
     */
    public static void saveEqualizer(int[] eqs) {
        SharedPreferences eqInfo = getAppContext().getSharedPreferences("eqss", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = eqInfo.edit();
        JSONObject object = new JSONObject();
        // Each band gets its own key, made of its index followed by "sp_eq_edit", so index 3
        // becomes "3sp_eq_edit"; the whole object is then saved as one string.
        for (int i = 0; i < eqs.length; i++) {
            try {
                object.put(i + "sp_eq_edit", eqs[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putString("sp_eq_edit", object.toString());
        editor.commit();
    }

    /**
     * Always returns ten values. If fewer were saved, getInt throws on the first missing key, the
     * exception is caught, and the bands from there on stay 0. Saved bands past the tenth are
     * ignored. Nothing saved gives all zeros.
     */
    public static int[] getEqualizer() {
        int[] eqs = new int[10];
        SharedPreferences eqInfo = getAppContext().getSharedPreferences("eqss", Context.MODE_PRIVATE);
        String editStr = eqInfo.getString("sp_eq_edit", "");
        if (!TextUtils.isEmpty(editStr)) {
            try {
                JSONObject object = new JSONObject(editStr);
                for (int i = 0; i < eqs.length; i++) {
                    eqs[i] = object.getInt(i + "sp_eq_edit");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < eqs.length; i++) {
                eqs[i] = 0;
            }
        }
        return eqs;
    }

    public static int nextId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("num", Context.MODE_PRIVATE);

        // The stored counter is taken as 1 when absent, so the first call returns 2, the next 3,
        // and so on; the incremented value is written back before it is returned.
        int nextId = prefs.getInt("id", 1) + 1;
        prefs.edit().putInt("id", nextId).commit();

        return nextId;
    }

    public static void saveMusicList(Context context, ArrayList<MusicInfo> info) {
        SharedPreferences recentPlaylistInfo = context.getSharedPreferences("SHARE_PREFERENCE_BT_MUSIC", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = recentPlaylistInfo.edit();
        JSONArray array = new JSONArray();
        String playListStr = "";
        // A null list saves "" and an empty list saves "[]"; getMusicList reads both back as an
        // empty list.
        if (info != null) {
            for (MusicInfo i : info) {
                array.put(i.getObjJSONData());
            }
            playListStr = array.toString();
        }
        editor.putString("music_json", playListStr);
        editor.commit();
    }

    public static ArrayList<MusicInfo> getMusicList(Context context) {
        ArrayList<MusicInfo> info = new ArrayList<>();
        SharedPreferences recentPlaylistInfo = context.getSharedPreferences("SHARE_PREFERENCE_BT_MUSIC", Context.MODE_PRIVATE);
        String playlistStr = recentPlaylistInfo.getString("music_json", "");
        // If parsing throws, the caught exception leaves the list holding whatever was added
        // before the failure.
        if (!TextUtils.isEmpty(playlistStr)) {
            try {
                JSONArray array = new JSONArray(playlistStr);
                for (int i = 0; i < array.length(); i++) {
                    info.add(MusicInfo.parseData(array.optJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static void saveRecentOnlineMusic(MessageEven even) {
        SharedPreferences sp = getPreferences("SHARE_PREFERENCE_BT_BTSMART");
        SharedPreferences.Editor editor = sp.edit();
        String musicStr = "";
        // Serialised with Gson; passing null stores "", which getRecentOnlineMusic reads back as
        // null.
        if (even != null) {
            musicStr = new com.google.gson.Gson().toJson(even);
            Log.e("devlog", "setRecentMusic: " + musicStr);
        }
        editor.putString("recent_online_music_json", musicStr);
        editor.commit();
    }

    public static MessageEven getRecentOnlineMusic() {
        SharedPreferences sp = getPreferences("SHARE_PREFERENCE_BT_BTSMART");
        String musicStr = sp.getString("recent_online_music_json", "");
        Log.e("devlog", "getRecentMusic: " + musicStr);
        if (!TextUtils.isEmpty(musicStr)) {
            return new com.google.gson.Gson().fromJson(musicStr, MessageEven.class);
        }
        return null;
    }

    /**
     * Returns the controller's current track only when the app's music index equals
     * MUSIC_INDEX_LOCAL or MUSIC_INDEX_PLAYLIST. Any other index gives null.
     */
    public static MusicInfo getCurrentMusic() {
        int musicIndex = BTAudioAplication.getInstance().getMusicIndex();
        if (musicIndex == AppConstants.MUSIC_INDEX_LOCAL ||
                musicIndex == AppConstants.MUSIC_INDEX_PLAYLIST) {
            return MusicController.getInstance().getCurrentMusic();
        } else {
            return null;
        }
    }

    // The light colour as six hex digits.
    public static String getLightColor() {
        // Falls back to "ffffff" when nothing was saved; setLightColor stores its argument without
        // checking the format.
        return BTAudioAplication.getInstance().getApplicationContext().getSharedPreferences(
                "SHARE_PREFERENCE_BT_BTSMART", Context.MODE_PRIVATE).getString("PROFILE_RGB_BRIGHT", "ffffff");
    }

    public static void setLightColor(String hex) {
        SharedPreferences sp = BTAudioAplication.getInstance().getApplicationContext().getSharedPreferences(
                "SHARE_PREFERENCE_BT_BTSMART", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PROFILE_RGB_BRIGHT", hex);
        editor.commit();
    }

    //记录亮度控制点
    public static String getShoeLightXy() {
        // Kept as one string; the default "206,206" holds two comma-separated values, and
        // setShoeLightXy stores its argument as given.
        return BTAudioAplication.getInstance().getApplicationContext().getSharedPreferences(
                "SHARE_PREFERENCE_BT_BTSMART", Context.MODE_PRIVATE).getString("shoelightxy", "206,206");
    }

    public static void setShoeLightXy(String bright) {
        SharedPreferences sp = BTAudioAplication.getInstance().getApplicationContext().getSharedPreferences(
                "SHARE_PREFERENCE_BT_BTSMART", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("shoelightxy", bright);
        editor.commit();
    }

    private static SharedPreferences getPreferences(String name) {
        return getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application singleton's context, which lets the static methods work without a
     * caller-supplied Context.
     */
    private static Context getAppContext() {
        return BTAudioAplication.getInstance().getApplicationContext();
    }

    /********************** 记录打开指令播放模式下所选择的类型  **********************/
    public static void setWhichTypeOpen(String url) {
        saveUrl(url, "music_whichtype_open");
    }

    public static String getWhichTypeOpen() {
        return loadUrl("music_whichtype_open");
    }

    /********************** 记录关闭指令播放模式下所选择的类型  **********************/
    public static void setWhichTypeClose(String url) {
        saveUrl(url, "music_whichtype_close");
    }

    public static String getWhichTypeClose() {
        return loadUrl("music_whichtype_close");
    }

    /**
     * Each play-mode type lives in its own preferences file, named by the caller, under the single
     * key "url"; loadUrl returns "" when nothing is stored.
     */
    private static void saveUrl(String url, String name) {
        getPreferences(name).edit().putString("url", url).commit();
    }

    private static String loadUrl(String name) {
        SharedPreferences prefs = getPreferences(name);
        return prefs.getString("url", "");
    }

    /**
     * Mode 1 sets the open type and mode 2 the close type. Each first clears the other type if it
     * holds the same url, so that url stays in only one of them. Mode 3 stores the url in both. An
     * empty url or any other mode changes nothing.
     */
    public static void updateMusicType(String url, int isWhichTypeOpen) {
        if (!TextUtils.isEmpty(url)) {
            if (isWhichTypeOpen == 1) {
                // Example: open is "a" and close is "b"; calling with "b" and mode 1 sets close to
                // "" and then sets open to "b".
                if (url.equals(getWhichTypeClose())) {
                    setWhichTypeClose("");
                }
                AppPrefs.setWhichTypeOpen(url);
            } else if (isWhichTypeOpen == 2) {
                if (url.equals(getWhichTypeOpen())) {
                    setWhichTypeOpen("");
                }
                AppPrefs.setWhichTypeClose(url);

            } else if (isWhichTypeOpen == 3) {
                AppPrefs.setWhichTypeOpen(url);
                AppPrefs.setWhichTypeClose(url);
            }

        }
    }
}
