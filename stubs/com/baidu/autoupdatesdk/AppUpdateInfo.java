// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): the update description.
package com.baidu.autoupdatesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo implements Parcelable {
    final String versionName;
    final int versionCode;
    final long size;
    final String apkUrl;

    AppUpdateInfo(String versionName, int versionCode, long size, String apkUrl) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.apkUrl = apkUrl;
    }

    /** Version name of the offered build. */
    public String b() {
        return versionName;
    }

    /** Size of the offered APK in bytes. */
    public long f() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(versionName);
        out.writeInt(versionCode);
        out.writeLong(size);
        out.writeString(apkUrl);
    }

    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in.readString(), in.readInt(), in.readLong(), in.readString());
        }

        @Override
        public AppUpdateInfo[] newArray(int n) {
            return new AppUpdateInfo[n];
        }
    };
}
