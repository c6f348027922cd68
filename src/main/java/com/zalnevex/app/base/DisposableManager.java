/*
 * Process-wide singleton, built lazily by its holder class, that groups RxJava disposables under
 * integer keys so a whole group can be disposed at once; RxBus uses a host's hashCode as the key.
 */
package com.zalnevex.app.base;

import android.util.SparseArray;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DisposableManager {

    private SparseArray<List<Disposable>> disposablesByKey = new SparseArray<>();

    private DisposableManager() {}

    public static DisposableManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DisposableManager INSTANCE = new DisposableManager();
    }

    /**
     * Disposes each entry that is still active, then drops the key; an unknown key does nothing.
     */
    public void disposeByKey(int key) {
        List<Disposable> list = disposablesByKey.get(key);
        if (list != null) {
            for (int i = 0, n = list.size(); i < n; i++) {
                Disposable disposable = list.get(i);
                if (!disposable.isDisposed()) disposable.dispose();
            }
            disposablesByKey.remove(key);
        }
    }

    /**
     * Already-disposed items are not stored; a key's list is created on its first add.
     */
    public void addByKey(int key, Disposable disposable) {
        if (!disposable.isDisposed()) {
            List<Disposable> list = disposablesByKey.get(key);
            if (list == null) {
                list = new ArrayList<>();
                list.add(disposable);
                disposablesByKey.put(key, list);
            } else list.add(disposable);
        }
    }
}
