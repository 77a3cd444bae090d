/*
 * One page of an album's tracks, nested as album.tracks as in the reply. Both the album and its
 * track list start non-null, so a reply without them gives an empty list.
 */
package com.quavidex.btsmartaudio.bean;

import java.util.ArrayList;

public class CategoryAlbumTrackResult{

	private int ret;
	private int page;
	private int total_count;
	private AlbumTracks album = new AlbumTracks();

	public int getRet() {
		return ret;
	}
	public int getPage() {
		return page;
	}
	public int getTotal_count() {
		return total_count;
	}
	public AlbumTracks getAlbum() {
		return album;
	}

	/**
	 * The album object of the reply; only its track list is read.
	 */
	public static class AlbumTracks{
		private ArrayList<TrackEntity> tracks = new ArrayList<TrackEntity>();

		public ArrayList<TrackEntity> getTracks() {
			return tracks;
		}
	}
}
