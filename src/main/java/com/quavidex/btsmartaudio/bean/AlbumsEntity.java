/*
 * Read-only album record whose field names follow the reply's keys; it is Serializable, so it can
 * travel in an Intent extra or Bundle between screens.
 */
package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * 专辑实体类
 */
public class AlbumsEntity implements Serializable{

	private int id;
	private String title;
	private String intro;
	private String nickname;
	/**
	 * Two cover sizes from the same reply; either may be null.
	 */
	private String cover_url_middle;
	private String cover_url_large;
	private int tracks_count;
	private int plays_count;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getIntro() {
		return intro;
	}
	public String getNickname() {
		return nickname;
	}
	public String getCover_url_middle() {
		return cover_url_middle;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}
	public int getTracks_count() {
		return tracks_count;
	}
	public int getPlays_count() {
		return plays_count;
	}
}
