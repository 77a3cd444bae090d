/*
 * Android service that reads an int type and a string token from each start intent, logs them, and
 * then stops itself for that start id without doing any other work.
 */
package com.demo.sisyphus.hellorobot.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.demo.sisyphus.hellorobot.voice.Logger;

/**
 * 闹钟服务类
 */

public class AlarmService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("[zys-->onCreate]");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible under Android's restart rules. It is skipped, and
        // START_NOT_STICKY asks the system not to recreate the service after its process is
        // killed.
        if(intent!=null){
            // A missing type extra becomes -1, which matches neither branch, so only the debug
            // line is written.
            int type = intent.getIntExtra("type", -1);
            String alarmToken = intent.getStringExtra("token");
            if (Logger.isEnabled()) {
                Logger.debug("[zys-->onStartCommand] type="+type+", token="+alarmToken);
            }
            if (1==type) {
                Logger.info("[zys-->AlarmService] TYPE_START_ALARM");
            } else if (2==type) {
                Logger.info("[zys-->AlarmService] TYPE_SHOW_NOTIFICATION");
            }
            // stopSelf(startId) stops the service only if no newer start request has arrived
            // since, so overlapping starts are not cut short.
            this.stopSelf(startId);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("[zys-->onDestroy]");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
