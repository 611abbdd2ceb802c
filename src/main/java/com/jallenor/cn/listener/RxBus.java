/*
 * A process-wide RxJava bus: post sends an event to every current subscriber, and each subscriber
 * sees only its own event class.
 */
package com.jallenor.cn.listener;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus on RxJava: post an event, and observe the events of one class.
 */
public class RxBus {

    private static volatile RxBus instance;

    /**
     * Serialized, so posts from several threads reach subscribers one at a time; subscribers get
     * only events posted after they subscribed.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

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
