// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): update-check callback.
package com.baidu.autoupdatesdk;

public interface c {
    void a(AppUpdateInfo info, a_2 status);
}
