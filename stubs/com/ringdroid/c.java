// Stand-in for ringdroid (com.ringdroid): the tags and duration of an audio file.
package com.ringdroid;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.ringdroid.a.d;

import java.io.File;

public class c {
    /** Title (the file name when untagged), artist, album, genre. */
    public String d, e, f, g;
    /** Year (-1 when unknown) and duration in ms. */
    public int h = -1, i;

    /**
     * The activity is ignored in this stub, which reads the tags through MediaMetadataRetriever;
     * ringdroid's metadata reader queries the media store through the activity instead.
     */
    public c(Activity activity, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            e = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            f = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            g = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            h = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), -1);
            i = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        } catch (RuntimeException ex) {
            // unreadable by the platform: the fallbacks below still apply
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (d == null) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            d = dot > 0 ? name.substring(0, dot) : name;
        }
        if (i == 0) {
            try {
                d sound = com.ringdroid.a.d.a(path, null);
                if (sound != null && sound.h() > 0) {
                    i = (int) ((long) sound.b() * sound.c() * 1000 / sound.h());
                }
            } catch (Exception ignored) {
                // no duration known
            }
        }
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
