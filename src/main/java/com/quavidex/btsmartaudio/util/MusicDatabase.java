/*
 * Static helpers that read and write the AudioDatabaseHelper database: tracks in musiclist, radio
 * frequencies in channel, named playlists in playlist, and device names in devicelist. Methods
 * that touch the database fetch the writable database from the helper's singleton on each call,
 * and the class keeps no fields. Inserts avoid duplicates by querying for the key first and
 * inserting only when the cursor is empty. loadLocalMusic fills a list from the device's
 * MediaStore, which callers can then pass to addAllMusic or addMusicListToPlaylist to copy into
 * musiclist.
 */
package com.quavidex.btsmartaudio.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.db.AudioDatabaseHelper;
import com.quavidex.btsmartaudio.base.DeviceInfo;
import com.quavidex.btsmartaudio.base.MusicInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over the AudioDatabaseHelper database. A musiclist row is identified by playUrl
 * together with playlist; playlist 0 holds the favourites and -1 the local library.
 */
public class MusicDatabase {

    /**
     * Always checks and inserts under playlist 0, whatever playlist the track itself carries; an
     * existing row is left unchanged.
     */
    public static void addMusicIfMissing(
            Context ctx, MusicInfo music) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();

        // First, make sure it's not already there
        final String where = "playUrl=? and playlist=0";
        // The url is bound as an argument, so any text in it is matched literally.
        Cursor c = db.query(
                "musiclist",
                null,
                where,
                new String[]{
                        music.getUrl(),
                },
                null, null, null);

        boolean exists = c.moveToFirst();

        ContentValues values = new ContentValues();
        if (!exists) {
            // If we don't have it, add it as a new row with playlist 0
            values.put("title", music.getName());
            values.put("artist", music.getArtist());
            values.put("playUrl", music.getUrl());
            values.put("_id", music.get_Id());
            values.put("albumId", music.getAlbumId());
            values.put("duration", music.getDuration());
            values.put("playlist", 0);
            db.insert("musiclist", null, values);

        }

        c.close();
    }

    /**
     * Unlike addMusicIfMissing, this uses the track's own playlist for both the duplicate check
     * and the new row. A null track does nothing.
     */
    public static void insertPlaylistMusic(
            Context ctx, MusicInfo music) {
        if (music != null) {
            SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();

            // First, make sure it's not already there
            final String where = "playUrl=? and playlist=" + music.getPlaylist();
            // The playlist number is concatenated into the where clause, while the url is bound as
            // an argument.
            Cursor c = db.query(
                    "musiclist",
                    null,
                    where,
                    new String[]{
                            music.getUrl(),
                    },
                    null, null, null);

            boolean exists = c.moveToFirst();

            ContentValues values = new ContentValues();
            // The transaction covers only the insert; the existence check runs before it.
            db.beginTransaction();
            if (!exists) {
                // If we don't have it, add it as a new row with the music's playlist
                values.put("title", music.getName());
                values.put("artist", music.getArtist());
                values.put("playUrl", music.getUrl());
                values.put("_id", music.get_Id());
                values.put("albumId", music.getAlbumId());
                values.put("duration", music.getDuration());
                values.put("playlist", music.getPlaylist());
                db.insert("musiclist", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            c.close();
        }
    }

    /**
     * Looks only at playlist 0, the favourites. A null track gives false.
     */
    public static boolean isFavorite(Context ctx, MusicInfo music) {
        boolean exists = false;
        if (music != null) {
            SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
            Cursor c = db.query(
                    "musiclist",
                    null,
                    "playUrl=? and playlist=0",
                    new String[]{
                            music.getUrl()
                    },
                    null, null, null);

            exists = c.moveToFirst();
        }
        return exists;
    }

    /**
     * Clears the caller's list and refills it, returning the same list. Rows come from the
     * external MediaStore, sorted by title using localized collation.
     */
    @SuppressLint("DefaultLocale")
    public static List<MusicInfo> loadLocalMusic(Context ctx, List<MusicInfo> musicList) {
        musicList.clear();
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, "title" + " COLLATE LOCALIZED " + "ASC");
        // The loop starts at the first row and stops when moveToNext reports no further row, so an
        // empty result adds nothing.
        for (boolean go = c.moveToFirst(); go; go = c.moveToNext()) {
            String title = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String uri = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            int duration = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            String artist = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            long _id = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            // The album id is read as an int and widened to long.
            long albumId = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
            // Skips files whose path ends in ".mp4" or contains no dot; every kept track is built
            // with 0 as its last argument.
            if (uri.endsWith(".mp4") || !uri.contains(".")) {

            } else {
                musicList.add(new MusicInfo(title, artist, uri, duration, _id, albumId, 0));
            }
            // Called once for each MediaStore row, whether kept or skipped; its body is empty.
            onCursorRow(c);
        }
        c.close();
        return musicList;
    }

    /**
     * Inserts each track into its own playlist one at a time, each with its own query and
     * transaction.
     */
    public static void addMusicListToPlaylist(
            Context ctx, List<MusicInfo> musicList) {
        for (MusicInfo music : musicList) {
            insertPlaylistMusic(ctx, music);
        }
    }

    /**
     * Adds each track to playlist 0, skipping urls already there; no transaction wraps the loop.
     */
    public static void addAllMusic(
            Context ctx, List<MusicInfo> musicList) {
        for (MusicInfo music : musicList) {
            addMusicIfMissing(ctx, music);
        }
    }

    private static void onCursorRow(Cursor c) {
        // Intentionally empty
    }

    /**
     * Reads every musiclist row and keeps those whose playlist equals playListId, in the order the
     * cursor returns them; for example, 0 yields the favourites. The caller's list is cleared
     * first and then returned.
     */
    public static List<MusicInfo> loadPlaylistMusic(
            Context ctx, List<MusicInfo> musicList, long playListId) {
        musicList.clear();
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        Cursor c = db.query(
                "musiclist",
                null,
                null,
                null,
                null, null, null);
        for (boolean go = c.moveToFirst(); go; go = c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String uri = c.getString(c.getColumnIndex("playUrl"));
            int duration = c.getInt(c.getColumnIndex("duration"));
            String artist = c.getString(c.getColumnIndex("artist"));
            long _id = c.getLong(c.getColumnIndex("_id"));
            long albumId = c.getInt(c.getColumnIndex("albumId"));
            // The playlist column is read as an int and widened to long before the comparison.
            long rowPlaylistId = c.getInt(c.getColumnIndex("playlist"));
            if (rowPlaylistId == playListId) {
                musicList.add(new MusicInfo(title, artist, uri, duration, _id, albumId, rowPlaylistId));
            }
        }
        c.close();
        return musicList;
    }

    /**
     * 从数据库读取频道列表
     **/
    public static List<String> loadChannels(Context ctx, List<String> channels) {
        // No ordering is requested, so channels come back in whatever order SQLite returns them.
        channels.clear();
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        Cursor c = db.query(
                "channel",
                null,
                null,
                null,
                null, null, null);
        for (boolean go = c.moveToFirst(); go; go = c.moveToNext()) {
            // Only the hz column is read.
            String hz = c.getString(c.getColumnIndex("hz"));
            channels.add(hz);
        }
        c.close();
        return channels;
    }

    /**
     * Blank entries are skipped. Each frequency is looked up before inserting, so one that is
     * repeated in the input or already stored is added only once.
     */
    public static void addChannels(
            Context ctx, ArrayList<String> channels) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();

        // First, make sure it's not already there
        for (int i = 0; i < channels.size(); i++) {
            String hz = channels.get(i);
            if (!ConvertUtils.isBlank(hz)) {
                Cursor c = db.query(
                        "channel",
                        null,
                        "hz=? ",
                        new String[]{hz},
                        null, null, null);

                boolean exists = c.moveToFirst();
                ContentValues values = new ContentValues();
                if (!exists) {
                    values.put("hz", hz);
                    db.insert("channel", null, values);
                }
                c.close();
            }
        }
    }

    /**
     * Deletes only rows matching both the url and the playlist, whose number is concatenated into
     * the clause; the same url in other playlists stays.
     */
    public static void removeMusic(Context ctx, String url, long playlist) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.delete(
                "musiclist",
                "playUrl=? and playlist =" + playlist,
                new String[]{
                        url
                }
        );
    }

    public static void removeMusicUrls(Context ctx, List<String> urls, long playlist) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        // All deletions share one transaction, so they are committed together at endTransaction.
        db.beginTransaction();
        for (String u : urls) {
            db.delete(
                    "musiclist",
                    "playUrl=? and playlist =" + playlist,
                    new String[]{
                            u
                    }
            );
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns false and inserts nothing if a playlist with this name exists; otherwise it stores
     * id as num. Only the name is checked for duplicates, not the id.
     */
    public static boolean addPlaylist(
            Context ctx, int id, String name) {
        boolean success = true;
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        // Make sure we don't already have this name
        Cursor c = db.rawQuery("select * from playlist where name=?", new String[]{
                name
        });
        if (c.moveToFirst()) {
            // We already have a playlist by this name
            success = false;
            c.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("num", id);
            values.put("name", name);
            db.insert("playlist", null, values);
            c.close();
        }
        return success;
    }

    /**
     * Deletes only the playlist row with this num; musiclist rows tagged with that playlist are
     * not touched here.
     */
    public static void removePlaylist(Context ctx, int playlistId) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.delete(
                "playlist",
                "num=?",
                new String[]{
                        playlistId + ""
                }
        );

    }

    /**
     * A blank frequency deletes nothing.
     */
    public static void removeChannel(Context ctx, String hz) {
        if (!ConvertUtils.isBlank(hz)) {
            SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
            db.delete(
                    "channel",
                    "hz=?",
                    new String[]{
                            hz
                    }
            );
        }
    }

    /**
     * Maps each playlist name to its num in cursor order; if two rows shared a name, the later
     * row's num would replace the earlier one.
     */
    public static LinkedHashMap<String, Integer> loadPlaylists(Context ctx) {

        LinkedHashMap<String, Integer> playlists = new LinkedHashMap<>();

        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();

        Cursor c = db.query(
                "playlist",
                null,
                null,
                null,
                null, null, null);
        for (boolean go = c.moveToFirst(); go; go = c.moveToNext()) {
            String name = c.getString(c.getColumnIndex("name"));
            int id = c.getInt(c.getColumnIndex("num"));
            playlists.put(name, id);
        }
        c.close();
        return playlists;
    }

    /**
     * Returns the name of the first row with this num, or null when none exists.
     */
    public static String getPlaylistName(int playlistId) {
        String name = null;

        // Takes no Context and uses the application singleton through getAppContext.
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(getAppContext()).getWritableDatabase();
        Cursor c = db.query(
                "playlist",
                null,
                "num=?",
                new String[]{
                        playlistId + ""
                },
                null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex("name"));
            c.close();
        } else {
            c.close();
        }
        return name;
    }

    private static Context getAppContext() {
        return BTAudioAplication.getInstance().getApplicationContext();
    }

    /**
     * Returns null when no row has this address; if several rows match, the loop keeps the last
     * row's name.
     */
    public static DeviceInfo findDevice(String mac) {
        DeviceInfo deviceInfo = null;
        String name;

        SQLiteDatabase db = AudioDatabaseHelper.getInstance(getAppContext()).getWritableDatabase();
        Cursor c = db.rawQuery("select * from devicelist where mac=?", new String[]{
                mac
        });
        for (boolean go = c.moveToFirst(); go; go = c.moveToNext()) {
            name = c.getString(c.getColumnIndex("name"));
            deviceInfo = new DeviceInfo(mac, name);

        }
        c.close();

        return deviceInfo;
    }


    /**
     * Sets every track's playlist field to playListId, which changes the caller's objects; the map
     * keys are not used. Missing rows are inserted inside one transaction.
     */
    public static void savePlaylistMusic(final Context ctx, final LinkedHashMap<Integer, MusicInfo> songs, final long playListId) {
        SQLiteDatabase db = AudioDatabaseHelper.getInstance(ctx).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = null;
            for (Map.Entry<Integer, MusicInfo> entry : songs.entrySet()) {
                MusicInfo musicInfo = entry.getValue();
                // Setting the field first makes both the lookup and the inserted row use
                // playListId.
                musicInfo.setPlaylist(playListId);
                cursor = db.query(
                        "musiclist", null,
                        "playUrl=? and playlist=" + musicInfo.getPlaylist(),
                        new String[]{musicInfo.getUrl()},
                        null, null, null);
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("title", musicInfo.getName());
                    values.put("artist", musicInfo.getArtist());
                    values.put("playUrl", musicInfo.getUrl());
                    values.put("_id", musicInfo.get_Id());
                    values.put("albumId", musicInfo.getAlbumId());
                    values.put("duration", musicInfo.getDuration());
                    values.put("playlist", musicInfo.getPlaylist());

                    db.insert("musiclist", null, values);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Because setTransactionSuccessful was not reached, endTransaction in finally rolls
            // back every insert from this call, and the exception is passed on to the caller.
            throw e;
        } finally {
            db.endTransaction();
        }
    }

}
