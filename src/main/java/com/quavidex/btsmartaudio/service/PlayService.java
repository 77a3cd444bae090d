/*
 * Long-running service that owns the three player instances and hands them to their singleton
 * managers. onCreate builds a PlayerController for MusicController, a SimplePlayer for
 * PlayerManager and an OnlinePlayerController for OnlineMediaManager, so the managers can only
 * play while this service exists. Each start request passes through onStartCommand to onStart,
 * which puts the service in the foreground and starts ForegroundService. onDestroy detaches the
 * MusicController and OnlineMediaManager players again.
 */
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

public class PlayService extends Service {
	private static final String TAG = PlayService.class.getSimpleName();
	private PlayerController playerController;
	private SimplePlayer simplePlayer;
	private OnlinePlayerController onlinePlayerController;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after killing it for memory;
		// onCreate then builds fresh players and registers them again.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Reached through the base onStartCommand, which calls this deprecated callback, so the
		// foreground setup runs on every start request.
		super.onStart(intent, startId);
		log("onStart");
		ForegroundService.showForeground(this);
        Intent i = new Intent(PlayService.this, ForegroundService.class);
        startService(i);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
		playerController = new PlayerController();
		MusicController.getInstance().setPlayer(playerController);
		simplePlayer = new SimplePlayer();
		PlayerManager.getInstance().setPlayer(simplePlayer);
		onlinePlayerController = new OnlinePlayerController();
		OnlineMediaManager.getInstance().setPlayer(onlinePlayerController);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		// The casts give null a type, which selects the setPlayer overload if there is more than
		// one.
		MusicController.getInstance().setPlayer((PlayerController) null);
		OnlineMediaManager.getInstance().setPlayer((OnlinePlayerController) null);
	}

	private void log(String log) {
		Log.e(TAG, log);
	}
}
