/*
 * One page of a category's albums with ret, the page number and the total count; the album list
 * defaults to empty, not null.
 */
package com.quavidex.btsmartaudio.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryAlbumResult{

	private int ret;
	private int page;
	private int total_count;
	private List<AlbumsEntity> albums = new ArrayList<AlbumsEntity>();

	public int getRet() {
		return ret;
	}
	public int getPage() {
		return page;
	}
	public int getTotal_count() {
		return total_count;
	}
	public List<AlbumsEntity> getAlbums() {
		return albums;
	}
}
