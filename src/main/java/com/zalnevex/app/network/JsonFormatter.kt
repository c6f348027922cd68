/*
 * An OkHttp interceptor that logs the request method and url before sending, then the
 * pretty-printed response body once it returns. format sits in the companion, so it can be called
 * without an interceptor instance.
 */
package com.zalnevex.app.network

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.renvafen.utils.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 打印请求地址与格式化后的响应JSON；响应体只读副本，不影响后续解析
 */
class JsonFormatter : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtils.logInfo("请求>>>>>>>" + request.method() + " " + request.url())
        val response = chain.proceed(request)
        // peekBody with Long.MAX_VALUE copies the whole body into memory for the log, however
        // large it is.
        LogUtils.logInfo("响应>>>>>>>" + format(response.peekBody(Long.MAX_VALUE).string()))
        return response
    }

    companion object {
        // Text that is not JSON is returned as it is.
        fun format(json: String?): String? {
            return try {
                // serializeNulls keeps null fields in the output. A parse failure, including null
                // input, lands in the catch.
                GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(JsonParser().parse(json))
            } catch (e: Exception) {
                json
            }
        }
    }
}
