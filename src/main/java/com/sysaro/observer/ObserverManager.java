/*
 * Static front end over the RxBus singleton. notify wraps the name, sender and payload into an
 * Event and posts it. The register and unregister methods subscribe an IObserver to names, or
 * remove it. Every method holds the class lock, so calls made through this class run one at a
 * time, while delivery itself happens inside the bus.
 */
package com.sysaro.observer;

import android.text.TextUtils;

import io.reactivex.Scheduler;

/**
 * 消息发送和接收实现
 */
public class ObserverManager {


    /**
     * @param name     通知名称
     */
    public static void notify(String name, Object sender, Object param) {
        synchronized (ObserverManager.class) {
            Event event = new Event(name, sender, param);
            RxBus.getInstance().post(event);
        }
    }

    /**
     * @param accepter 监听接收类
     * @param name     需要接收的名称
     */
    public static void registerObserver(IObserver accepter, String... name) {
        synchronized (ObserverManager.class) {
            // A null name array or a null observer is ignored without a warning. Empty names are
            // skipped below, so registerObserver(o, "", "a") subscribes only to "a".
            if (name == null || accepter == null) return;
            for (String postName : name) {
                if (!TextUtils.isEmpty(postName)) {
                    RxBus.getInstance().register(postName, accepter);
                }
            }
        }
    }

    /**
     * @param name     需要解除接收的名称
     */
    public static void unRegisterObserver(String... name) {
        synchronized (ObserverManager.class) {
            if (name == null) return;
            for (String postName : name) {
                // Removes every observer registered under each name, not just one. A null name is
                // logged and skipped by RxBus.
                RxBus.getInstance().unregister(postName);
            }
        }
    }

    /**
     * @param accepter 监听类
     */
    public static void unRegisterObserver(IObserver accepter) {
        synchronized (ObserverManager.class) {
            // Drops this observer from every name it was registered under.
            RxBus.getInstance().unregister(accepter);
        }
    }

    /**
     *
     * @param accepter 监听类
     * @param scheduler 回调所在的调度器
     * @param name 名称
     */
    public static void registerObserver(IObserver accepter, Scheduler scheduler, String... name) {
        synchronized (ObserverManager.class) {
            if (name == null || accepter == null) return;
            for (String postName : name) {
                if (!TextUtils.isEmpty(postName)) {
                    // A null scheduler behaves like the overload above: callbacks run on the
                    // thread that posts.
                    RxBus.getInstance().register(postName, accepter,scheduler);
                }
            }
        }
    }
}
