/*
 * Owns the app's SQLite file audio.db at schema version 1 and hands out one shared helper through
 * getInstance. The first time the file is created, onCreate builds five tables: devicelist,
 * musiclist, recently, playlist and channel.
 */
package com.quavidex.btsmartaudio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AudioDatabaseHelper extends SQLiteOpenHelper {
    private static AudioDatabaseHelper instance = null;

    /**
     * Being synchronized, concurrent first calls still create a single helper. The context from
     * that first call is the one kept, and later contexts are ignored.
     */
    public static synchronized AudioDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AudioDatabaseHelper(context);
        }
        return instance;
    }

    public AudioDatabaseHelper(Context context) {
        super(context, "audio.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Thanks to the column defaults, rows inserted without some values get empty strings, 0,
        // '0,0' or 'FF' instead of NULL.
        db.execSQL("CREATE TABLE devicelist (id INTEGER PRIMARY KEY AUTOINCREMENT , mac VARCHAR(256) DEFAULT '',"
                + "mesh INTEGER DEFAULT 0,name VARCHAR(256) DEFAULT '',open INTEGER DEFAULT 0,"
                + "close INTEGER DEFAULT 0,profile INTEGER DEFAULT 0,xy VARCHAR(256) DEFAULT '0,0',"
                + "bright VARCHAR(256) DEFAULT 'FF',rgb VARCHAR(256) DEFAULT '');");

        db.execSQL("CREATE TABLE musiclist (id INTEGER PRIMARY KEY AUTOINCREMENT , title VARCHAR(256) DEFAULT '',"
                + "artist VARCHAR(256) DEFAULT '',playUrl VARCHAR(256) DEFAULT '',_id VARCHAR(256) DEFAULT '',"
                + "albumId VARCHAR(256) DEFAULT '',duration INTEGER DEFAULT 0,playlist INTEGER DEFAULT 0);");

        // recently has the same columns as musiclist, so a row from one fits the other column for
        // column.
        db.execSQL("CREATE TABLE recently (id INTEGER PRIMARY KEY AUTOINCREMENT , title VARCHAR(256) DEFAULT '',"
                + "artist VARCHAR(256) DEFAULT '',playUrl VARCHAR(256) DEFAULT '',_id VARCHAR(256) DEFAULT '',"
                + "albumId VARCHAR(256) DEFAULT '',duration INTEGER DEFAULT 0,playlist INTEGER DEFAULT 0);");

		// playlist.name has no default and no uniqueness constraint at the table level.
		db.execSQL("CREATE TABLE playlist(id INTEGER PRIMARY KEY AUTOINCREMENT , num INTEGER ,name VARCHAR(256));");
        db.execSQL("CREATE TABLE channel(id INTEGER PRIMARY KEY AUTOINCREMENT , hz VARCHAR(256));");
    }

    /**
     * onCreate runs only for a new file, so a schema change on installed copies needs a higher
     * version number and matching steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
