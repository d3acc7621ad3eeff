/*
 * Pairs an event name with its Event so that bus streams can filter by name. RxBus builds each
 * Message from the event's own name.
 */
package com.sysaro.observer;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

public class Message {
    String name;
    Event event;

    public Message(@NonNull String name, Event event) {
        this.name = name;
        this.event = event;
    }

    /**
     * Returns whether the message corresponds to the specified name.
     *
     */
    @SuppressWarnings("SimplifiableIfStatement")
    boolean matchesName(String name) {
        // TextUtils.equals treats two nulls as equal and otherwise compares the strings with
        // equals.
        return TextUtils.equals(this.name,name);
    }

    @Override
    public String toString() {
        return "Message{" +
                "name='" + name + '\'' +
                ", event=" + event +
                '}';
    }
}
