/*
 * Keeps one lazily created bus per process, built with double-checked locking on a volatile field.
 * Events go through a serialized PublishSubject, so subscribers get only events posted after they
 * subscribe, and toObserverable passes on those that are instances of the requested class.
 */
package com.gensee.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: post any object, subscribe by its class.
 */
public class RxBus {
    private static volatile RxBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
