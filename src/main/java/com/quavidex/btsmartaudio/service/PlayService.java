package com.quavidex.btsmartaudio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.btsmartaudio.player.MusicController;
import com.quavidex.btsmartaudio.player.OnlineMediaManager;
import com.quavidex.btsmartaudio.player.OnlinePlayerController;
import com.quavidex.btsmartaudio.player.PlayerController;
import com.quavidex.btsmartaudio.player.PlayerManager;
import com.quavidex.btsmartaudio.player.SimplePlayer;

/**
 * Long-running service that creates the three player instances and hands them to their controller
 * singletons.
 */
public class PlayService extends Service {
	private static final String TAG = PlayService.class.getSimpleName();
	private PlayerController bluetoothListener;
	private SimplePlayer playbackListener;
	private OnlinePlayerController localListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand");
		// The base implementation calls onStart, which posts the foreground notification; dropping
		// this call skips that step.
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to restart the service after it is killed; on restart the
		// intent may be null.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("onStart");
		// Goes foreground first under id 423, then starts ForegroundService, which uses the same
		// id.
		ForegroundService.showForeground(this);
        Intent i = new Intent(PlayService.this, ForegroundService.class);
        startService(i);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
		bluetoothListener = new PlayerController();
		MusicController.getInstance().setPlayer(bluetoothListener);
		playbackListener = new SimplePlayer();
		PlayerManager.getInstance().setPlayer(playbackListener);
		localListener = new OnlinePlayerController();
		OnlineMediaManager.getInstance().setPlayer(localListener);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		// Clears the controllers so they no longer call into players of a destroyed service. The
		// casts pick the right setPlayer overload.
		MusicController.getInstance().setPlayer((PlayerController) null);
		OnlineMediaManager.getInstance().setPlayer((OnlinePlayerController) null);
	}

	private void log(String log) {
		Log.e(TAG, log);
	}
}
