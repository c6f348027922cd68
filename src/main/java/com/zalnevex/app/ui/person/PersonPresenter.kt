/*
 * Runs the account screen's server calls and publishes each result through observable holders that
 * a view can watch. Each method asks RetrofitClient for the API service, applies
 * SchedulerTransformers.applySchedulers, subscribes a JsonCallback and registers the subscription
 * with addDisposable. Login, user-info and profile calls first run a Consumer in doOnNext that
 * writes the response into the user stored by UserManager, before the callback sees the item. The
 * paged list loads go through ResponseCache.loadOrFetch with a key built from the request
 * parameters, so onSuccess can get cached or network data, told apart by fromCache. Results go
 * either to the lazily created holders below or to the inherited successObservable,
 * errorObservable and loadedObservable.
 */
package com.zalnevex.app.ui.person

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.LogUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserSession
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableValue
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.cache.ResponseCache
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CollectListEntity
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.MessageListEntity
import com.zalnevex.app.model.RecordListEntity
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.network.JsonCallback
import com.zalnevex.app.network.RetrofitClient
import com.zalnevex.app.network.fileBaseUrl
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Each result kind has its own private nullable holder and a public getter. Callbacks always reach
 * a holder through its getter, so a holder exists by the time a result is written even if no view
 * asked for it first.
 */
class PersonPresenter(context: Context) : BasePresenter(context) {

    /**
     * Creates the holder on first call and returns the same instance afterwards. The return type
     * stays nullable even though the result is never null once the method has run.
     */
    fun getUserInfoData(): ObservableValue<UserInfoEntity>? {
        if (userInfoData == null) {
            userInfoData = ObservableValue()
        }
        return userInfoData
    }

    private var userInfoData: ObservableValue<UserInfoEntity>? = null

    /**
     * Receives whatever body the SMS-code endpoint returns, untyped, so observers only learn that
     * the send succeeded.
     */
    fun getSmsCodeData(): ObservableValue<Any>? {
        if (smsCodeData == null) {
            smsCodeData = ObservableValue()
        }
        return smsCodeData
    }

    private var smsCodeData: ObservableValue<Any>? = null

    /**
     * Carries the field type number that updateUserProfile was called with, 1 for head image or 2
     * for user name, not the new value itself.
     */
    fun getUpdatedFieldData(): ObservableValue<Int>? {
        if (updatedFieldData == null) {
            updatedFieldData = ObservableValue()
        }
        return updatedFieldData
    }

    private var updatedFieldData: ObservableValue<Int>? = null

    /**
     * Filled only by buildMenuList, which publishes one complete list per call.
     */
    fun getMenuListData(): ObservableValue<List<MenuListEntity>>? {
        if (menuListData == null) {
            menuListData = ObservableValue()
        }
        return menuListData
    }

    private var menuListData: ObservableValue<List<MenuListEntity>>? = null

    fun getCarListData(): ObservableValue<List<CarListEntity>>? {
        if (carListData == null) {
            carListData = ObservableValue()
        }
        return carListData
    }

    private var carListData: ObservableValue<List<CarListEntity>>? = null

    fun getCollectListData(): ObservableValue<List<CollectListEntity>>? {
        if (collectListData == null) {
            collectListData = ObservableValue()
        }
        return collectListData
    }

    private var collectListData: ObservableValue<List<CollectListEntity>>? = null

    fun getRecordListData(): ObservableValue<List<RecordListEntity>>? {
        if (recordListData == null) {
            recordListData = ObservableValue()
        }
        return recordListData
    }

    private var recordListData: ObservableValue<List<RecordListEntity>>? = null

    fun getVideoListData(): ObservableValue<List<VideoListEntity>>? {
        if (videoListData == null) {
            videoListData = ObservableValue()
        }
        return videoListData
    }

    private var videoListData: ObservableValue<List<VideoListEntity>>? = null

    fun getMessageListData(): ObservableValue<List<MessageListEntity>>? {
        if (messageListData == null) {
            messageListData = ObservableValue()
        }
        return messageListData
    }

    private var messageListData: ObservableValue<List<MessageListEntity>>? = null

    /**
     * Singleton consumer used by loadUserInfo in doOnNext. The response arrives as Any and is cast
     * to HttpResult<UserInfoEntity>.
     */
    private object UserInfoSaver : Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(objectHttpResult: Any) {
            applyUserInfo(objectHttpResult as HttpResult<UserInfoEntity>)
        }

        /**
         * A null data field leaves the stored user untouched. Only head image, user name, phone
         * and VIP flag are copied onto the stored user; its other fields stay as they were.
         */
        private fun applyUserInfo(result: HttpResult<UserInfoEntity>) {
            val entity = result.data
            if (entity != null) {
                val info = UserManager.getUser()
                // Rewrites headImage on the response entity itself as fileBaseUrl(...) followed by
                // the relative path from the server, then copies that full value to the stored
                // user.
                entity.headImage = fileBaseUrl("http://www.carmarket.example/") + entity.headImage
                info.headImage = entity.headImage
                info.username = entity.username
                info.phone = entity.phone
                info.isvip = entity.isvip
                UserManager.saveUser(info)
            }
        }
    }

    /**
     * Always publishes the six fixed entries in this order. For a logged-in user it publishes them
     * only after the admin-menu request finishes, with any server entries appended after them.
     * Either way menuListData gets exactly one value per call.
     */
    fun buildMenuList() {
        val list = ArrayList<MenuListEntity>()
        list.add(MenuListEntity("二手车管理", R.drawable.ic_my_used_manage))
        list.add(MenuListEntity("浏览记录", R.drawable.ic_my_history_record))
        list.add(MenuListEntity("收藏管理", R.drawable.ic_my_collect_manage))
        list.add(MenuListEntity("留言管理", R.drawable.ic_my_leave_msg))
        list.add(MenuListEntity("视频管理", R.drawable.ic_my_video_manage))
        // The sixth entry carries a link with the stored user's phone number appended as a query
        // value, read at the moment the list is built.
        list.add(MenuListEntity("免费入驻", R.drawable.ic_my_free_join,
                url = "https://www.carmarket.example/openadmin?phone=" + UserManager.getUser().phone))
        val session = UserSession.getInstance()
        // A null session instance counts as logged out, because null == true is false.
        if (session?.isLogin() == true) {
            // Logged-in users get extra menu entries from the server
            val disposable = RetrofitClient.getApiService()
                    ?.getAdminMenuList(UserManager.getUserId())
                    ?.compose(SchedulerTransformers.applySchedulers())
                    ?.subscribeWith(object : JsonCallback<List<MenuListEntity>>() {
                        override fun onSuccess(data: List<MenuListEntity>?, fromCache: Boolean) {
                            // Null or empty server data adds nothing, so the list keeps its six
                            // fixed entries.
                            if (!data.isNullOrEmpty()) {
                                list.addAll(data)
                            }
                            getMenuListData()?.value = list
                        }

                        override fun onFailure(msg: String?) {
                            // A failed request still publishes the fixed entries, so the menu is
                            // never left without a value.
                            getMenuListData()?.value = list
                        }
                    })
            addDisposable(disposable)
        } else {
            getMenuListData()?.setValue(list)
        }
    }

    /**
     * UserInfoSaver stores the fields in UserManager before the callback runs. A null payload is
     * routed to onFailure, which only logs, so no observable changes and the view gets no error
     * signal.
     */
    fun loadUserInfo(userId: String?) {
        RetrofitClient.getApiService()?.getUser(userId)
                ?.doOnNext(UserInfoSaver)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<UserInfoEntity>() {
                    override fun onSuccess(data: UserInfoEntity?, fromCache: Boolean) {
                        if (data == null) {
                            onFailure("用户信息null")
                        } else {
                            getUserInfoData()?.value = data
                        }
                    }

                    override fun onFailure(msg: String?) {
                        LogUtils.logError("获取用户信息失败>>>" + msg)
                    }
                }).let { addDisposable(it) }
    }

    /**
     * Singleton consumer run in doOnNext by loginBySms. A response without data changes nothing.
     */
    private object LoginResultHandler : Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(objectHttpResult: Any) {
            applyLogin(objectHttpResult as HttpResult<UserInfoEntity>)
        }

        private fun applyLogin(result: HttpResult<UserInfoEntity>) {
            val entity = result.data
            if (entity != null) {
                // The session flag and user id are set before LiteDao is refreshed and the event
                // is posted, so anything reacting to the "user_login" bus event finds the session
                // already marked as logged in and the user saved.
                UserSession.getInstance()?.setLogin(true)
                UserSession.getInstance()?.setUserId(entity.userId)
                LiteDao.refreshLiteDao()
                UserManager.saveUser(entity)
                RxBus.getInstance().post("user_login")
            }
        }
    }

    /**
     * The session and stored user are updated in LoginResultHandler before successObservable is
     * set. successObservable is shared with updateCarState, updateVideoState and cancelCollect, so
     * an observer must know which call is pending.
     */
    fun loginBySms(phone: String, smsCode: String) {
        RetrofitClient.getApiService()?.login(phone, smsCode)
                ?.doOnNext(LoginResultHandler)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<UserInfoEntity>() {
                    override fun onSuccess(data: UserInfoEntity?, fromCache: Boolean) {
                        successObservable.setValue(data)
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    /**
     * Failures go to the shared errorObservable, not to a holder of their own.
     */
    fun sendSmsCode(phone: String) {
        RetrofitClient.getApiService()?.getSmsCode(phone)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<Any>() {
                    override fun onSuccess(data: Any?, fromCache: Boolean) {
                        getSmsCodeData()?.setValue(data)
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    /**
     * Requests pages of 10 items for the current user. The autoId == 0 flag and the key are handed
     * to the JsonCallback constructor.
     */
    fun loadCollectList(autoId: Int) {
        // The autoId is built into the key, so each page gets its own cache entry. For example,
        // autoId 2 gives "getCollectList?autoId=2".
        val key = "getCollectList?autoId=$autoId"
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<List<CollectListEntity>> at runtime, which Gson needs to turn cached JSON
        // back into typed objects.
        val type = object : TypeToken<HttpResult<List<CollectListEntity>>>() {}.type
        // The network observable may be null if the API service is null. It is passed to
        // loadOrFetch as it is.
        val network = RetrofitClient.getApiService()
                ?.getCollectList(UserManager.getUserId(), autoId, 10)
        // An empty key is used until a list has been delivered
        val observable = ResponseCache.loadOrFetch<List<CollectListEntity>>(
                if (getCollectListData()?.value == null) "" else key,
                type,
                network
        )
        // The callback always gets the real key and autoId == 0, even on the first load when
        // loadOrFetch was given the empty key.
        observable.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<List<CollectListEntity>>(autoId == 0, key) {
                    override fun onSuccess(data: List<CollectListEntity>?, fromCache: Boolean) {
                        // Each page replaces the holder's value rather than appending to it, so an
                        // observer that wants one growing list must merge the pages itself.
                        getCollectListData()?.value = data
                        if (!fromCache) {
                            // loadedObservable is raised only for network results. A result served
                            // from the cache sets the list but leaves this flag alone.
                            loadedObservable.value = true
                        }
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    /**
     * Unlike loadCollectList, the real key is always passed to loadOrFetch, so even the first load
     * can be answered from the cache.
     */
    fun loadRecordList(type: Int, autoId: Int) {
        // For example, type 2 and autoId 3 give "getRecordList?recordType=2&autoId=3".
        val key = "getRecordList?recordType=$type&autoId=$autoId"
        // Named tType because the name type is already taken by the request parameter.
        val tType = object : TypeToken<HttpResult<List<RecordListEntity>>>() {}.type
        val network = RetrofitClient.getApiService()
                ?.getRecordList(UserManager.getUserId(), type, autoId, 10)
        val observable = ResponseCache.loadOrFetch<List<RecordListEntity>>(key, tType, network)
        observable.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<List<RecordListEntity>>(autoId == 0, key) {
                    override fun onSuccess(data: List<RecordListEntity>?, fromCache: Boolean) {
                        getRecordListData()?.value = data
                        if (!fromCache) {
                            loadedObservable.value = true
                        }
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    fun loadCarList(type: Int, isBatch: String?, autoId: Int) {
        // The key includes every request parameter, so each filter and page is cached separately.
        // For example, type 1, isBatch null and autoId 0 give
        // "getCarList?carType=1&isBatch=null&autoId=0".
        val key = "getCarList?carType=$type&isBatch=$isBatch&autoId=$autoId"
        val tType = object : TypeToken<HttpResult<List<CarListEntity>>>() {}.type
        val network = RetrofitClient.getApiService()
                ?.getConditionCarList(UserManager.getUserId(), type, isBatch, autoId, 10)
        // The page size of 10 and the user id are not part of the key, so cached pages from
        // another signed-in user would match the same key.
        val observable = ResponseCache.loadOrFetch<List<CarListEntity>>(key, tType, network)
        observable.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<List<CarListEntity>>(autoId == 0, key) {
                    override fun onSuccess(data: List<CarListEntity>?, fromCache: Boolean) {
                        getCarListData()?.value = data
                        // This is the same rule as the other lists: only a network result sets
                        // loadedObservable.
                        if (!fromCache) {
                            loadedObservable.value = true
                        }
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    fun updateCarState(carId: String?, state: Int) {
        // The current user's id is sent with the given car id and state to the car endpoint, and a
        // success publishes whatever data the server returned.
        RetrofitClient.getApiService()?.listCar(UserManager.getUserId(), carId, state)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<Any>() {
                    override fun onSuccess(data: Any?, fromCache: Boolean) {
                        // Publishes the raw server body on the shared successObservable, which
                        // loginBySms, updateVideoState and cancelCollect also use.
                        successObservable.setValue(data)
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    fun updateVideoState(videoId: String?, state: Int) {
        // The video id and state go to the video endpoint with the current user's id. Any error
        // message goes to errorObservable.
        RetrofitClient.getApiService()?.pushVideo(UserManager.getUserId(), videoId, state)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<Any>() {
                    override fun onSuccess(data: Any?, fromCache: Boolean) {
                        successObservable.setValue(data)
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    fun loadVideoList(autoId: Int) {
        // Each page gets its own key. For example, autoId 0 gives "getVideoList?autoId=0".
        val key = "getVideoList?autoId=$autoId"
        val type = object : TypeToken<HttpResult<List<VideoListEntity>>>() {}.type
        val network = RetrofitClient.getApiService()
                ?.getVideoList(UserManager.getUserId(), autoId, 10)
        val observable = ResponseCache.loadOrFetch<List<VideoListEntity>>(key, type, network)
        observable.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<List<VideoListEntity>>(autoId == 0, key) {
                    override fun onSuccess(data: List<VideoListEntity>?, fromCache: Boolean) {
                        // Same flow as the other lists: each page replaces the video list, and a
                        // network result also sets loadedObservable.
                        getVideoListData()?.value = data
                        if (!fromCache) {
                            loadedObservable.value = true
                        }
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    fun loadMessageList(autoId: Int) {
        // For example, autoId 1 gives "getMessageList?autoId=1".
        val key = "getMessageList?autoId=$autoId"
        val type = object : TypeToken<HttpResult<List<MessageListEntity>>>() {}.type
        val network = RetrofitClient.getApiService()
                ?.getMessageList(UserManager.getUserId(), autoId, 10)
        val observable = ResponseCache.loadOrFetch<List<MessageListEntity>>(key, type, network)
        observable.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<List<MessageListEntity>>(autoId == 0, key) {
                    override fun onSuccess(data: List<MessageListEntity>?, fromCache: Boolean) {
                        // A null data value is published as it is, so observers must accept a null
                        // list.
                        getMessageListData()?.value = data
                        if (!fromCache) {
                            loadedObservable.value = true
                        }
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    /**
     * Builds a multipart form with a moduleName field of "userLogo" and the file under the part
     * name "photos", then sends only the part list to uploadFiles. A successful upload chains
     * straight into updateUserProfile.
     */
    fun uploadUserLogo(file: File) {
        LogUtils.logInfo("文件大小: " + file.length())
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("moduleName", "userLogo")
        // The whole file becomes one request body with a generic multipart media type. Its size is
        // logged above but never checked against a limit.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("photos", file.name, requestBody)
        val parts = builder.build().parts()
        val disposable = RetrofitClient.getApiService()
                ?.uploadFiles(parts)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<String>() {
                    override fun onFailure(msg: String?) {
                        // A null failure message is replaced by a fixed fallback text, so
                        // errorObservable never gets null from this call.
                        errorObservable.setValue(msg ?: "图片上传失败，请重试")
                    }

                    override fun onSuccess(data: String?, fromCache: Boolean) {
                        LogUtils.logInfo("服务器返回图片地址>>>" + data)
                        // The returned string becomes the head image value with type 1.
                        // UserFieldUpdater then puts the base URL and the userLogo upload folder
                        // in front of it before storing it.
                        updateUserProfile(data, null, 1)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * Sends head image and user name together, and either may be null; uploadUserLogo, for
     * example, passes (returned name, null, 1). UserFieldUpdater changes the stored user only when
     * the result reports success. The callback then publishes type, not the new value.
     */
    fun updateUserProfile(headImage: String?, username: String?, type: Int) {
        RetrofitClient.getApiService()
                ?.updateUser(UserManager.getUserId(), headImage, username)
                ?.doOnNext(UserFieldUpdater(type, headImage, username))
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<Any>() {
                    override fun onSuccess(data: Any?, fromCache: Boolean) {
                        getUpdatedFieldData()?.value = type
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }

    // Field type 1 stores the new head image, 2 the new user name
    private class UserFieldUpdater(
            private val fieldType: Int,
            private val headImage: String?,
            private val username: String?
    ) : Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(httpResult: Any) {
            applyFieldUpdate(httpResult as HttpResult<Any>)
        }

        /**
         * A fieldType other than 1 or 2 still saves the stored user, just without changes.
         */
        private fun applyFieldUpdate(result: HttpResult<Any>) {
            if (result.isSuccess) {
                val info = UserManager.getUser()
                if (fieldType == 1) {
                    // For example, a headImage of "a.jpg" is stored as fileBaseUrl(...) +
                    // "uploadFile/image/userLogo/a.jpg".
                    info.headImage = "${fileBaseUrl("http://www.carmarket.example/")}uploadFile/image/userLogo/$headImage"
                } else if (fieldType == 2) {
                    info.username = username
                }
                UserManager.saveUser(info)
            }
        }
    }

    /**
     * Passes false to toggleCollect, so this call only removes a favourite. Success is reported on
     * the shared successObservable with the server's body.
     */
    fun cancelCollect(carId: String?) {
        RetrofitClient.getApiService()?.toggleCollect(UserManager.getUserId(), carId, false)
                ?.compose(SchedulerTransformers.applySchedulers())
                ?.subscribeWith(object : JsonCallback<Any>() {
                    override fun onSuccess(data: Any?, fromCache: Boolean) {
                        successObservable.setValue(data)
                    }

                    override fun onFailure(msg: String?) {
                        errorObservable.setValue(msg)
                    }
                }).let { addDisposable(it) }
    }
}
