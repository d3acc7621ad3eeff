/*
 * Event bus keyed by name, built on one serialized PublishProcessor. post wraps each Event in a
 * Message and pushes it into the processor. Each register call builds its own stream that keeps
 * Messages with a matching name, unwraps the Event and, if a scheduler is given, moves delivery
 * onto it before calling the callback. Subscriptions are stored as name to callback to subscriber,
 * so they can be disposed by name or by callback. Because it is a publish processor, a callback
 * only sees events posted after it registered.
 */
package com.sysaro.observer;

import com.sysaro.observer.callback.Callback;
import com.sysaro.observer.uilt.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    public static final String TAG = "RxBus";
    /**
     * Static switch read by LogUtil; while it is false, all bus logging is suppressed.
     */
    private static boolean debug = false;
    private final FlowableProcessor<Object> bus;

    /**
     * Shared error consumer handed to every subscriber; it only logs, and only in debug mode.
     */
    private final Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            LogUtil.e(throwable.toString());
        }
    };
    /**
     * Outer key is the event name and inner key the callback. A callback is stored at most once
     * per name but may appear under several names.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Callback, RxSubscriber>> subscriptions = new ConcurrentHashMap<>();
    private static volatile RxBus instance;

    private RxBus() {
        // toSerialized lets post be called from several threads without breaking the processor's
        // rule that onNext calls must not overlap.
        bus = PublishProcessor.create().toSerialized();
    }

    private Flowable<Event> createStream(@NonNull final String name, Scheduler scheduler) {
        // ofType keeps only Message items, and the filter compares each message name with the name
        // captured for this stream.
        Flowable<Event> eventStream = bus.ofType(Message.class)
                .filter(new Predicate<Message>() {
                    @Override
                    public boolean test(Message message) throws Exception {
                        return message.matchesName(name);
                    }
                }).map(new Function<Message, Event>() {
                    @Override
                    public Event apply(Message message) throws Exception {
                        return message.event;
                    }
                });

        // Without a scheduler, callbacks run synchronously on the thread that calls post.
        if (scheduler != null) {
            return eventStream.observeOn(scheduler);
        }
        return eventStream;
    }


    public static RxBus getInstance() {

        // Double-checked locking; the volatile field makes the finished instance visible to other
        // threads.
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }

        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        RxBus.debug = debug;
    }


    public void post(@NonNull String name) {
        post(new Event(name));
    }

    public void register(@NonNull String name, Callback<Event> callback) {
        register(name, callback, null);
    }

    public void unregister(String name) {
        if (name == null) {
            LogUtil.w("unregister(), name is null.");
            return;
        }

        // The whole inner map is removed first, so a later register for this name starts a fresh
        // map.
        ConcurrentHashMap<Callback, RxSubscriber> map = subscriptions.remove(name);
        if (map != null) {
            LogUtil.d("unregister() start unregister " + name + " event.");
            for (Map.Entry<Callback, RxSubscriber> entry : map.entrySet()) {
                RxSubscriber rxSubscriber = entry.getValue();
                if (rxSubscriber != null && !rxSubscriber.isDisposed()) {
                    LogUtil.d("Name is " + entry.getKey() + ". dispose " + rxSubscriber);
                    rxSubscriber.dispose();
                    LogUtil.d("" + rxSubscriber);
                }

            }
            LogUtil.d(name + " event clear.");
            map.clear();
        }
    }


    public void post(@NonNull String name, @Nullable Object sender, @Nullable Object data) {
        post(new Event(name, sender, data));
    }


    public void register(
            @NonNull final String name,
            @NonNull final Callback<Event> callback,
            Scheduler scheduler) {
        if (name == null || callback == null) {
            LogUtil.w("register(), name or callback is null.");
            return;
        }

        // The inner map for a name is created on its first registration.
        ConcurrentHashMap<Callback, RxSubscriber> map = subscriptions.get(name);
        if (map == null) {
            LogUtil.d("register(), create " + name + " -> ConcurrentHashMap.");
            map = new ConcurrentHashMap<>();
            subscriptions.put(name, map);
        }

        // A callback already present for this name is left untouched, so registering twice does
        // not double delivery, and a scheduler passed on the second call has no effect.
        if (!map.containsKey(callback)) {
            Consumer<Event> onNext = new Consumer<Event>() {
                @Override
                public void accept(Event event) throws Exception {
                    callback.notify(event);
                }
            };

            Flowable<Event> flowable = createStream(name, scheduler);
            RxSubscriber rxSubscriber = new RxSubscriber(onNext, errorHandler);
            // The subscription starts before the map entry is stored, so an event posted in
            // between already reaches the callback.
            flowable.subscribe(rxSubscriber);

            map.put(callback, rxSubscriber);
            LogUtil.d("register(), name = " + name + "," + callback + " success.");
        } else {
            LogUtil.w("register(), " + callback + " already exist.");
        }
    }


    public void post(Event event) {
        // Nameless events are dropped with a warning, since register never accepts a null name for
        // a stream to match.
        if (event == null || event.name == null) {
            LogUtil.w("post(), event or event.getName() is null.");
            return;
        }

        Message message = new Message(event.name, event);
        bus.onNext(message);
        LogUtil.d("post(), " + message);
    }


    public void unregister(Callback<Event> callback) {
        if (callback == null) {
            LogUtil.w("unregister(), callback is null.");
            return;
        }

        // Scans every name, so a single callback can be removed from several names. Inner maps
        // left empty stay in place.
        for (Map.Entry<String, ConcurrentHashMap<Callback, RxSubscriber>> entry : subscriptions.entrySet()) {
            ConcurrentHashMap<Callback, RxSubscriber> map = entry.getValue();
            if (map != null && map.containsKey(callback)) {
                LogUtil.d("unregister(), map remove " + callback);
                RxSubscriber rxSubscriber = map.remove(callback);
                if (rxSubscriber != null && !rxSubscriber.isDisposed()) {
                    LogUtil.d("unregister(), name is " + entry.getKey() + ". dispose " + rxSubscriber);
                    rxSubscriber.dispose();
                    LogUtil.d("" + rxSubscriber);
                }
            }
        }
    }

}
