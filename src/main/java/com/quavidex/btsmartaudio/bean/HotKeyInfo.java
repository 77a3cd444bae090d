/*
 * Serializable holder for a hot-key result: an int album count, a string ret code and a
 * HotKeyContent.
 */
package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * 实时热点
 */
public class HotKeyInfo implements Serializable{

	private int album;
	private String ret;
	/**
	 * Starts as an empty HotKeyContent so getKey_content is non-null unless setKey_content is
	 * given null.
	 */
	private HotKeyContent key_content = new HotKeyContent();

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public int getAlbum() {
		return album;
	}

	public void setAlbum(int album) {
		this.album = album;
	}

	public HotKeyContent getKey_content() {
		return key_content;
	}

	public void setKey_content(HotKeyContent key_content) {
		this.key_content = key_content;
	}


}
