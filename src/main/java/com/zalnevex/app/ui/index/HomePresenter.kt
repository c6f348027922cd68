/*
 * Fetches home-screen lists and per-autoId lists, and publishes each result into an
 * ObservableValue that the screen reads. Every load method builds a cache key and a Gson type
 * token, then passes both with the API call to ResponseCache.loadOrFetch. It applies
 * SchedulerTransformers.schedulers and subscribes a JsonCallback whose onSuccess writes one
 * observable value. The loadHome* methods pass true to JsonCallback and only log failures.
 * loadVideoList, loadCarList and loadPostList instead pass autoId == 0, send failures to
 * errorObservable and set loadedObservable on non-cached results. postData and videoData are each
 * written by two methods, so the last result to arrive replaces the earlier one.
 */
package com.zalnevex.app.ui.index

import android.content.Context
import com.renvafen.utils.LogUtils
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableValue
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.cache.ResponseCache
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.network.JsonCallback
import com.zalnevex.app.network.RetrofitClient

/**
 * The context goes straight to BasePresenter, and the loadedObservable and errorObservable used
 * below are inherited from it.
 */
class HomePresenter(context: Context) : BasePresenter(context) {

    /**
     * Backing field for bannerData, which stays null until the getter is first read.
     */
    private var bannerDataCache: ObservableValue<List<HomeBannerEntity>>? = null

    /**
     * Creates the ObservableValue on the first read and returns that same instance afterwards, so
     * observers and loadHomeBanner share one object. The six getters below follow the same
     * pattern.
     */
    val bannerData: ObservableValue<List<HomeBannerEntity>>?
        get() {
            if (bannerDataCache == null) {
                bannerDataCache = ObservableValue()
            }
            return bannerDataCache
        }

    private var menuDataCache: ObservableValue<List<MenuListEntity>>? = null

    val menuData: ObservableValue<List<MenuListEntity>>?
        get() {
            if (menuDataCache == null) {
                menuDataCache = ObservableValue()
            }
            return menuDataCache
        }

    private var newsDataCache: ObservableValue<List<NewsListEntity>>? = null

    val newsData: ObservableValue<List<NewsListEntity>>?
        get() {
            if (newsDataCache == null) {
                newsDataCache = ObservableValue()
            }
            return newsDataCache
        }

    private var homeRecommendDataCache: ObservableValue<List<CarListEntity>>? = null

    val homeRecommendData: ObservableValue<List<CarListEntity>>?
        get() {
            if (homeRecommendDataCache == null) {
                homeRecommendDataCache = ObservableValue()
            }
            return homeRecommendDataCache
        }

    private var postDataCache: ObservableValue<List<PostListEntity>>? = null

    /**
     * Written by both loadPostList and loadHomePost, so observers see whichever response arrives
     * last.
     */
    val postData: ObservableValue<List<PostListEntity>>?
        get() {
            if (postDataCache == null) {
                postDataCache = ObservableValue()
            }
            return postDataCache
        }

    private var videoDataCache: ObservableValue<List<VideoListEntity>>? = null

    /**
     * Written by both loadVideoList and loadHomeVideo, so observers see whichever response arrives
     * last.
     */
    val videoData: ObservableValue<List<VideoListEntity>>?
        get() {
            if (videoDataCache == null) {
                videoDataCache = ObservableValue()
            }
            return videoDataCache
        }

    private var carListDataCache: ObservableValue<List<CarListEntity>>? = null

    val carListData: ObservableValue<List<CarListEntity>>?
        get() {
            if (carListDataCache == null) {
                carListDataCache = ObservableValue()
            }
            return carListDataCache
        }

    /**
     * Loads the video list for one autoId and reports failures through errorObservable rather
     * than only logging them.
     */
    fun loadVideoList(autoId: Int) {
        // For example, autoId 5 gives the key getVideoList?autoId=5 and passes false as
        // JsonCallback's first argument, while autoId 0 passes true.
        val cacheKey = "getVideoList?autoId=" + autoId
        // The token names HttpResult<List<VideoListEntity>>, the wrapped form of the list type the
        // callback receives.
        val pageType = VideoPageType().type
        // The source is null when getApiService() returns null, and it is still handed to
        // loadOrFetch as is.
        val source = RetrofitClient.getApiService()?.searchVideos(null, null, autoId, 10)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<VideoListEntity>>())
                .subscribeWith(object : JsonCallback<List<VideoListEntity>>(autoId == 0, cacheKey) {
                    override fun onSuccess(data: List<VideoListEntity>?, isCache: Boolean) {
                        videoData?.value = data
                        // loadedObservable is set only when isCache is false; cached results
                        // update the list alone.
                        if (!isCache) loadedObservable.value = true
                    }

                    override fun onFailure(message: String?) {
                        // Unlike the loadHome* methods, failures here reach the inherited
                        // errorObservable instead of only the log.
                        errorObservable.value = message
                    }
                })
    }

    /**
     * Results go to carListData, not homeRecommendData, which loadHomeRecommend fills.
     */
    fun loadCarList(isHomePage: Int? = null, autoId: Int = 0) {
        // With the defaults the key is getCarList?isHomePage=null&autoId=0, because a null Int
        // prints as null in a string template, and each isHomePage and autoId pair gets its own
        // key.
        val cacheKey = "getCarList?isHomePage=$isHomePage&autoId=$autoId"
        val pageType = CarListPageType().type
        // isHomePage and autoId fill the 12th and 13th positions, and the first position is 1 here
        // but 9 in loadHomeRecommend.
        val source = RetrofitClient.getApiService()?.getCarList(1, null, null, null, null, null, null, null, null, null, null, isHomePage, autoId, 10)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<CarListEntity>>())
                .subscribeWith(object : JsonCallback<List<CarListEntity>>(autoId == 0, cacheKey) {
                    override fun onSuccess(data: List<CarListEntity>?, isCache: Boolean) {
                        carListData?.value = data
                        // As in loadVideoList, a cached result updates carListData but leaves
                        // loadedObservable untouched.
                        if (!isCache) loadedObservable.value = true
                    }

                    override fun onFailure(message: String?) {
                        errorObservable.value = message
                    }
                })
    }

    fun loadPostList(autoId: Int) {
        // For example, autoId 3 gives the key getPostList?autoId=3.
        val cacheKey = "getPostList?autoId=" + autoId
        val pageType = PostPageType().type
        val source = RetrofitClient.getApiService()?.getPostList(autoId, 10)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<PostListEntity>>())
                .subscribeWith(object : JsonCallback<List<PostListEntity>>(autoId == 0, cacheKey) {
                    override fun onSuccess(data: List<PostListEntity>?, isCache: Boolean) {
                        postData?.value = data
                        if (!isCache) loadedObservable.value = true
                    }

                    override fun onFailure(message: String?) {
                        errorObservable.value = message
                    }
                })
    }

    fun loadHomeBanner() {
        // The key is fixed, so every call uses the same key regardless of state.
        val cacheKey = "getHomeBanner"
        val pageType = HomeBannerType().type
        val source = RetrofitClient.getApiService()?.banners
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<HomeBannerEntity>>())
                .subscribeWith(object : JsonCallback<List<HomeBannerEntity>>(true, cacheKey) {
                    // Cached and fresh results both overwrite bannerData, because isCache is
                    // ignored and loadedObservable is never set by the loadHome* methods.
                    override fun onSuccess(data: List<HomeBannerEntity>?, isCache: Boolean) {
                        bannerData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        // Failures are only logged, and bannerData keeps whatever value it already
                        // had.
                        LogUtils.logError("获取HomeBanner失败>>>" + message)
                    }
                })
    }

    fun loadHomeMenu() {
        val cacheKey = "getHomeMenu"
        val pageType = HomeMenuType().type
        val source = RetrofitClient.getApiService()?.indexMenus
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<MenuListEntity>>())
                .subscribeWith(object : JsonCallback<List<MenuListEntity>>(true, cacheKey) {
                    override fun onSuccess(data: List<MenuListEntity>?, isCache: Boolean) {
                        menuData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogUtils.logError("获取首页菜单失败>>>" + message)
                    }
                })
    }

    fun loadHomeNews() {
        val cacheKey = "getHomeNews"
        val pageType = HomeNewsType().type
        val source = RetrofitClient.getApiService()?.userPosts
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<NewsListEntity>>())
                .subscribeWith(object : JsonCallback<List<NewsListEntity>>(true, cacheKey) {
                    override fun onSuccess(data: List<NewsListEntity>?, isCache: Boolean) {
                        newsData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogUtils.logError("获取首页新闻失败>>>" + message)
                    }
                })
    }

    fun loadHomeRecommend() {
        val cacheKey = "getHomeRecommend"
        val pageType = RecommendCarListType().type
        // This matches the call loadCarList(null, 0) makes except that the first argument is 9
        // instead of 1, and the result goes under its own key into homeRecommendData.
        val source = RetrofitClient.getApiService()?.getCarList(9, null, null, null, null, null, null, null, null, null, null, null, 0, 10)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<CarListEntity>>())
                .subscribeWith(object : JsonCallback<List<CarListEntity>>(true, cacheKey) {
                    override fun onSuccess(data: List<CarListEntity>?, isCache: Boolean) {
                        homeRecommendData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogUtils.logError("获取首页推荐车辆失败>>>" + message)
                    }
                })
    }

    fun loadHomePost() {
        val cacheKey = "getHomePost"
        val pageType = HomePostType().type
        // Passes 0 and 5 where loadPostList passes autoId and 10, and its result lands in the same
        // postData.
        val source = RetrofitClient.getApiService()?.getPostList( 0,5)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<PostListEntity>>())
                .subscribeWith(object : JsonCallback<List<PostListEntity>>(true, cacheKey) {
                    override fun onSuccess(data: List<PostListEntity>?, isCache: Boolean) {
                        postData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogUtils.logError("获取首页求购信息失败>>>" + message)
                    }
                })
    }

    fun loadHomeVideo() {
        val cacheKey = "getHomeVideo"
        val pageType = HomeVideoType().type
        // This is the same call loadVideoList(0) makes, but under the key getHomeVideo instead of
        // getVideoList?autoId=0.
        val source = RetrofitClient.getApiService()?.searchVideos(null, null, 0, 10)
        ResponseCache.loadOrFetch(cacheKey, pageType, source)
                .compose(SchedulerTransformers.schedulers<List<VideoListEntity>>())
                .subscribeWith(object : JsonCallback<List<VideoListEntity>>(true, cacheKey) {
                    override fun onSuccess(data: List<VideoListEntity>?, isCache: Boolean) {
                        videoData?.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogUtils.logError("获取首页视频失败>>>" + message)
                    }
                })
    }
}
