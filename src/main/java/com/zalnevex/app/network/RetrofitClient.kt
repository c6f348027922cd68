package com.zalnevex.app.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

// The host before an image or file path: system property "file.base.url" when set, as "api.base.url" is for the API,
// else the host the caller names.
fun fileBaseUrl(host: String): String = System.getProperty("file.base.url", host)

class RetrofitClient {

    companion object {
        private var retrofit: Retrofit? = null
        private var service: ApiService? = null
        /**
         * All requests share this client, so its connection pool is shared too. Interceptors run
         * in the order added, headers first. Read, connect and write timeouts are 20 seconds each.
         */
        private val httpClient = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(JsonFormatter())
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()

        // Builds the shared Retrofit instance and its ApiService on first use.
        fun getApiService(): ApiService? {
            // Locking on the class means concurrent first calls build only one Retrofit instance.
            synchronized(RetrofitClient::class.java) {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://www.service.example/"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(httpClient)
                            .build()
                    // The service is created once with retrofit, and later calls return the same
                    // instance.
                    service = retrofit?.create(ApiService::class.java)
                }
                return service
            }
        }

    }
}
