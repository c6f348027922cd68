/*
 * Adapts an RxJava Observer so subclasses implement only onValue: any exception it throws goes to
 * onError, which prints it, and the Disposable from onSubscribe backs dispose and isDisposed.
 */
package com.zalnevex.app.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class AbstractValueObserver<T>
        implements Observer<T>, Disposable {

    protected Disposable upstream;

    public abstract void onValue(T value);

    @Override
    public void onComplete() {


    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.upstream = d;
    }

    @Override
    public void onNext(T t) {
        try {
            onValue(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * onSubscribe must run first, since upstream is set only there.
     */
    @Override
    public final void dispose() {
        upstream.dispose();
    }


    @Override
    public final boolean isDisposed() {
        return upstream.isDisposed();
    }
}
