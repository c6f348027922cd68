package com.zalnevex.app.network

import com.renvafen.utils.GsonUtils
import com.zalnevex.app.cache.CacheManager
import com.zalnevex.app.model.HttpResult
import io.reactivex.observers.DisposableObserver

/**
 * code 0 → onSuccess(data, isCache)；其他code或网络异常 → onFailure(message)
 * cache为true时，网络结果按cacheKey存入CacheManager
 */
abstract class JsonCallback<T>(private val cache: Boolean = false, private val cacheKey: String? = null) :
        DisposableObserver<HttpResult<T>>() {

    override fun onNext(result: HttpResult<T>) {
        if (!result.isSuccess) {
            fail(result.message)
            return
        }
        if (cache && !result.isCache && !cacheKey.isNullOrEmpty()) {
            CacheManager.getInstance().put(cacheKey, GsonUtils.getGson().toJson(result))
        }
        deliveringCache = result.isCache
        try {
            onSuccess(result.data, result.isCache)
        } finally {
            deliveringCache = false
        }
    }

    override fun onError(e: Throwable) {
        fail(e.message)
    }

    private fun fail(message: String?) {
        deliveringFailure = true
        try {
            onFailure(message)
        } finally {
            deliveringFailure = false
        }
    }

    override fun onComplete() {}

    abstract fun onSuccess(data: T?, isCache: Boolean)

    open fun onFailure(message: String?) {}

    companion object {
        // Whether the answer being delivered (on the main thread) is a cached one, for observers
        // that see only its data.
        @JvmStatic
        var deliveringCache = false
            private set
        // Whether a failure is being delivered (on the main thread), for observers that see only
        // its message.
        @JvmStatic
        var deliveringFailure = false
            private set
    }
}
