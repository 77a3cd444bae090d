/*
 * Holds lyric text read from the "lrc" key of a JSON object.
 */
package com.quavidex.btsmartaudio.bean;

import org.json.JSONObject;

public class LyricNetBean {
    private String lrc;

    /**
     * A missing "lrc" key gives "" rather than null.
     */
    public static LyricNetBean parseData(JSONObject json) {
        LyricNetBean info = new LyricNetBean();
        info.setLrc(json.optString("lrc"));
        return info;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }
}
