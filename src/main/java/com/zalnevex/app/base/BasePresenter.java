/*
 * Base for presenters that own RxJava disposables added through addDisposable and ObservableValue
 * instances bound to listeners through observe; onCleared releases both together.
 */
package com.zalnevex.app.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter {
    protected Context context;
    /**
     * 保存订阅产生的Disposable,在onCleared中统一释放
     */
    private CompositeDisposable disposables = null;
    private List<ObservableValue> observables = new ArrayList<>();

    public BasePresenter(Context context) {
        this.context = context;
    }

    /**
     * Disposes and empties the composite, then detaches every registered listener; observables
     * ends as null, so observe must not be called after this.
     */
    protected void onCleared() {
        if (disposables != null) {
            disposables.dispose();
            disposables.clear();
        }
        disposables = null;
        for (ObservableValue observableValue : observables) {
            observableValue.clearListener();
        }
        observables.clear();
        observables = null;
    }

    protected <T> void observe(ObservableValue<T> observableValue, ValueListener<T> valueObserver) {
        observables.add(observableValue);
        observableValue.setListener(valueObserver);
    }

    /**
     * Null is ignored; the composite is created lazily on the first add, and again after onCleared
     * set it to null.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            if (disposables == null) disposables = new CompositeDisposable();
            disposables.add(disposable);
        }
    }

    public ObservableValue<Object> successObservable = new ObservableValue();
    public ObservableValue<String> errorObservable = new ObservableValue();
    public ObservableValue<Object> loadedObservable = new ObservableValue();
}
