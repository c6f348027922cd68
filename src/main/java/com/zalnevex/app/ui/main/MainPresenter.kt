/*
 * Loads the app configuration through ResponseCache, giving it a cache key, the wrapped response
 * type and the network call, and stores the first entry on CarApplication. Results arrive through
 * ioToMain, and a null or empty list is treated as a failure, which is only logged.
 */
package com.zalnevex.app.ui.main

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtils
import com.zalnevex.app.CarApplication
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.cache.ResponseCache
import com.zalnevex.app.model.AppConfigEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.network.JsonCallback
import com.zalnevex.app.network.RetrofitClient
import java.lang.reflect.Type

class MainPresenter(context: Context) : BasePresenter(context) {
    fun loadAppConfig() {
        val dataType: Type = object : TypeToken<HttpResult<List<AppConfigEntity?>>?>() {
        }.getType()
        ResponseCache.loadOrFetch<List<AppConfigEntity?>>(
            "getAppConfig",
            dataType,
            RetrofitClient.getApiService()?.getAppConfigs()
        )
            .compose(SchedulerTransformers.ioToMain())
            .subscribeWith(object : JsonCallback<List<AppConfigEntity?>>(true, "getAppConfig") {
                override fun onSuccess(data: List<AppConfigEntity?>?, isCache: Boolean) {
                    // This goes to onFailure, so appConfig keeps its earlier value. With a
                    // non-empty list only element 0 is stored, and that element may itself be
                    // null.
                    if (data == null || data.isEmpty()) {
                        onFailure("data is empty")
                        return
                    }
                    CarApplication.instance?.appConfig = data.get(0)
                }

                override fun onFailure(reason: String?) {
                    LogUtils.logError("获取app配置信息失败>>>$reason")
                }
            })
    }
}
