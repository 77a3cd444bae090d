/*
 * Serializable holder for a category tag's name and its small and large cover image URLs, with
 * plain getters and setters and a toString listing all three.
 */
package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * 分类标签实体类
 */
public class CategoriesTagEntity implements Serializable{

	private String name;
	private String cover_url_small;
	private String cover_url_large;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover_url_small() {
		return cover_url_small;
	}
	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}
	public String getCover_url_large() {
		return cover_url_large;
	}
	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}
	/**
	 * Prints raw values, so unset fields appear as null.
	 */
	@Override
	public String toString() {
		return "CategoriesTagEntity [name=" + name + ", cover_url_small="
				+ cover_url_small + ", cover_url_large=" + cover_url_large
				+ "]";
	}

}
