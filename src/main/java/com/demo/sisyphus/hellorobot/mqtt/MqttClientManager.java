/*
 * Keeps one MQTT client per process and passes broker messages to a caller's Handler. Calls must
 * come in order: init, which needs VoiceManager to already hold a topic and client id, then
 * setHandler, then connect. connect subscribes only from its success callback. Each arriving
 * payload is decoded as UTF-8 and posted as a PACKET Message, so handling moves onto the Handler's
 * looper. isConnected reports only what the client itself says, and disconnect does nothing when
 * there is no live connection.
 */
package com.demo.sisyphus.hellorobot.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.demo.sisyphus.hellorobot.voice.VoiceManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Holds the MQTT link on the topic and client id that VoiceManager got from its topic request.
 * Each message that arrives goes to the handler as PACKET, its JSON under "payload". MUSIC is what
 * VoiceManager itself sends to the same handler for an audio reply.
 * The broker is the system property mqtt.broker, by default the iot host on port 1883.
 */
public class MqttClientManager {
    private static final String TAG = "MqttClientManager";
    private static MqttClientManager instance;
    private MqttAsyncClient client;
    private String topic;
    private Handler handler;

    /**
     * The ordinals serve as Message.what, PACKET 0 and MUSIC 1, so reordering the constants
     * changes the codes the handler receives.
     */
    public enum MessageType {
        PACKET,
        MUSIC
    }

    public static MqttClientManager getInstance() {
        if (instance == null) {
            instance = new MqttClientManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void init(Context context) {
        VoiceManager voiceManager = VoiceManager.getInstance(context);
        // Read once here, so a topic obtained later is used only after init runs again.
        topic = voiceManager.getTopic();
        try {
            // MemoryPersistence keeps in-flight QoS state in memory only, so that state is lost
            // with the process.
            client = new MqttAsyncClient(System.getProperty("mqtt.broker", "tcp://iot-ai.tuling123.com:1883"),
                    voiceManager.getClientId(), new MemoryPersistence());
        } catch (MqttException e) {
            Log.e(TAG, "init: " + e);
        }
    }

    /**
     * Subscribes to the topic once the broker accepts the connection.
     */
    public void connect() {
        try {
            client.connect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // QoS 1 is at-least-once delivery, so the same message can reach the
                        // handler twice.
                        client.subscribe(topic, 1, new IMqttMessageListener() {
                            @Override
                            public void messageArrived(String topic, MqttMessage mqttMessage) {
                                // Runs on the MQTT client's callback thread; the Handler hands the
                                // message to its own looper.
                                Message message = handler.obtainMessage(MessageType.PACKET.ordinal());
                                Bundle bundle = new Bundle();
                                bundle.putString("payload", new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        });
                    } catch (MqttException e) {
                        Log.e(TAG, "subscribe: " + e);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connect: " + exception);
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "connect: " + e);
        }
    }

    public boolean isConnected() {
        // False before init has created a client, as well as when the broker link is down.
        return client != null && client.isConnected();
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                // The async client's disconnect returns a token that is not waited on, so this
                // returns before the link is closed.
                client.disconnect();
            } catch (MqttException e) {
                Log.e(TAG, "disconnect: " + e);
            }
        }
    }
}
