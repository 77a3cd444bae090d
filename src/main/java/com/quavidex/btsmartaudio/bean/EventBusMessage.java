/*
 * Event object pairing a message string with an optional payload of any type.
 */
package com.quavidex.btsmartaudio.bean;

public class EventBusMessage {

    public Object value;
    public String message;

    /**
     * Leaves value null, for events that carry only the message.
     */
    public EventBusMessage(String message) {
        this.message = message;
    }

    public EventBusMessage(String message, Object value) {
        this.message = message;
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventBusMessage{" +
                "value=" + value +
                ", message='" + message + '\'' +
                '}';
    }
}
