/*
 * Copies every outgoing request with three added headers, then passes the copy down the chain.
 */
package com.zalnevex.app.network

import com.zalnevex.app.UserManager
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val builder = request.newBuilder()

        builder.addHeader("Content-Type", "application/x-www-form-urlencoded")
        // A missing token or id is sent as an empty value, never omitted.
        builder.addHeader("request-user-token", UserManager.getUserToken() ?: "")
        builder.addHeader("request-user-id", UserManager.getUserId() ?: "")

        return chain.proceed(builder.build())
    }
}
