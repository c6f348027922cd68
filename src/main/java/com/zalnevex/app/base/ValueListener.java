/*
 * Callback that ObservableValue calls with each value passed to setValue.
 */
package com.zalnevex.app.base;

public interface ValueListener<T> {
    void onChanged(T value);
}
