/*
 * Plain holder for one music message, with a getter and setter for each part, so a parser or a
 * builder can fill the type and the nested MessageBean and then read them back.
 */
package com.demo.sisyphus.hellorobot.model;

/**
 * A music message: {type, message: {url, arg, operate, mediaId, tip}}. It comes as JSON over MQTT,
 * is built from an audio reply, and is kept as the recent online music.
 */
public class MessageEven {
    /**
     * An int, so a message that never sets it reads 0 rather than null.
     */
    private int type;
    private MessageBean message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        /**
         * url: the track address; arg: its title; operate: 1 play, 2 pause.
         */
        private String url;
        private String arg;
        private int operate;
        /**
         * An int like operate, so it also reads 0 until set.
         */
        private int mediaId;
        private String tip;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getArg() {
            return arg;
        }

        public void setArg(String arg) {
            this.arg = arg;
        }

        public int getOperate() {
            return operate;
        }

        public void setOperate(int operate) {
            this.operate = operate;
        }

        public int getMediaId() {
            return mediaId;
        }

        public void setMediaId(int mediaId) {
            this.mediaId = mediaId;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
