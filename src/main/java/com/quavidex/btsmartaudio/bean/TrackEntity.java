/*
 * Read-only track record that is Serializable, so screens can pass it around. Duration is a
 * double, so 215.5 seconds is kept exactly, and the other fields are strings taken as given.
 */
package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * 声音实体类; duration is in seconds.
 */
public class TrackEntity implements Serializable{

	private String title;
	private String nickname;
	private String play_url_64;
	private double duration;
	private String cover_url_large;

	public String getTitle() {
		return title;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPlay_url_64() {
		return play_url_64;
	}
	public double getDuration() {
		return duration;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}
}
