package com.zalnevex.app.base;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    private final Subject<Object> bus;
    private final Map<Class<?>, Object> typedEvents;

    private RxBus() {
        this.bus = PublishSubject.create();
        this.typedEvents = new ConcurrentHashMap();
    }

    public static RxBus getInstance() {
        // Double-checked locking; INSTANCE is volatile so other threads never see a half-built
        // bus.
        if (INSTANCE == null)
            synchronized (RxBus.class) {
                if (INSTANCE == null)
                    INSTANCE = new RxBus();
            }
        return INSTANCE;
    }

    private static volatile RxBus INSTANCE;


    /**
     * Observe events of the given type
     *
     * @param <T>  target class type
     * @param eventType target event type
     * @return stream of events of that type
     */
    public <T> Observable<T> observeEvents(Class<T> eventType) {
        // PublishSubject replays nothing, so only later posts arrive; ofType also passes
        // subclasses.
        return this.bus.ofType(eventType);
    }

    /**
     * Send a event
     *
     * @param event target event to notify all subscribers
     */
    public void post(Object event) {
        this.bus.onNext(event);
    }

    /**
     * Register a disposable instance for target subscriber host
     *
     * @param host       target subscriber host
     * @param disposable Disposable, can be null
     */
    public void bindDisposable(Object host, Disposable disposable) {

        // Null or already disposed subscriptions are skipped. Hosts are told apart only by
        // hashCode(), so equal hash codes share one entry.
        if (disposable != null && !disposable.isDisposed()) {
            DisposableManager.getInstance().addByKey(host.hashCode(), disposable);
        }

    }

    public void reset() {
        // The next getInstance builds a new bus; subscribers of the old one stop receiving posts.
        INSTANCE = null;
    }

    /**
     * Dispose all disposables bound to the host
     *
     * @param host target subscriber host
     */
    public void disposeFor(Object host) {
        DisposableManager.getInstance().disposeByKey(host.hashCode());
    }
}
