package com.sf.flat.support.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: what post sends reaches every current subscriber of toObservable.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * toSerialized lets post be called from several threads. A PublishSubject keeps nothing, so a
     * subscriber misses events posted before it subscribed.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        // The subject itself is returned; a subscriber sees events from the moment it subscribes.
        return bus;
    }
}
