/*
 * Read-only holder for a reply: it has only getters, so its fields come from the reply's JSON
 * keys. One PayloadBean serves both kinds of reply, and the fields of the other kind stay null.
 */
package com.demo.sisyphus.hellorobot.model;

/**
 * A reply whose payload carries either the MQTT client id and topic, or an audio resource
 * (url, id, name, tip).
 */
public class ParentsEven {
    private PayloadBean payload;

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private String clientId;
        private String topic;
        private String url;
        /**
         * An int, so a reply without an id reads 0.
         */
        private int id;
        private String name;
        private String tip;

        public String getClientId() {
            return clientId;
        }

        public String getTopic() {
            return topic;
        }

        public String getUrl() {
            return url;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTip() {
            return tip;
        }
    }
}
