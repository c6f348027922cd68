/*
 * Keeps one presenter per view. onViewCreated creates it if absent and calls onPresenterReady
 * before the base class sees the view. onDestroyView clears and drops it, so the next view builds
 * a fresh one. observeData and addDisposable forward to that presenter and do nothing while none
 * exists, so they only take effect between onPresenterReady and onDestroyView. onBusEvent compares
 * each string on the bus with its event and runs the action on the main thread.
 */
package com.zalnevex.app.base

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import io.reactivex.disposables.Disposable

abstract class MVVMFragment<T : BasePresenter> : BaseFragment() {
    protected var presenter: T? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
        if (presenter != null) {
            presenter!!.onCleared()
            presenter = null
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // A createPresenter returning null leaves presenter null, skips onPresenterReady and is
        // tried again on the next onViewCreated.
        if (presenter == null) {
            presenter = createPresenter()
        }
        if (presenter != null) {
            onPresenterReady()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    protected abstract fun createPresenter(): T?

    protected open fun onPresenterReady() {

    }

    protected open fun <E> observeData(observable: ObservableValue<E>?, observer: ValueListener<E>) {
        if (presenter != null) {
            presenter!!.observe(observable, observer)
        }
    }

    /**
     * Runs action on the main thread each time the bus carries this event string.
     */
    protected fun onBusEvent(event: String, action: () -> Unit) {
        RxBus.getInstance().bindDisposable(this, RxBus.getInstance().observeEvents(String::class.java)
                .compose(SchedulerTransformers.applySchedulers())
                .subscribeWith(object : AbstractValueObserver<String>() {
                    override fun onValue(value: String) {
                        if (value == event) action()
                    }
                }))
    }

    /**
     * With no presenter, d is neither kept nor disposed here.
     */
    protected fun addDisposable(d: Disposable?) {
        if (presenter != null) {
            presenter!!.addDisposable(d)
        }
    }
}
