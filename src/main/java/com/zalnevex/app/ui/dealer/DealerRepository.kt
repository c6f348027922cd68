/*
 * Loads the dealer list, one dealer's detail and a dealer's cars, and publishes each result into
 * its own ObservableValue for observers to read. Each load builds a cache key, a Gson type token
 * and a Retrofit call, and passes them to ResponseCache.loadOrFetch. The result is moved onto
 * schedulers by SchedulerTransformers and consumed by a JsonCallback. Failures from all three
 * loads go to the errorObservable inherited from BasePresenter. Every subscription is handed to
 * addDisposable.
 */
package com.zalnevex.app.ui.dealer

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableValue
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.cache.ResponseCache
import com.zalnevex.app.model.DealerCarsEntity
import com.zalnevex.app.model.DealerDetailEntity
import com.zalnevex.app.model.DealerListEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.network.JsonCallback
import com.zalnevex.app.network.RetrofitClient

class DealerRepository(context: Context) : BasePresenter(context) {
    /**
     * These backing fields stay null until their public getter is first read.
     */
    private var dealerListData: ObservableValue<List<DealerListEntity>>? = null
    private var dealerDetailData: ObservableValue<DealerDetailEntity>? = null
    private var dealerCarsData: ObservableValue<List<DealerCarsEntity>>? = null

    /**
     * Creates the holder on first access and returns that same instance afterwards, so every
     * observer shares one holder. The type is nullable, but the getter never returns null.
     */
    val dealerList: ObservableValue<List<DealerListEntity>>?
        get() {
            if (dealerListData == null) {
                dealerListData = ObservableValue()
            }
            return dealerListData
        }

    val dealerDetail: ObservableValue<DealerDetailEntity>?
        get() {
            if (dealerDetailData == null) {
                dealerDetailData = ObservableValue()
            }
            return dealerDetailData
        }

    val dealerCars: ObservableValue<List<DealerCarsEntity>>?
        get() {
            if (dealerCarsData == null) {
                dealerCarsData = ObservableValue()
            }
            return dealerCarsData
        }

    /**
     * A TypeToken subclass keeps the full generic type HttpResult<List<DealerListEntity>> at
     * runtime, so Gson can deserialize the nested list.
     */
    private class DealerListTypeToken : TypeToken<HttpResult<List<DealerListEntity>>>()

    fun loadDealerList() {
        /**
         * The list takes no parameters, so every call shares this one cache key.
         */
        val fileName = "getDealerList"
        val type = DealerListTypeToken().type
        /**
         * If getApiService returns null, fetch is null and is passed on unchanged to loadOrFetch.
         */
        val fetch = RetrofitClient.getApiService()?.getDealers()
        addDisposable(
            ResponseCache.loadOrFetch(fileName, type, fetch)
                .compose(
                    SchedulerTransformers.schedulers<List<DealerListEntity>>()
                )
                .subscribeWith<JsonCallback<List<DealerListEntity>>>(
                    object : JsonCallback<List<DealerListEntity>>(true, fileName) {
                        // fromCache is ignored, so cached and network results publish the same
                        // way. A null list is published as is.
                        public override fun onSuccess(dealerListEntities: List<DealerListEntity>?, fromCache: Boolean) {
                            dealerList?.setValue(dealerListEntities)
                        }

                        public override fun onFailure(errorMessage: String?) {
                            errorObservable.setValue(errorMessage)
                        }
                    })
        )
    }

    /**
     * The detail endpoint is parsed as a list even though only one entity is used from it.
     */
    private class DealerDetailTypeToken : TypeToken<HttpResult<List<DealerDetailEntity>>>()

    fun loadDealerDetail(dealerId: String?) {
        /**
         * Embeds the id in the cache key, so each dealer is cached separately. For example,
         * dealerId "42" gives "getDealerDetail?dealerId=42", and a null id gives
         * "getDealerDetail?dealerId=null".
         */
        val fileName = "getDealerDetail?dealerId=$dealerId"
        val type = DealerDetailTypeToken().type
        val fetch = RetrofitClient.getApiService()?.getDealerDetail(dealerId)
        addDisposable(
            ResponseCache.loadOrFetch(fileName, type, fetch)
                .compose(SchedulerTransformers.schedulers<List<DealerDetailEntity>>())
                .subscribeWith(object : JsonCallback<List<DealerDetailEntity>>(true, fileName) {
                    public override fun onSuccess(dealerDetailEntities: List<DealerDetailEntity>?, fromCache: Boolean) {
                        // Only the first element is published; a null or empty list is routed to
                        // errorObservable as "data is empty", and dealerDetail keeps its previous value.
                        if (dealerDetailEntities != null && dealerDetailEntities.isNotEmpty()) {
                            dealerDetail?.setValue(dealerDetailEntities.get(0))
                        } else {
                            onFailure("data is empty")
                        }
                    }

                    public override fun onFailure(errorMessage: String?) {
                        errorObservable.setValue(errorMessage)
                    }
                })
        )
    }

    private class DealerCarsTypeToken : TypeToken<HttpResult<List<DealerCarsEntity>>>()

    fun loadDealerCars(dealerId: String?, carType: Int) {
        /**
         * The key combines both parameters. For example, dealerId "42" with carType 1 gives
         * "getDealerCars?dealerId=42&carType=1", so each id/type pair has its own entry.
         */
        val fileName = "getDealerCars?dealerId=" + dealerId + "&carType=" + carType
        val type = DealerCarsTypeToken().type
        val fetch = RetrofitClient.getApiService()?.getDealerCars(dealerId, carType)
        addDisposable(
            ResponseCache.loadOrFetch(fileName, type, fetch)
                .compose(
                    SchedulerTransformers.schedulers<List<DealerCarsEntity>>()
                )
                .subscribeWith(object : JsonCallback<List<DealerCarsEntity>>(true, fileName) {
                    public override fun onSuccess(dealerCarsEntityList: List<DealerCarsEntity>?, fromCache: Boolean) {
                        // Unlike the detail load, a null or empty list is published here rather
                        // than sent to errorObservable.
                        dealerCars?.setValue(dealerCarsEntityList)
                    }

                    public override fun onFailure(errorMessage: String?) {
                        errorObservable.setValue(errorMessage)
                    }
                })
        )
    }
}
