// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): check, download and install.
// The update description is a small JSON {"versionName","versionCode","size","apk"} read from the
// URL (http:, https: or file:) given by the Java system property "autoupdate.url".
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class b {
    private static final String TAG = "autoupdate";
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Reads the update description on a background thread and reports it on the main thread. */
    public static void a(final Context context, final c listener) {
        final String url = System.getProperty("autoupdate.url");
        if (url == null) {
            Log.i(TAG, "no autoupdate.url set, no update to report");
            return;
        }
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    copy(in, buf, -1, null);
                    JSONObject json = new JSONObject(buf.toString("UTF-8"));
                    final AppUpdateInfo info = new AppUpdateInfo(json.getString("versionName"),
                            json.optInt("versionCode"), json.optLong("size"),
                            new URL(new URL(url), json.getString("apk")).toString());
                    File apk = apkFile(context, info);
                    final a_2 status = new a_2(apk.length() == info.size ? apk.getPath() : null);
                    main.post(new Runnable() {
                        public void run() {
                            listener.a(info, status);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + e);
                }
            }
        }.start();
    }

    /** Downloads the APK on a background thread; callbacks run on the main thread. */
    public static void a(final Context context, final AppUpdateInfo info, final d listener) {
        main.post(new Runnable() {
            public void run() {
                listener.a();
            }
        });
        new Thread() {
            public void run() {
                final File apk = apkFile(context, info);
                try {
                    URLConnection conn = new URL(info.apkUrl).openConnection();
                    long total = conn.getContentLengthLong();
                    if (total <= 0) total = info.size;
                    apk.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        copy(in, out, total, listener);
                    } finally {
                        out.close();
                    }
                    main.post(new Runnable() {
                        public void run() {
                            listener.a(apk.getPath());
                            listener.b();
                        }
                    });
                } catch (final Exception e) {
                    apk.delete();
                    main.post(new Runnable() {
                        public void run() {
                            listener.a(e, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    /** Hands the APK to the system package installer. */
    public static void a(Context context, String apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static File apkFile(Context context, AppUpdateInfo info) {
        return new File(new File(context.getCacheDir(), "autoupdate"), "update-" + info.versionName + ".apk");
    }

    private static void copy(InputStream in, OutputStream out, final long total, final d listener)
            throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    final int percent = (int) (done * 100 / total);
                    final long doneNow = done;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(new Runnable() {
                            public void run() {
                                listener.a(percent, doneNow, total);
                            }
                        });
                    }
                }
            }
        } finally {
            in.close();
        }
    }
}
