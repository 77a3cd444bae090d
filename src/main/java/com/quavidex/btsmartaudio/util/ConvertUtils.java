/*
 * Small conversion helpers for hex strings, bytes, screen density, text metrics and the app's
 * version name; each one stands alone, with no shared state.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;

import com.quavidex.btsmartaudio.BTAudioAplication;

/**
 * 转换工具类
 */
public class ConvertUtils {

    public static byte hexToByte(String string) {
        // Parses base 16 and keeps the low 8 bits, so "ff" gives 255 and then the byte -1; a
        // non-hex string throws NumberFormatException.
        return (byte) Integer.valueOf(string, 16).intValue();
    }

    //dp转px
    public static float dpToPx(float dpValue) {
        return (dpValue * BTAudioAplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density);
    }

    //画笔的文字高度
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their difference is the full line height.
        return fm.descent - fm.ascent;
    }

    public static boolean isBlank(String text) {
        if (text == null || "".equals(text.trim())) {
            return true;
        }
        return false;
    }

    /**
     * 把int转为16进制数据
     */
    public static String intToHex(int value) {
        return Integer.toHexString(value);
    }

    /**
     * 把某一hex乘以一个百分比
     */
    public static String scaleHex(String hex, float scale) {
        // The scale is a percentage: "ff" at 50 gives 0.5 × 255 = 127.5, which is truncated to 127
        // and returned as "7f" without zero padding.
        return Integer.toHexString((int) (scale / 100 * Integer.parseInt(hex, 16)));
    }

    public static short bytesToShort(byte b0, byte b1) {
        // b0 is the low byte and b1 the high one, so 0x34 and 0x12 give 0x1234.
        return (short) ((b0 & 0xff) | (b1 & 0xff) << 8);
    }

    public static byte[] intToBytes(int merge) {
        byte[] res = new byte[4];
        for (int i = 0; i < res.length; i++) {
            // Fills the least significant byte first, so 0x01020304 becomes {04, 03, 02, 01}.
            res[i] = new Integer(merge & 0xff).byteValue();// 将最低位保存在最低位
            merge = merge >> 8; // 向右移8位
        }
        return res;
    }

    public static String bytesToHexString(byte[] src, int startPosition) {
        String result = "";
        String tmp;
        // Every byte from startPosition on becomes two lowercase hex digits followed by two
        // spaces; a start at or past the end gives "".
        for (int i = startPosition; i < src.length; i++) {
            tmp = Integer.toHexString(src[i] & 0xFF);
            if (tmp.length() == 1) {
                tmp = '0' + tmp;
            }
            result += tmp + "  ";
        }
        return result;
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }
}
