/*
 * Loads a song's cover picture from its file, or uses the logo_512 drawable instead. It can also
 * make a small, heavily blurred copy for a background view. readEmbeddedPicture reads the picture,
 * setCoverBlur shrinks it and runs boxBlur twice, and toBitmap turns the fallback drawable into a
 * bitmap.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.base.MusicInfo;

/**
 * Covers of local songs: the picture embedded in the audio file, or the app logo when it has
 * none. The blurred copy goes to a background view.
 */
public class CoverLoader {

    public static void loadCover(Context context, ImageView cover, MusicInfo music) {
        loadCover(context, cover, null, music);
    }

    /**
     * @param blurBg may be null: then only the cover is set.
     */
    public static void loadCover(Context context, ImageView cover, ImageView blurBg, MusicInfo music) {
        // Returns null when the file cannot be read or has no picture; both cases fall back to the
        // logo.
        Bitmap bitmap = readEmbeddedPicture(music.getUrl());
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
            if (blurBg != null) {
                setCoverBlur(context, bitmap, blurBg);
            }
        } else {
            cover.setImageResource(R.drawable.logo_512);
            if (blurBg != null) {
                // The blurred background for the fallback comes from the same logo as a bitmap.
                setCoverBlur(context, getDefaultCover(context), blurBg);
            }
        }
    }

    private static Bitmap readEmbeddedPicture(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            // Not a readable media file.
            return null;
        } finally {
            try {
                // Release runs on every path. Its own exception is caught so it cannot replace the
                // value being returned.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getDefaultCover(Context context) {
        return toBitmap(ContextCompat.getDrawable(context, R.drawable.logo_512));
    }

    /**
     * Blurs a small copy of the cover (box blur, two passes) and shows it stretched in blurBg.
     */
    public static void setCoverBlur(Context context, Bitmap cover, ImageView blurBg) {
        int width = 48;
        // Keeps the aspect ratio at 48 pixels wide. Example: a 500x300 cover gives 48x28. Both
        // max(1, ...) calls stop a zero width from dividing and a very wide image from getting
        // height 0.
        int height = Math.max(1, cover.getHeight() * width / Math.max(1, cover.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(cover, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes of a 7x7 box (radius 3) on the tiny copy give a smoother blur than one pass.
        // Stretching it to fill the view softens it further.
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, 3);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        blurBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurBg.setImageBitmap(blurred);
    }

    private static int[] boxBlur(int[] in, int w, int h, int r) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    // Edge clamping repeats the border pixels, so every output pixel averages
                    // exactly 49 samples.
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = in[yy * w + xx];
                        // An unsigned shift keeps the alpha byte from turning negative when its
                        // top bit is set.
                        a += c >>> 24;
                        red += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                // Each channel is averaged on its own, alpha included, and integer division rounds
                // down.
                out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap; any other drawable is drawn into a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which becomes 1 so createBitmap gets a valid
        // size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
