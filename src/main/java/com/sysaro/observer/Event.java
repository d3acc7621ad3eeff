/*
 * Event with a required name and an optional sender and payload; all fields are final, and the
 * one-argument constructor passes null for both optional ones.
 */
package com.sysaro.observer;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class Event {
	@NonNull
	public final  String name;
	@Nullable public final Object sender;
	@Nullable
	public final Object data;

	@Override
	public String toString() {
		return "Event{" +
				"name='" + name + '\'' +
				", sender=" + sender +
				", data=" + data +
				'}';
	}

	public Event(@NonNull String name) {
		this(name, null, null);
	}

	public Event(@NonNull String name, @Nullable Object sender, @Nullable Object data) {
		this.name = name;
		this.sender = sender;
		this.data = data;
	}


}
