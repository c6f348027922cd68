/*
 * Builds observables that deliver a cached HTTP result before a network one. loadOrFetch
 * concatenates a cache source with the given network source. The cache source reads the stored
 * JSON for the key from CacheManager, parses it with Gson into the given type, marks it as cached
 * and emits it, then completes so concat moves on to the network.
 */
package com.zalnevex.app.cache

import com.renvafen.utils.GsonUtils
import com.renvafen.utils.LogUtils
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.network.JsonFormatter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.lang.reflect.Type

class ResponseCache {

    companion object CacheLoader {

        // emits the cached result first, then the network result
        fun <T> loadOrFetch(key: String,
                            type: Type,
                            fromNetwork: Observable<HttpResult<T>>?):Observable<HttpResult<T>>{
            // concat subscribes to fromNetwork only after the cache source completes, so a
            // subscriber may see two results, the first with isCache set.
            return Observable.concat(cacheObservable<T>(key, type), fromNetwork)
        }

        /**
         * The cache is read on each subscription, not when loadOrFetch is called.
         */
        private fun <T> cacheObservable(key: String, type: Type) =
                Observable.create<HttpResult<T>>(CacheSubscriber(key, type))


        /**
         * Logs the formatted JSON, then returns null instead of throwing when it cannot be parsed,
         * so a corrupt entry is skipped rather than failing the stream.
         */
        private fun <T> parseResult(json: String?, type: Type): HttpResult<T>? {
            LogUtils.logInfo("缓存转对象>>>>>>>" + JsonFormatter.format(json))
            var result: HttpResult<T>? = null
            try {
                result = GsonUtils.getGson().fromJson<HttpResult<T>>(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        private class CacheSubscriber<T> constructor(
                val key: String,
                val type: Type
        ) : ObservableOnSubscribe<HttpResult<T>> {

            override fun subscribe(emitter: ObservableEmitter<HttpResult<T>>) {
                val json = CacheManager.getInstance().get(key)
                val result = parseResult<T>(json, type)

                // If the subscriber has already disposed, nothing is emitted, not even completion.
                if (!emitter.isDisposed) {
                    if (result != null) {
                        result.isCache = true
                        emitter.onNext(result)
                    }

                    // Completion is sent whether or not a result was found; without it concat
                    // would never switch to the network source.
                    emitter.onComplete()
                }
            }
        }

    }

}
