/*
 * Serializable record of one music track, carrying tag data, file data, playlist and album ids,
 * plus optional UI pieces (a bitmap, a SlideView and a progress value). It converts to and from
 * JSON in two key sets: getObjJSONData and parseData use file-style keys (_data, title, _size,
 * mime_type), while getObjJSONRecentData and parseRecentData use playUrl, _id, albumId and
 * playlist. Several constructors fill different subsets of fields and leave the rest at null or 0.
 */
package com.quavidex.btsmartaudio.base;

import android.graphics.Bitmap;

import com.quavidex.btsmartaudio.slideview.SlideView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo implements Serializable {

	/**
	 * Fixed id so stored serialized tracks still load after compatible class changes.
	 */
	private static final long serialVersionUID = -7130440677218157438L;
	private String name;
	private long duration;
	private String artist;
	private String url;
	private long playlist;
	private long num;
	private long _id;
	private long albumId;
	private Bitmap mBitmap;
	private long fileSize;
	private long whichType;
	public String mimeType;
	private long choses;
	public String cloudAlbumUrl;
	public String coverUrl;
	public String albumUrl;
	public SlideView slideView;
	private int progress;
	public long getChoses() {
		return choses;
	}

	public void setChoses(long choses) {
		this.choses = choses;
	}

	public String getHash() {
		return hash;
	}

	/**
	 * Only set through setHash; no constructor or parser fills it.
	 */
	private String hash;
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Fills only name and num; every other field keeps its default.
	 */
	public MusicInfo(String name,long num)
	{
		this.name = name;
		this.num = num;
	}


	public long getNum() {
		return num;
	}

	public void setNum(long num) {
		this.num = num;
	}

	public long getPlaylist() {
		return playlist;
	}

	public void setPlaylist(long playlist) {
		this.playlist = playlist;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	/**
	 * Overloaded with setDuration(int); parseData's optInt result binds to the int version, which
	 * widens into the same long field.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public MusicInfo()
	{

	}

	public long get_Id() {
		return _id;
	}

	public void set_Id(long _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlbumUrl() {
		return albumUrl;
	}

	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * Same as the eight-argument constructor except albumUrl stays null.
	 */
	public MusicInfo(String name, String artist, String url, long duration, long _id, long albumId, long playlist)
	{
		this.name = name;
		this.artist = artist;
		this.url = url;
		this.playlist = playlist;
		this.duration = duration;
		this._id = _id;
		this.albumId = albumId;
	}


	public MusicInfo(String name, String artist, String albumUrl, String url, long duration, long _id, long albumId, long playlist)
	{
		this.name = name;
		this.artist = artist;
		this.albumUrl = albumUrl;
		this.url = url;
		this.playlist = playlist;
		this.duration = duration;
		this._id = _id;
		this.albumId = albumId;
	}



	@Override
	public String toString() {
		return "MusicInfo [name=" + name + ", artist=" + artist + ", url="
				+ url + ", playlist=" + playlist + ", duration=" + duration
				+ ", _id=" + _id + ", albumId=" + albumId + "]";
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getWhichType() {
		return whichType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	/**
	 * Fills the fields that getObjJSONData writes, so a track built here round-trips through
	 * parseData.
	 */
	public MusicInfo(String name, String artist, String url, String mimeType, long duration, long fileSize, long whichType)
	{
		this.name = name;
		this.artist = artist;
		this.url = url;
		this.duration = duration;
		this.fileSize = fileSize;
		this.whichType = whichType;
		this.mimeType = mimeType;
	}

	/**
	 * Keys are the ones parseData reads back. A null string value drops its key from the object,
	 * and parseData then reads it as "".
	 */
	public JSONObject getObjJSONData(){
		JSONObject json = new JSONObject();
		try{

			json.put("_data", url);
			json.put("title", name);
			json.put("_size", fileSize);
			json.put("mime_type",mimeType);
			json.put("artist",artist);
			json.put("duration",duration);
			json.put("whichType", whichType);
			return json;
		}catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Keys match parseRecentData, which restores all of them except duration.
	 */
	public JSONObject getObjJSONRecentData() {
		JSONObject json = new JSONObject();
		try{
			json.put("title", this.getName());
			json.put("artist",this.getArtist());
			json.put("playUrl",this.getUrl() );
			json.put("_id",this.get_Id());
			json.put("albumId",this.getAlbumId());
			json.put("duration",this.getDuration());
			json.put("playlist",this.getPlaylist());
			return json;
		}catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setWhichType(long whichType) {
		this.whichType = whichType;
	}


	/**
	 * Missing keys give "" for strings and 0 for numbers; _size, duration and whichType are read
	 * as int. Example: {"title":"A","duration":5000} gives name "A", artist "", url "", fileSize
	 * 0, duration 5000.
	 */
	public static MusicInfo parseData(JSONObject json){
		MusicInfo info = new MusicInfo();
		info.setName(json.optString("title"));
		info.setArtist(json.optString("artist"));
		info.setUrl(json.optString("_data"));
		info.setFileSize(json.optInt("_size"));
		info.setMimeType(json.optString("mime_type"));
		info.setDuration(json.optInt("duration"));
		info.setWhichType(json.optInt("whichType"));
		return info;
	}

	/**
	 * Reads the track address from playUrl, not the _data key parseData uses; missing ids come
	 * back as 0.
	 */
	public static MusicInfo parseRecentData(JSONObject json) {
		MusicInfo info = new MusicInfo();
		info.setName(json.optString("title"));
		info.setArtist(json.optString("artist"));
		info.setUrl(json.optString("playUrl"));
		info.set_Id(json.optLong("_id"));
		info.setAlbumId(json.optLong("albumId"));
		info.setPlaylist(json.optLong("playlist"));
		return info;
	}


	public void setHash(String hash)
	{
		this.hash = hash;
	}
}
