// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): download callbacks.
package com.baidu.autoupdatesdk;

public interface d {
    /** Download started. */
    void a();

    /** Download saved at path. */
    void a(String path);

    /** Download failed. */
    void a(Throwable error, String message);

    /** Progress in percent, bytes so far, total bytes. */
    void a(int percent, long done, long total);

    /** Download finished (after a(String)). */
    void b();
}
