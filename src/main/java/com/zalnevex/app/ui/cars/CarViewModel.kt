/*
 * Holds the car screens' data as ObservableValue fields and fills them from the API service. Every
 * call goes through request, which applies the io scheduler transformer and registers the
 * subscription with addDisposable. It routes success to a lambda and failure messages to
 * errorObservable. fetch stores a value and by default sets loadedObservable, submit publishes the
 * server's data to successObservable, and upload sends a multipart form and splits the answer into
 * urls. selectedCity and the city search are derived from the loaded CityListEntity, so
 * fetchCityList must succeed before searchCity finds anything.
 */
package com.zalnevex.app.ui.cars

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.renvafen.images.selector.bean.Image
import com.renvafen.utils.DeviceUtils
import com.zalnevex.app.CarApplication
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ObservableValue
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.model.*
import com.zalnevex.app.network.JsonCallback
import com.zalnevex.app.network.RetrofitClient
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 车辆相关页面的数据：列表与详情的加载结果发到各自的observable并触发extraObservable，
 * 提交成功发objectObservable，错误信息发stringObservable
 */
class CarViewModel(context: Context?) : BasePresenter(context) {

    val carBrand = ObservableValue<CarBrandEntity>()
    val brandCars = ObservableValue<BrandCarsEntity>()
    val carDetail = ObservableValue<CarListEntity>()
    val carList = ObservableValue<List<CarListEntity>>()
    val carPublish = ObservableValue<CarPublishEntity>()
    val carType = ObservableValue<CarTypeEntity>()
    val cityList = ObservableValue<CityListEntity>()
    /**
     * Set by fetchCityList. It is null when no city is located or none in the list matches.
     */
    var selectedCity: SelectCityEntity? = null
    /**
     * Filled only by searchCity.
     */
    val selectCityList = ObservableValue<MutableList<SelectCityEntity>>()
    /**
     * fetchTrailerTypes and fetchTrailerTypesAlt both write here, so the later answer replaces the
     * earlier one.
     */
    val trailerTypes = ObservableValue<List<TypeListEntity>>()
    /**
     * Like sameBrandCars, this is filled without setting loadedObservable.
     */
    val samePriceCars = ObservableValue<List<CarListEntity>>()
    val sameBrandCars = ObservableValue<List<CarListEntity>>()
    val videoList = ObservableValue<List<VideoListEntity>>()
    /**
     * Each image upload replaces this list with the new urls.
     */
    val uploadedSources = ObservableValue<List<SourceUpEntity>>()
    val mediaSources = ObservableValue<List<SourceUpEntity>>()

    /**
     * Looked up on every use. When getApiService returns null, the safe calls below give request a
     * null source, and nothing is subscribed.
     */
    private val api get() = RetrofitClient.getApiService()

    /**
     * JsonCallback is built with its defaults, so nothing is written to the cache.
     */
    private fun <T> request(source: Observable<HttpResult<T>>?, onData: (T?) -> Unit) {
        addDisposable(source?.compose(SchedulerTransformers.ioTransformer<HttpResult<T>>())
                ?.subscribeWith(object : JsonCallback<T>() {
                    // The isCache flag is dropped, so cached and network answers look the same to
                    // onData.
                    override fun onSuccess(data: T?, isCache: Boolean) = onData(data)

                    override fun onFailure(message: String?) {
                        // Both a non-success code and a network error arrive here with their
                        // message.
                        errorObservable.value = message
                    }
                }))
    }

    // Loads that end a refresh also fire loadedObservable, after the data is set.
    private fun <T> fetch(source: Observable<HttpResult<T>>?, target: ObservableValue<T>, done: Boolean = true) =
            request(source) {
                // Stored even when data is null, so observers must accept null.
                target.value = it
                if (done) loadedObservable.value = true
            }

    /**
     * Publishes whatever data the server returned, which may be null.
     */
    private fun submit(source: Observable<HttpResult<Any>>?) = request(source) { successObservable.value = it }

    // The photo list also holds the add tile, which has no url.
    private fun remarks(photos: List<SourceUpEntity>) = photos.mapNotNull { it.source_url }.joinToString(",")

    fun fetchCarBrands() = fetch(api?.newCarTypes, carBrand)

    fun fetchBrandCars(brandId: String?) = fetch(api?.getNewCarsByBrand(brandId), brandCars)

    fun fetchCarDetail(carId: String?) = fetch(api?.getCarInfo(carId), carDetail)

    /**
     * Every filter is passed through unchanged, with null in the slot before autoId and a fixed
     * count of 10.
     */
    fun fetchCarList(type: Int, autoId: Int, isBatch: Int? = null, keyword: String? = null, cityName: String? = null,
                     brandId: String? = null, modelId: String? = null, minPrice: String? = null, maxPrice: String? = null,
                     minYear: String? = null, maxYear: String? = null, typeValue: String? = null) =
            fetch(api?.getCarList(type, isBatch, keyword, cityName, brandId, modelId, minPrice, maxPrice, minYear, maxYear,
                    typeValue, null, autoId, 10), carList)

    fun fetchCarPublish() = fetch(api?.publishInit, carPublish)

    /**
     * Only the first type is kept; an empty or null answer sets carType to null, and
     * loadedObservable is set either way.
     */
    fun fetchCarTypes() = request(api?.carTypes) {
        carType.value = it?.firstOrNull()
        loadedObservable.value = true
    }

    // The selected city is the located one, looked up in the list for its codes; the location names
    // a city with its suffix ("北京市"), the list without it ("北京").
    fun fetchCityList() = request(api?.cities) { list ->
        val located = CarApplication.instance?.city
        // A located "北京市" matches the entry "北京" through the suffix. A null location, or no match,
        // leaves selectedCity null.
        selectedCity = cities(list).firstOrNull { located != null && (it.cityName == located || it.cityName + "市" == located) }
        // Set after selectedCity, so observers of cityList can already read the selected city.
        cityList.value = list
    }

    // Searched locally in the loaded city list.
    fun searchCity(name: String) {
        // Before the city list loads, the result is empty. An empty name matches every city,
        // because contains("") is true.
        selectCityList.value = cities(cityList.value).filter { it.cityName!!.contains(name) }.toMutableList()
    }

    // Every city of the list, with its own and its province's code and name.
    private fun cities(list: CityListEntity?) = list?.province.orEmpty().flatMap { p ->
        p.citys.orEmpty().mapIndexed { i, c -> SelectCityEntity(p.citysValue?.getOrNull(i), c, p.provinceValue, p.province) }
    }

    fun fetchTrailerTypes() = fetch(api?.trailerTypes, trailerTypes)

    /**
     * Same target as fetchTrailerTypes, from a second endpoint.
     */
    fun fetchTrailerTypesAlt() = fetch(api?.trailerTypes2, trailerTypes)

    /**
     * A null price is sent as 0.0. With done false, neither this load nor the same-brand load sets
     * loadedObservable.
     */
    fun fetchSamePriceCars(modelId: String?, price: Double?) =
            fetch(api?.getSamePriceCars(modelId, price ?: 0.0, 0), samePriceCars, false)

    fun fetchSameBrandCars(modelId: String?, brandId: String?) =
            fetch(api?.getSameBrandCars(modelId, brandId, 0), sameBrandCars, false)

    /**
     * Pages by autoId with 10 per page, like fetchCarList.
     */
    fun fetchVideoList(brandId: String?, modelId: String?, autoId: Int) =
            fetch(api?.searchVideos(brandId, modelId, autoId, 10), videoList)

    // Browse and call records are kept silently.
    fun addRecord(carId: String?, type: Int, phone: String? = null) =
            request(api?.addCallRecord(UserManager.getUserId(), carId, type, DeviceUtils.getIpAddress(context), phone)) {}

    /**
     * Like every submit, the user id is read from UserManager at call time.
     */
    fun submitMessage(carId: String?, type: Int, phone: String?, message: String?) =
            submit(api?.saveMessage(UserManager.getUserId(), carId, type, phone, message))

    /**
     * The answer is ignored; only a failure shows, through errorObservable.
     */
    fun toggleFavorite(carId: String?, collect: Boolean) =
            request(api?.toggleCollect(UserManager.getUserId(), carId, collect)) {}

    fun submitCarInfo(brandName: String?, modelName: String?, year: String?, power: String?, count: String?,
                      phone: String?, remark: String?, city: String?) =
            submit(api?.addUserPost(UserManager.getUserId(), brandName, modelName, year, power, count, phone, remark, city))

    fun publishVideo(remark: String?, coverUrl: String?, videoUrl: String?, brandId: String?, modelId: String?) =
            submit(api?.saveVideo(UserManager.getUserId(), remark, coverUrl, videoUrl, brandId, modelId))

    /**
     * The moduleName part comes first, then one photos part per file, in list order.
     */
    private fun upload(moduleName: String, files: List<File>, onUrls: (List<String>) -> Unit) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("moduleName", moduleName)
        files.forEach { builder.addFormDataPart("photos", it.name, RequestBody.create(MediaType.parse("multipart/form-data"), it)) }
        // The server answers with the stored paths, comma-separated in the order sent.
        request(api?.uploadFiles(builder.build().parts())) { onUrls(it.orEmpty().split(",")) }
    }

    /**
     * The urls replace uploadedSources in the order sent. An empty answer splits into one empty
     * string, which gives a single entry with an empty url.
     */
    fun uploadImages(images: List<Image>?) =
            upload("carImage", images.orEmpty().map { File(it.path) }) { urls -> uploadedSources.value = urls.map { SourceUpEntity(source_url = it) } }

    // A frame of the video is uploaded with it as its cover.
    fun uploadVideo(path: String?) {
        val files = arrayListOf(File(path))
        // createVideoThumbnail returns null when no frame can be read, and then only the video is
        // sent.
        ThumbnailUtils.createVideoThumbnail(path!!, MediaStore.Images.Thumbnails.MINI_KIND)?.let { frame ->
            val cover = File(context.cacheDir, File(path).nameWithoutExtension + "_cover.jpg")
            cover.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            files.add(cover)
        }
        // Following the send order, the first path is the video and the second, present only when
        // a cover was sent, is the cover.
        upload("video", files) { urls -> mediaSources.value = listOf(SourceUpEntity(1, urls[0], path, urls.getOrNull(1))) }
    }

    /**
     * remarks joins the photo urls into one string, so urls a and b plus the add tile give "a,b".
     */
    fun publishBatchCar(photos: List<SourceUpEntity>, brandId: String?, modelId: String?, gearbox: String?, engine: String?,
                       emission: String?, power: String?, length: String?, price: String?, title: String?, phone: String?,
                       desc: String?, mainUrl: String?, carIsNew: Int, actualPrice: String? = null, stockNub: String? = null,
                       stockTime: String? = null, iscountry: String? = null, isBatchCar: String? = null) =
            submit(api?.publishBatchCar(UserManager.getUserId(), carIsNew, mainUrl, remarks(photos), brandId, modelId, gearbox,
                    engine, emission, power, length, price, title, phone, desc, actualPrice, stockNub, stockTime, iscountry, isBatchCar))

    /**
     * Same fields as publishBatchCar, but carId is sent in place of carIsNew and there is no
     * isBatchCar.
     */
    fun updateBatchCar(photos: List<SourceUpEntity>, brandId: String?, modelId: String?, gearbox: String?, engine: String?,
                           emission: String?, power: String?, length: String?, price: String?, title: String?, phone: String?,
                           desc: String?, mainUrl: String?, carId: String?, actualPrice: String? = null,
                           stockNub: String? = null, stockTime: String? = null, iscountry: String? = null) =
            submit(api?.updateBatchCar(UserManager.getUserId(), carId, mainUrl, remarks(photos), brandId, modelId, gearbox,
                    engine, emission, power, length, price, title, phone, desc, actualPrice, stockNub, stockTime, iscountry))

    /**
     * Sends the fixed value 1 before mainUrl and 0 after allCity.
     */
    fun publishUsedCar(photos: List<SourceUpEntity>, city: String?, cityName: String?, province: String?,
                         provinceName: String?, brandId: String?, modelId: String?, gearbox: String?, engine: String?,
                         emission: String?, licenseDate: String?, km: String?, power: String?, length: String?, price: String?,
                         insure: String?, title: String?, phone: String?, desc: String?, bargain: String?, person: String?,
                         userPhone: String?, allCity: String?, mainUrl: String?) =
            submit(api?.publishCar(UserManager.getUserId(), 1, mainUrl, remarks(photos), city, cityName, province, provinceName,
                    brandId, modelId, gearbox, engine, emission, licenseDate, km, power, length, price, insure, title, phone,
                    desc, bargain, person, userPhone, allCity, 0))

    /**
     * Identifies the car by carId and leaves out the two fixed values that publishUsedCar sends.
     */
    fun updateUsedCar(photos: List<SourceUpEntity>, city: String?, cityName: String?, province: String?,
                        provinceName: String?, brandId: String?, modelId: String?, gearbox: String?, engine: String?,
                        emission: String?, licenseDate: String?, km: String?, power: String?, length: String?, price: String?,
                        insure: String?, title: String?, phone: String?, desc: String?, bargain: String?, person: String?,
                        userPhone: String?, allCity: String?, mainUrl: String?, carId: String?) =
            submit(api?.updateCar(UserManager.getUserId(), carId, mainUrl, remarks(photos), city, cityName, province,
                    provinceName, brandId, modelId, gearbox, engine, emission, licenseDate, km, power, length, price, insure,
                    title, phone, desc, bargain, person, userPhone, allCity))

    // A trailer is published with isBatchCar "6", as the trailer list asks for it.
    fun publishTrailer(photos: List<SourceUpEntity>, brand: String?, modelId: String?, length: String?, width: String?,
                        height: String?, drivingForm: String?, tyreBrand: String?, cubage: String?, price: String?,
                        title: String?, phone: String?, desc: String?, mainUrl: String?) =
            submit(api?.publishTrailerCar(UserManager.getUserId(), 0, mainUrl, remarks(photos), brand, modelId, length, width,
                    height, drivingForm, tyreBrand, cubage, price, title, phone, desc, "6"))

    /**
     * Compared with publishTrailer, sends carId in place of the fixed 0 and leaves out the "6".
     */
    fun updateTrailer(photos: List<SourceUpEntity>, brand: String?, modelId: String?, length: String?, width: String?,
                         height: String?, drivingForm: String?, tyreBrand: String?, cubage: String?, price: String?,
                         title: String?, phone: String?, desc: String?, mainUrl: String?, carId: String?) =
            submit(api?.updateTrailerCar(UserManager.getUserId(), carId, mainUrl, remarks(photos), brand, modelId, length,
                    width, height, drivingForm, tyreBrand, cubage, price, title, phone, desc))
}
