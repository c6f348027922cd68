/*
 * Holds one value and pushes each setValue to a single listener, which BasePresenter attaches and
 * detaches.
 */
package com.zalnevex.app.base;

/**
 * 持有一个值,值被设置时通知监听者
 */
public class ObservableValue<T> {

    private ValueListener<T> listener;
    private T value;

    public T getValue() {
        return value;
    }

    protected void setListener(ValueListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Notifies on every call, even when the value is unchanged.
     */
    public void setValue(T value) {
        this.value = value;
        if (listener != null) listener.onChanged(value);
    }

    protected void clearListener() {
        listener = null;
    }
}
