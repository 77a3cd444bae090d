/*
 * Read-only category record holding an id, a title and a cover URL; it is Serializable, so it can
 * be passed between screens.
 */
package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * 分类实体类
 */
public class CategoriesEntity implements Serializable{

	private int id;
	private String title;
	private String cover_url;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getCover_url() {
		return cover_url;
	}
}
