/*
 * Wraps a pair of callbacks as a disposable Reactive Streams subscriber. Each item goes to the
 * onNext consumer until the subscription is disposed. If that consumer throws, the subscription is
 * disposed and the error is routed to the error consumer.
 */
package com.sysaro.observer;

import org.reactivestreams.Subscription;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * RxBus 中每个注册对应的订阅者：持有 onNext 和 error 两个回调，可通过 dispose() 取消订阅。
 * onNext 回调抛出异常时取消订阅并交给 error 回调处理。
 */
public class RxSubscriber<T> extends DisposableSubscriber<T> {
    private final Consumer<? super T> onNext;
    private final Consumer<? super Throwable> onError;

    public RxSubscriber(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        this.onNext = onNext;
        this.onError = onError;
    }

    @Override
    public void onNext(T t) {
        // Items that arrive after dispose() are dropped, not delivered.
        if (isDisposed()) {
            return;
        }
        try {
            onNext.accept(t);
        } catch (Throwable e) {
            // Fatal errors such as VirtualMachineError are rethrown here instead of reaching the
            // error callback.
            Exceptions.throwIfFatal(e);
            // The subscription is disposed before the error is reported, so no further items reach
            // a consumer that already failed.
            dispose();
            onError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        try {
            onError.accept(t);
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // If the error consumer itself throws, both errors go together to the global RxJava
            // error handler, so neither is lost.
            RxJavaPlugins.onError(new CompositeException(t, e));
        }
    }

    @Override
    public void onComplete() {
        // 事件流结束后不会再收到事件，释放订阅
        dispose();
    }
}
