/*
 * Declares the HTTP API of the app's backend as a Retrofit interface. It covers SMS codes and
 * login, user profiles, file upload, car listing search, detail and recommendations, car
 * publishing, updating and listing, dealers, banners, cities and types, favourites, messages, call
 * records, videos, posts, menus and app settings. Each interface method maps to one relative path
 * and returns an RxJava Observable of HttpResult around a typed payload, and the request runs when
 * that Observable is subscribed. The nested Defaults class fills chosen parameters with fixed
 * values, selected by bits in a mask, and then calls the matching interface method on the
 * ApiService instance it is given.
 */
package com.zalnevex.app.network;

import com.zalnevex.app.model.AppConfigEntity;
import com.zalnevex.app.model.BrandCarsEntity;
import com.zalnevex.app.model.CarBrandEntity;
import com.zalnevex.app.model.CarListEntity;
import com.zalnevex.app.model.CarPublishEntity;
import com.zalnevex.app.model.CarTypeEntity;
import com.zalnevex.app.model.CityListEntity;
import com.zalnevex.app.model.CollectListEntity;
import com.zalnevex.app.model.DealerCarsEntity;
import com.zalnevex.app.model.DealerDetailEntity;
import com.zalnevex.app.model.DealerListEntity;
import com.zalnevex.app.model.HomeBannerEntity;
import com.zalnevex.app.model.HttpResult;
import com.zalnevex.app.model.MenuListEntity;
import com.zalnevex.app.model.MessageListEntity;
import com.zalnevex.app.model.NewsListEntity;
import com.zalnevex.app.model.PostListEntity;
import com.zalnevex.app.model.RecordListEntity;
import com.zalnevex.app.model.TypeListEntity;
import com.zalnevex.app.model.UserInfoEntity;
import com.zalnevex.app.model.VideoListEntity;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * The number goes under the key phone here but under phoneNumber in login, so the two calls do
     * not share field names.
     */
    @FormUrlEncoded
    @POST("api/v1/sms/getCode")
    Observable<HttpResult<Object>> getSmsCode(@Field("phone") String phone);

    /**
     * The code travels under the key vailteCode exactly as written in the annotation. The payload
     * is the same UserInfoEntity type that getUser returns.
     */
    @FormUrlEncoded
    @POST("api/v1/user/login")
    Observable<HttpResult<UserInfoEntity>> login(
            @Field("phoneNumber") String phoneNumber,
            @Field("vailteCode") String vailteCode);

    @POST("api/v1/personaluser/getsts")
    Observable<HttpResult<String>> getStsToken();

    @retrofit2.http.Multipart
    @POST("api/v1/file/uploadFiles")
    Observable<HttpResult<String>> uploadFiles(
            @retrofit2.http.Part List<okhttp3.MultipartBody.Part> files);

    @FormUrlEncoded
    @POST("api/v1/personaluser/getUser")
    Observable<HttpResult<UserInfoEntity>> getUser(
            @Field("userid") String userid);

    @FormUrlEncoded
    @POST("api/v1/personaluser/updateUser")
    Observable<HttpResult<Object>> updateUser(
            @Field("userid") String userid,
            @Field("userlogo") String userlogo,
            @Field("username") String username);

    /**
     * The query key carBrand.id is sent verbatim with its dot, the same key the publish and update
     * calls use as a form field. A null id drops the query parameter entirely.
     */
    @GET("api/v1/car/getNewCar")
    Observable<HttpResult<BrandCarsEntity>> getNewCarsByBrand(
            @retrofit2.http.Query("carBrand.id") String carBrandId);

    @GET("api/v1/dealer/getDealer")
    Observable<HttpResult<java.util.List<DealerListEntity>>> getDealers();

    /**
     * Although it takes a single id, the payload is declared as a list of DealerDetailEntity, so
     * callers read the detail out of the returned list.
     */
    @GET("api/v1/dealer/getDealerInit")
    Observable<HttpResult<java.util.List<DealerDetailEntity>>> getDealerDetail(
            @Query("id") String id);

    /**
     * isBatchCar is a primitive int here, so it is always sent, unlike the String isBatchCar of
     * the publish calls.
     */
    @GET("api/v1/dealer/getDealerCars")
    Observable<HttpResult<java.util.List<DealerCarsEntity>>> getDealerCars(
            @Query("id") String id,
            @Query("isBatchCar") int isBatchCar);

    @GET("api/v1/cartype/getNewCarType")
    Observable<HttpResult<CarBrandEntity>> getNewCarTypes();

    @POST("api/v1/cartype/getTrailertype")
    Observable<HttpResult<java.util.List<TypeListEntity>>> getTrailerTypes();

    /**
     * getTrailertype2 takes no input and returns the same TypeListEntity list type as
     * getTrailerTypes. The two calls differ only in path.
     */
    @POST("api/v1/cartype/getTrailertype2")
    Observable<HttpResult<java.util.List<TypeListEntity>>> getTrailerTypes2();

    @GET("api/v1/banner/bannerImg")
    Observable<HttpResult<java.util.List<HomeBannerEntity>>> getBanners();

    @GET("api/v1/cartype/getCity")
    Observable<HttpResult<CityListEntity>> getCities();

    /**
     * This POST sends no body and yields NewsListEntity items, not the PostListEntity items of
     * getPostList.
     */
    @POST("api/v1/car/video/getUserPostList")
    Observable<HttpResult<java.util.List<NewsListEntity>>> getUserPosts();

    /**
     * autoId and pageSize are primitive ints and are always sent. Defaults.getPostList can put 10
     * in pageSize.
     */
    @FormUrlEncoded
    @POST("api/v1/cartype/getuserpostList")
    Observable<HttpResult<java.util.List<PostListEntity>>> getPostList(
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * userId may be null and is then omitted. The paging ints are always present, and
     * Defaults.getVideoList can default pageSize.
     */
    @FormUrlEncoded
    @POST("api/v1/car/video/getVideoList")
    Observable<HttpResult<java.util.List<VideoListEntity>>> getVideoList(
            @Field("userId") String userId,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * carType, autoId and pageSize are ints and always sent. isBAtchCar and carIsHomePage are
     * boxed Integers and the rest are Strings, so any of those passed as null is left out of the
     * form and only the non-null conditions reach the request. Note the key isBAtchCar with its
     * capital A, which differs from the isBatchCar key of other calls. The price and age bounds
     * are strings, so a minPrice of "5" is sent as 5, with no numeric formatting.
     */
    @FormUrlEncoded
    @POST("api/v1/car/getCarListByCondition")
    Observable<HttpResult<java.util.List<CarListEntity>>> getCarList(
            @Field("carType") int carType,
            @Field("isBAtchCar") Integer isBAtchCar,
            @Field("catTitle") String catTitle,
            @Field("cityName") String cityName,
            @Field("carBrandId") String carBrandId,
            @Field("carModelsId") String carModelsId,
            @Field("minPrice") String minPrice,
            @Field("maxPrice") String maxPrice,
            @Field("minCarAge") String minCarAge,
            @Field("maxCarAge") String maxCarAge,
            @Field("trailerType") String trailerType,
            @Field("carIsHomePage") Integer carIsHomePage,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * This variant takes isBAtchCar as a String and carType as an int.
     * Defaults.getConditionCarList covers pageSize through bit 0x10.
     */
    @FormUrlEncoded
    @POST("api/v1/car/getCarListByCondition2")
    Observable<HttpResult<java.util.List<CarListEntity>>> getConditionCarList(
            @Field("userid") String userid,
            @Field("carType") int carType,
            @Field("isBAtchCar") String isBAtchCar,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * A single car's detail uses the same CarListEntity model as the items in the list calls.
     */
    @FormUrlEncoded
    @POST("api/v1/car/carinformation/getCarInfor")
    Observable<HttpResult<CarListEntity>> getCarInfo(
            @Field("id") String id);

    /**
     * price is a double and becomes text through its toString. So 85000.0 is sent as 85000.0, and
     * 12345678.0 as 1.2345678E7. Defaults.getSamePriceCars can set autoId to 0.
     */
    @GET("api/v1/car/getRecommendSameType")
    Observable<HttpResult<java.util.List<CarListEntity>>> getSamePriceCars(
            @retrofit2.http.Query("carType") String carType,
            @retrofit2.http.Query("price") double price,
            @retrofit2.http.Query("autoId") int autoId);

    /**
     * Both filters are Strings, and a null one is omitted from the query. autoId is always sent.
     */
    @GET("api/v1/car/getRecommendSameBrand")
    Observable<HttpResult<java.util.List<CarListEntity>>> getSameBrandCars(
            @retrofit2.http.Query("carType") String carType,
            @retrofit2.http.Query("brandId") String brandId,
            @retrofit2.http.Query("autoId") int autoId);

    @GET("api/v1/car/addcarInit")
    Observable<HttpResult<CarPublishEntity>> getPublishInit();

    /**
     * This call shares the addBatchcar path with publishBatchCar, but it carries xungtype, cltype,
     * catyouxiang, catheight, drivingForm, catadder and cub instead of the brand, model and engine
     * keys. The two requests differ in which keys they carry and in the isBatchCar value.
     * Defaults.publishTrailerCar puts "6" in isBatchCar when its bit is set.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addBatchcar")
    Observable<HttpResult<Object>> publishTrailerCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("xungtype") String xungtype,
            @Field("cltype") String cltype,
            @Field("speedRatio") String speedRatio,
            @Field("catyouxiang") String catyouxiang,
            @Field("catheight") String catheight,
            @Field("drivingForm") String drivingForm,
            @Field("catadder") String catadder,
            @Field("cub") String cub,
            @Field("carPrice") String carPrice,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("isBatchCar") String isBatchCar);

    /**
     * publishBatchCar has no Defaults helper, so the caller always supplies isBatchCar. carIsNew
     * is an int and always present.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addBatchcar")
    Observable<HttpResult<Object>> publishBatchCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("carActualPrice") String carActualPrice,
            @Field("stockNub") String stockNub,
            @Field("stockTime") String stockTime,
            @Field("iscountry") String iscountry,
            @Field("isBatchCar") String isBatchCar);

    /**
     * This call posts to addcar rather than addBatchcar. ispassed is the one int besides carIsNew,
     * so both are always sent. Defaults.publishCar can put 0 in ispassed.
     */
    @FormUrlEncoded
    @POST("api/v1/car/addcar")
    Observable<HttpResult<Object>> publishCar(
            @Field("userid") String userid,
            @Field("carIsNew") int carIsNew,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("cardTime") String cardTime,
            @Field("carKilometre") String carKilometre,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("isbaoxian") String isbaoxian,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("bargaining") String bargaining,
            @Field("personalCar") String personalCar,
            @Field("carPhoneVip") String carPhoneVip,
            @Field("totckcity") String totckcity,
            @Field("ispassed") int ispassed);

    /**
     * updateTrailerCar, updateBatchCar and updateCar all post to updatecar. Each sends id plus the
     * field set of its publish counterpart, minus carIsNew and isBatchCar.
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateTrailerCar(
            @Field("userid") String userid,
            @Field("id") String id,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("xungtype") String xungtype,
            @Field("cltype") String cltype,
            @Field("speedRatio") String speedRatio,
            @Field("catyouxiang") String catyouxiang,
            @Field("catheight") String catheight,
            @Field("drivingForm") String drivingForm,
            @Field("catadder") String catadder,
            @Field("cub") String cub,
            @Field("carPrice") String carPrice,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent);

    /**
     * The keys match publishBatchCar, including carBrand.id and carModels.id, minus carIsNew and
     * isBatchCar.
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateBatchCar(
            @Field("userid") String userid,
            @Field("id") String id,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("carActualPrice") String carActualPrice,
            @Field("stockNub") String stockNub,
            @Field("stockTime") String stockTime,
            @Field("iscountry") String iscountry);

    /**
     * Unlike publishCar, there is no ispassed and no carIsNew. Every field is a String, so any
     * null one is omitted from the form.
     */
    @FormUrlEncoded
    @POST("api/v1/car/updatecar")
    Observable<HttpResult<Object>> updateCar(
            @Field("userid") String userid,
            @Field("id") String id,
            @Field("carImage") String carImage,
            @Field("remarks") String remarks,
            @Field("city") String city,
            @Field("cityName") String cityName,
            @Field("citywr") String citywr,
            @Field("citywrName") String citywrName,
            @Field("carBrand.id") String carBrandId,
            @Field("carModels.id") String carModelsId,
            @Field("carGearbox") String carGearbox,
            @Field("carEngine") String carEngine,
            @Field("carDischarge") String carDischarge,
            @Field("cardTime") String cardTime,
            @Field("carKilometre") String carKilometre,
            @Field("carHorsepower") String carHorsepower,
            @Field("speedRatio") String speedRatio,
            @Field("carPrice") String carPrice,
            @Field("isbaoxian") String isbaoxian,
            @Field("catTitle") String catTitle,
            @Field("carPhone") String carPhone,
            @Field("carContent") String carContent,
            @Field("bargaining") String bargaining,
            @Field("personalCar") String personalCar,
            @Field("carPhoneVip") String carPhoneVip,
            @Field("totckcity") String totckcity);

    /**
     * Sends the same userid, id and int type shape as pushVideo, on a car path.
     */
    @FormUrlEncoded
    @POST("api/v1/car/carUp")
    Observable<HttpResult<Object>> listCar(
            @Field("userid") String userid,
            @Field("id") String id,
            @Field("type") int type);

    /**
     * The boolean is sent as the text true or false. The keys here are userId and carId in camel
     * case, whereas getCollectList uses userid.
     */
    @FormUrlEncoded
    @POST("api/v1/ca/collection/collectOrCancel")
    Observable<HttpResult<Object>> toggleCollect(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("collectOrCancel") boolean collectOrCancel);

    /**
     * Defaults.getCollectList puts 10 in pageSize at mask bit 4.
     */
    @FormUrlEncoded
    @POST("api/v1/ca/collection/myfindCollectionList")
    Observable<HttpResult<java.util.List<CollectListEntity>>> getCollectList(
            @Field("userid") String userid,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * type is an int and always sent. A null phone or message is dropped from the form.
     */
    @FormUrlEncoded
    @POST("api/v1/car/message/saveMessage")
    Observable<HttpResult<Object>> saveMessage(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("type") int type,
            @Field("phone") String phone,
            @Field("message") String message);

    /**
     * Defaults.getMessageList puts 10 in pageSize at mask bit 4.
     */
    @FormUrlEncoded
    @POST("api/v1/car/message/myMessage")
    Observable<HttpResult<java.util.List<MessageListEntity>>> getMessageList(
            @Field("userid") String userid,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * ipAddress is whatever string the caller passes. Nothing in this call fills it in.
     */
    @FormUrlEncoded
    @POST("api/v1/cat/tel/add/record")
    Observable<HttpResult<Object>> addCallRecord(
            @Field("userId") String userId,
            @Field("carId") String carId,
            @Field("type") int type,
            @Field("ipAddress") String ipAddress,
            @Field("callPhoneNumber") String callPhoneNumber);

    /**
     * type comes before the paging pair, so pageSize sits at index 3. That gives mask bit 8 in
     * Defaults.getRecordList.
     */
    @FormUrlEncoded
    @POST("api/v1/cat/tel/get/record/list")
    Observable<HttpResult<java.util.List<RecordListEntity>>> getRecordList(
            @Field("userId") String userId,
            @Field("type") int type,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * Only URL strings travel in this form, with no file content. The key carModleId is spelled
     * the same way in searchVideos.
     */
    @FormUrlEncoded
    @POST("api/v1/car/video/saveVideo")
    Observable<HttpResult<Object>> saveVideo(
            @Field("userId") String userId,
            @Field("remarks") String remarks,
            @Field("imageUrl") String imageUrl,
            @Field("videoUrl") String videoUrl,
            @Field("carBrandId") String carBrandId,
            @Field("carModleId") String carModleId);

    /**
     * A null brand or model id is omitted from the form. Defaults.searchVideos defaults pageSize
     * at mask bit 8.
     */
    @FormUrlEncoded
    @POST("api/v1/car/video/getVideoByCondition")
    Observable<HttpResult<java.util.List<VideoListEntity>>> searchVideos(
            @Field("carBrandId") String carBrandId,
            @Field("carModleId") String carModleId,
            @Field("autoId") int autoId,
            @Field("pageSize") int pageSize);

    /**
     * Same userid, id and type shape as listCar, on the video path.
     */
    @FormUrlEncoded
    @POST("api/v1/car/video/videoUp")
    Observable<HttpResult<Object>> pushVideo(
            @Field("userid") String userid,
            @Field("id") String id,
            @Field("type") int type);

    /**
     * The single form field uses the key toei as written.
     */
    @FormUrlEncoded
    @POST("api/v1/cartype/getAdminItemList")
    Observable<HttpResult<java.util.List<MenuListEntity>>> getAdminMenuList(
            @Field("toei") String toei);

    @GET("api/v1/cartype/getCarType")
    Observable<HttpResult<java.util.List<CarTypeEntity>>> getCarTypes();

    @POST("api/v1/cartype/indexItem")
    Observable<HttpResult<java.util.List<MenuListEntity>>> getIndexMenus();

    /**
     * The key tUser.id keeps its dot. Every field is a String, so null ones are left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("api/v1/cartype/adduserpost")
    Observable<HttpResult<Object>> addUserPost(
            @Field("tUser.id") String tUserId,
            @Field("wantCattype") String wantCattype,
            @Field("effeccolor") String effeccolor,
            @Field("effectDate") String effectDate,
            @Field("effeccx") String effeccx,
            @Field("postsize") String postsize,
            @Field("effecttel") String effecttel,
            @Field("remarks") String remarks,
            @Field("effectname") String effectname);

    @GET("api/v1/banner/setuplist")
    Observable<HttpResult<java.util.List<AppConfigEntity>>> getAppConfigs();

    // Default-argument helpers: a set bit in mask means the matching parameter takes its default value.
    final class Defaults {
        /**
         * Bit n of mask stands for the parameter at index n after $this: autoId is bit 1 and
         * pageSize is bit 2, and only pageSize can be defaulted. The annotations on this static
         * method do not build the request. It is built from those on the interface method reached
         * through $this. The raw Observable return drops the payload type, so typed use of the
         * result needs an unchecked cast.
         */
        @FormUrlEncoded
        @POST("api/v1/cartype/getuserpostList")
        public static Observable getPostList(
                ApiService $this,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            // A non-null handler throws UnsupportedOperationException before any request is made,
            // so callers must pass null. Every helper below applies the same check.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPostList");
            }
            // For example, getPostList(api, 0, 0, 2, null) sends pageSize 10, while a mask of 0
            // sends the given 0.
            return $this.getPostList(autoId, (mask & 2) != 0 ? 10 : pageSize);
        }

        /**
         * pageSize is at index 13, so its bit is 0x2000, which is 1 << 13 = 8192. Every other
         * argument, nulls included, is passed through unchanged.
         */
        @FormUrlEncoded
        @POST("api/v1/car/getCarListByCondition")
        public static Observable getCarList(
                ApiService $this,
                int carType,
                Integer isBAtchCar,
                String catTitle,
                String cityName,
                String carBrandId,
                String carModelsId,
                String minPrice,
                String maxPrice,
                String minCarAge,
                String maxCarAge,
                String trailerType,
                Integer carIsHomePage,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCarList");
            }
            // A mask of 0x2000 or 0x2001 both send pageSize 10, since only bit 13 is tested here.
            return $this.getCarList(carType, isBAtchCar, catTitle, cityName, carBrandId, carModelsId, minPrice, maxPrice, minCarAge, maxCarAge, trailerType, carIsHomePage, autoId, (mask & 0x2000) != 0 ? 10 : pageSize);
        }

        @GET("api/v1/car/getRecommendSameType")
        public static Observable getSamePriceCars(
                ApiService $this,
                String carType,
                double price,
                int autoId,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSamePriceCars");
            }
            // autoId is at index 2, so bit 4. Its default is 0, not the 10 used for pageSize
            // elsewhere. carType and price are never defaulted.
            return $this.getSamePriceCars(carType, price, (mask & 4) != 0 ? 0 : autoId);
        }

        @GET("api/v1/car/getRecommendSameBrand")
        public static Observable getSameBrandCars(
                ApiService $this,
                String carType,
                String brandId,
                int autoId,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSameBrandCars");
            }
            // Same rule as getSamePriceCars: mask 4 sends autoId 0, while brandId and carType
            // always pass through.
            return $this.getSameBrandCars(carType, brandId, (mask & 4) != 0 ? 0 : autoId);
        }

        @FormUrlEncoded
        @POST("api/v1/ca/collection/myfindCollectionList")
        public static Observable getCollectList(
                ApiService $this,
                String userid,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCollectList");
            }
            // pageSize is at index 2 after userid and autoId, so bit 4. With mask 4 the list
            // request asks for 10 items.
            return $this.getCollectList(userid, autoId, (mask & 4) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/car/message/myMessage")
        public static Observable getMessageList(
                ApiService $this,
                String userid,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessageList");
            }
            // Same layout as getCollectList: bit 4 selects pageSize 10.
            return $this.getMessageList(userid, autoId, (mask & 4) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/cat/tel/get/record/list")
        public static Observable getRecordList(
                ApiService $this,
                String userId,
                int type,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRecordList");
            }
            // The extra type argument shifts pageSize to index 3. So bit 8 selects 10, and bit 4
            // would refer to autoId, which this helper never defaults.
            return $this.getRecordList(userId, type, autoId, (mask & 8) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/car/video/getVideoList")
        public static Observable getVideoList(
                ApiService $this,
                String userId,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVideoList");
            }
            // pageSize is at index 2, so bit 4 gives 10, as in getCollectList.
            return $this.getVideoList(userId, autoId, (mask & 4) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/car/video/getVideoByCondition")
        public static Observable searchVideos(
                ApiService $this,
                String carBrandId,
                String carModleId,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVideoList");
            }
            // Two id Strings come first, so pageSize is at index 3 and bit 8.
            return $this.searchVideos(carBrandId, carModleId, autoId, (mask & 8) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/car/getCarListByCondition2")
        public static Observable getConditionCarList(
                ApiService $this,
                String userid,
                int carType,
                String isBAtchCar,
                int autoId,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCarList");
            }
            // pageSize is the fifth parameter, index 4, so bit 0x10 = 16 gives 10. isBAtchCar is
            // passed through as a String.
            return $this.getConditionCarList(userid, carType, isBAtchCar, autoId, (mask & 0x10) != 0 ? 10 : pageSize);
        }

        @FormUrlEncoded
        @POST("api/v1/car/addBatchcar")
        public static Observable publishTrailerCar(
                ApiService $this,
                String userid,
                int carIsNew,
                String carImage,
                String remarks,
                String xungtype,
                String cltype,
                String speedRatio,
                String catyouxiang,
                String catheight,
                String drivingForm,
                String catadder,
                String cub,
                String carPrice,
                String catTitle,
                String carPhone,
                String carContent,
                String isBatchCar,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: publishTrailerCar");
            }
            // isBatchCar is at index 16, so bit 0x10000 = 65536 puts in the string "6". Otherwise
            // the caller's value, which may be null, is sent.
            return $this.publishTrailerCar(userid, carIsNew, carImage, remarks, xungtype, cltype, speedRatio, catyouxiang, catheight, drivingForm, catadder, cub, carPrice, catTitle, carPhone, carContent, (0x10000 & mask) != 0 ? "6" : isBatchCar);
        }

        @FormUrlEncoded
        @POST("api/v1/car/addcar")
        public static Observable publishCar(
                ApiService $this,
                String userid,
                int carIsNew,
                String carImage,
                String remarks,
                String city,
                String cityName,
                String citywr,
                String citywrName,
                String carBrandId,
                String carModelsId,
                String carGearbox,
                String carEngine,
                String carDischarge,
                String cardTime,
                String carKilometre,
                String carHorsepower,
                String speedRatio,
                String carPrice,
                String isbaoxian,
                String catTitle,
                String carPhone,
                String carContent,
                String bargaining,
                String personalCar,
                String carPhoneVip,
                String totckcity,
                int ispassed,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: publishCar");
            }
            // ispassed is at index 26, so bit 0x4000000 = 67108864 sends 0. Any other mask bits
            // leave all arguments as given.
            return $this.publishCar(userid, carIsNew, carImage, remarks, city, cityName, citywr, citywrName, carBrandId, carModelsId, carGearbox, carEngine, carDischarge, cardTime, carKilometre, carHorsepower, speedRatio, carPrice, isbaoxian, catTitle, carPhone, carContent, bargaining, personalCar, carPhoneVip, totckcity, (0x4000000 & mask) != 0 ? 0 : ispassed);
        }
    }
}
