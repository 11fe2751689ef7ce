package com.lorlavio.liveroom.event;

/**
 * An EventBus event: type says what happened (10001: network connectivity changed, data is the
 * Boolean "connected"), data carries its value.
 */
public class Event<T> {
    public int type;

    public T data;

    public Event(int type, T data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Event{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
