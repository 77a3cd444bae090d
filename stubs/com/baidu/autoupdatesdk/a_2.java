// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): the install status reported with a check.
package com.baidu.autoupdatesdk;

/** Tells whether the offered APK is already downloaded; apkPath is null when it is not. */
public class a_2 {
    public final String apkPath;

    a_2(String apkPath) {
        this.apkPath = apkPath;
    }
}
