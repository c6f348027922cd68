/*
 * Hands out two shared transformers, cast to whatever item type the caller needs. ioTransformer,
 * applySchedulers, ioToMain and schedulers all return the same IoTransformer, which subscribes on
 * the io scheduler. computationTransformer returns one that subscribes on the computation
 * scheduler; both deliver on the main thread. The unchecked casts hold because type arguments are
 * erased at runtime, and these transformers only change schedulers without touching items.
 */
package com.zalnevex.app.base

import com.zalnevex.app.model.HttpResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Subscribe off the main thread and deliver results on the main thread.
class SchedulerTransformers {
    companion object {
        fun <T> ioTransformer(): ObservableTransformer<T, T> {
            return IoTransformer as ObservableTransformer<T, T>
        }

        fun <T> applySchedulers(): ObservableTransformer<T, T> = ioTransformer()

        fun <T> ioToMain(): ObservableTransformer<T, T> = ioTransformer()

        // Named by the payload of the HttpResult stream.
        fun <T> schedulers(): ObservableTransformer<HttpResult<T>, HttpResult<T>> = ioTransformer()

        fun <T> computationTransformer(): ObservableTransformer<T, T> {
            return ComputationTransformer as ObservableTransformer<T, T>
        }

        private object IoTransformer : ObservableTransformer<Any, Any> {
            override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
                return subscribeIo(upstream)
            }

            // Errors are delayed until the items before them have been delivered.
            fun subscribeIo(upstream: Observable<Any>): Observable<Any> {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(),true)
            }
        }

        private object ComputationTransformer : ObservableTransformer<Any, Any> {
            override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
                return subscribeComputation(upstream)
            }

            fun subscribeComputation(upstream: Observable<Any>): Observable<Any> {
                // Unlike subscribeIo this passes no delayError flag, so an error can arrive before
                // items still queued for the main thread are delivered.
                return upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
