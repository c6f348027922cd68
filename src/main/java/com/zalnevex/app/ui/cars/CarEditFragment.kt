/*
 * Drives a form that creates or changes a car listing. The arguments choose publish or update mode
 * and one of three listing kinds, and that choice sets the title, the visible rows, the required
 * fields and which CarViewModel call the submit button makes. Data reaches the form through the
 * view model's observable fields, which onPresenterReady subscribes to: picker options, the
 * located city, an existing car's details, uploaded photo URLs, and the final success or error.
 * The photos list is shared by the grid adapter, the upload observer, the attach-event counter and
 * submit. A placeholder add item is appended to it whenever it is missing and fewer than nine
 * entries are present.
 */
package com.zalnevex.app.ui.cars

import com.renvafen.images.selector.bean.Image
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewChildAttachStateChangeEvent
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.renvafen.pickerview.TimePickerView
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.SourceUpAdapter
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.widget.PubParamDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_car_edit.*
import java.util.Calendar
import java.util.Date

class CarEditFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {
    /**
     * A value of 1 takes the publish branches. Any other value takes the update branches, but the
     * existing car's details are fetched only when it is exactly 2.
     */
    private var businessType = 0
    /**
     * A value of 1 or 2 routes submit to the batch calls. Every other value, including the default
     * 0 when the argument is absent, routes it to the used-car calls and shows the city,
     * licence-date, kilometre, insure, bargain and person rows.
     */
    private var carType = 0
    /**
     * Used only to fetch the existing car and as the last identifier passed to the update calls.
     */
    private var carId: String? = null
    private var photoAdapter: SourceUpAdapter? = null
    /**
     * Like insure, bargain and person, it holds the code sent to the server as id and the label
     * shown in the row as name. It stays null until a picker or the car detail sets it.
     */
    private var allCity: PubParamEntity? = null
    private var country: PubParamEntity? = null
    private var datePicker: TimePickerView? = null
    /**
     * The photo whose source_url is sent as the main image. While it is set, onSelectPhoto keeps
     * it the one entry whose isSelected is true.
     */
    private var mainImage: SourceUpEntity? = null
    /**
     * Set from the view model's located city, from the car detail, or from the city-selection
     * result, whichever is applied last.
     */
    private var city: SelectCityEntity? = null
    private var brand: PubParamEntity? = null
    private var model: PubParamEntity? = null
    private var insure: PubParamEntity? = null
    private var bargain: PubParamEntity? = null
    private var person: PubParamEntity? = null

    /**
     * A placeholder entry that the grid shows as the add button. It is removed and re-appended by
     * reference, so only this instance counts as the add item.
     */
    private val addItem = SourceUpEntity(-1)
    /**
     * Holds the uploaded or loaded photos plus, at most once, addItem. The submit check and the
     * counter treat the placeholder as not being a photo.
     */
    private val photos = arrayListOf<SourceUpEntity>()

    override fun getLayoutId() = R.layout.fragment_car_edit

    /**
     * Every later use of presenter casts it to CarViewModel?, so createPresenter must keep
     * returning this type for the fetches and observers to run.
     */
    protected fun newCarEditPresenter(): CarViewModel {
        return CarViewModel(mContext)
    }

    override fun createPresenter(): BasePresenter {
        return newCarEditPresenter()
    }

    /**
     * Registers one observer per view-model stream. Each fetch started in onEnterAnimationEnd and
     * each upload or submit reports back through one of them.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        // The located city fills the row only while no city is set (in edit mode, the car's own);
        // with none located the row stays empty.
        observeData((presenter as CarViewModel?)?.cityList, object : ValueListener<CityListEntity> {
            override fun onChanged(value: CityListEntity?) {
                if (city != null) return
                // The emitted list itself is ignored. The city comes from the view model's
                // selectedCity, and a null there leaves the row blank.
                city = (presenter as CarViewModel?)?.selectedCity
                tv_select_city.text = if (city == null) "" else String.format(String.format("%1\$s%2\$s", city?.provinceName, city?.cityName))
            }
        })
        observeData((presenter as CarViewModel?)?.uploadedSources, object : ValueListener<List<SourceUpEntity>> {
            override fun onChanged(value: List<SourceUpEntity>?) {
                // Ends the loading shown in onActivityResult before uploadImages was called.
                mActivity.dismissLoading()
                // The placeholder is taken out first so that new photos follow the existing ones,
                // instead of landing after the add button. The attach listener re-appends it if
                // room remains.
                photos.remove(addItem)
                ViewUtils.addAll(photos, value)
                // When no main image exists, the first entry becomes main. For example, after the
                // main photo is deleted and two more are uploaded, photos[0], the oldest remaining
                // photo, is selected.
                if (mainImage == null && !photos.isEmpty()) {
                    mainImage = photos[0]
                    mainImage?.isSelected = true
                }
                setupPhotoAdapter()
            }
        })
        observeData((presenter as CarViewModel?)?.carDetail, object : ValueListener<CarListEntity> {
            override fun onChanged(value: CarListEntity) {
                // remarks is split on commas into photo URLs. For remarks "a.jpg,b.jpg" and
                // carImage "b.jpg", two entries are built and the second becomes mainImage.
                val photoArray = value.remarks?.split(",")
                val mainPhoto = value.carImage
                // Clearing also drops the placeholder. The attach listener adds it back once the
                // grid lays out the rebuilt list.
                photos.clear()
                if (photoArray != null && photoArray.isNotEmpty()) {
                    for (photo in photoArray) {
                        val image = SourceUpEntity(1, photo)
                        if (mainPhoto == photo) {
                            image.isSelected = true
                            mainImage = image
                        }
                        photos.add(image)
                    }
                }
                setupPhotoAdapter()

                // Setting city here makes the cityList observer leave it alone, whether the
                // located city arrives before or after the detail.
                city = SelectCityEntity(value.city, value.cityName, value.citywr, value.citywrName)
                tv_select_city.text = String.format(String.format("%1\$s%2\$s", city?.provinceName, city?.cityName))
                brand = PubParamEntity(value.carBrand?.id, value.carBrand?.name)
                tv_select_brand.text = brand?.name
                model = PubParamEntity(value.carModels?.id, value.carModels?.name)
                tv_select_model.text = model?.name
                tv_select_gearbox.text = value.carGearbox
                tv_select_engine.text = value.carEngine
                tv_select_emission.text = value.carDischarge
                tv_license_date.text = value.cardTime
                et_car_kilometre.setText(value.carKilometre)
                // Each setSelection call moves the cursor to the end of the text that was just
                // loaded.
                et_car_kilometre.setSelection(et_car_kilometre.length())
                et_car_power.setText(value.carHorsepower)
                et_car_power.setSelection(et_car_power.length())
                et_car_length.setText(value.speedRatio)
                et_car_length.setSelection(et_car_length.length())
                et_car_price.setText(ViewUtils.formatPrice(value.carPrice))
                et_car_price.setSelection(et_car_price.length())
                et_bargain_price.setText(ViewUtils.formatPrice(value.carActualPrice))
                et_bargain_price.setSelection(et_bargain_price.length())
                et_car_amount.setText(value.stockNub)
                et_car_amount.setSelection(et_car_amount.length())
                et_stock_time.setText(value.stockTime)
                et_stock_time.setSelection(et_stock_time.length())
                // id and name are both the raw value, like the fl_select_country picker entries,
                // whose id equals their label.
                country = PubParamEntity(value.iscountry, value.iscountry)
                tv_select_country.text = country?.name
                // A code of "0" gets the first label of the fl_select_insure picker and any other
                // code gets the second, matching the ids that picker assigns. bargain and person
                // below follow the same rule.
                insure = PubParamEntity(value.isbaoxian, if (value.isbaoxian == "0") "\u662f" else "\u5426")
                tv_select_insure.text = insure?.name
                et_car_title.setText(value.catTitle)
                et_car_title.setSelection(et_car_title.length())
                et_car_phone.setText(value.carPhone)
                et_car_phone.setSelection(et_car_phone.length())
                et_car_desc.setText(value.carContent)
                et_car_desc.setSelection(et_car_desc.length())
                bargain = PubParamEntity(value.bargaining, if (value.bargaining == "0") "\u662f" else "\u5426")
                tv_select_bargain.text = bargain?.name
                person = PubParamEntity(value.personalCar, if (value.personalCar == "0") "\u662f" else "\u5426")
                tv_select_person.text = person?.name
                et_user_phone.setText(value.carPhoneVip)
                et_user_phone.setSelection(et_user_phone.length())
                // The mapping is reversed here: "1" gets the first label, matching the fl_all_city
                // picker, which lists "1" first.
                allCity = PubParamEntity(value.totckcity, if (value.totckcity == "1") "\u662f" else "\u5426")
                tv_all_city.text = allCity?.name
            }
        })
        // Reached only after a submit. The toast text depends on the mode, and pop closes the
        // form.
        observeData((presenter as CarViewModel?)?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any) {
                mActivity.dismissLoading()
                CommonUtils.showToast(mContext, if (businessType == 1) "\u8f66\u8f86\u53d1\u5e03\u6210\u529f" else "\u8f66\u8f86\u4fee\u6539\u6210\u529f")
                pop()
            }
        })
        // Both failed uploads and failed submits end here. Dismissing the loading lets the user
        // retry.
        observeData((presenter as CarViewModel?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                mActivity.dismissLoading()
                CommonUtils.showToast(mContext, value)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }

        // getInt returns 0 when a key is missing, so a bundle without car_type behaves like
        // carType 0.
        businessType = arguments.getInt(ARGS_BUSINESS_TYPE)
        carType = arguments.getInt(ARGS_CAR_TYPE)
        carId = arguments.getString(ARGS_CAR_ID)

        // Six titles are picked by the mode and the kind. For example, businessType 1 with carType
        // 2 takes the second publish title, and businessType 2 with carType 0 takes the third
        // update title.
        title_bar.setTitle(if (businessType == 1) when (carType) {
            1 -> "\u53d1\u5e03\u6210\u54c1\u8f66"
            2 -> "\u53d1\u5e03\u7279\u4ef7\u8f66"
            else -> "\u53d1\u5e03\u4e8c\u624b\u8f66"
        } else when (carType) {
            1 -> "\u4fee\u6539\u6210\u54c1\u8f66"
            2 -> "\u4fee\u6539\u7279\u4ef7\u8f66"
            else -> "\u4fee\u6539\u4e8c\u624b\u8f66"
        })

        // The tip is visible only when publishing kind 1 or 2. Its text is set in every case,
        // choosing the product tip for kind 1 and the bargain tip otherwise.
        ViewUtils.setVisible(tv_publish_tips, businessType == 1 && carType in 1..2)
        tv_publish_tips.text = if (carType == 1) getString(R.string.car_product_pub_tips)
        else getString(R.string.car_bargain_pub_tips)
        btn_submit.text = if (businessType == 1) getString(R.string.btn_issued) else getString(R.string.btn_submit)

        // Every tappable row and the submit button go through onClick. The phone fields are plain
        // edit texts and are not registered.
        fl_select_city.setOnClickListener(this)
        fl_select_brand.setOnClickListener(this)
        fl_select_model.setOnClickListener(this)
        fl_select_gearbox.setOnClickListener(this)
        fl_select_engine.setOnClickListener(this)
        fl_select_emission.setOnClickListener(this)
        fl_license_date.setOnClickListener(this)
        fl_select_insure.setOnClickListener(this)
        fl_select_bargain.setOnClickListener(this)
        fl_select_person.setOnClickListener(this)
        fl_all_city.setOnClickListener(this)
        fl_select_country.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    /**
     * The first call builds the adapter, grid and listeners. Later calls only refresh, so photos
     * must be updated before this runs.
     */
    private fun setupPhotoAdapter() {
        if (photoAdapter == null) {
            photoAdapter = SourceUpAdapter(mContext, photos, R.layout.recycler_item_upload_photo)
            // A three-column grid. CarEditGridDecoration receives the screen width to lay out the
            // cells.
            val layout = GridLayoutManager(mContext, 3)
            rv_select_photo.setLayoutManager(layout)
            val screenWidth = ScreenUtils.getScreenWidth(mContext)
            rv_select_photo.addItemDecoration(CarEditGridDecoration(screenWidth))
            rv_select_photo.setAdapter(photoAdapter)

            photoAdapter?.setListener(object : SourceUpAdapter.PhotoActionListener {
                override fun onAddPhoto() {
                    // Camera and storage permission must be granted before the album opens. The
                    // picked images come back through onActivityResult.
                    XXPermissions.with(mActivity)
                        .permission(Permission.CAMERA)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                // The count passed is 10 minus the list size, which includes the
                                // add item. With three photos plus the add item it is 6, exactly
                                // enough to reach the nine shown in the counter.
                                startAlbum(0, 10 - photos.size, false, true)
                            }

                            // On denial, a dialog offers to open the permission settings. Cancel
                            // only closes it, and the album is not opened.
                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                val dialog = MessageDialog(mContext)
                                dialog.builder().title("\u6e29\u99a8\u63d0\u793a").content(getString(R.string.apply_permission_storage_hint))
                                    .cancel(getString(R.string.cancel), null)
                                    .confirm("\u5e26\u6211\u53bb\u8bbe\u7f6e") {
                                        XXPermissions.gotoPermissionSettings(mContext)
                                    }
                                    .show()
                            }
                        })
                }

                override fun onSelectPhoto(item: SourceUpEntity) {
                    // Tapping the current main photo does nothing. Otherwise the selection flag
                    // moves, so at most one entry is marked.
                    if (item != mainImage) {
                        mainImage?.isSelected = false
                        item.isSelected = true
                        photoAdapter?.notifyDataSetChanged()
                        mainImage = item
                    }
                }

                override fun onDeletePhoto(item: SourceUpEntity) {
                    // Deleting the main photo leaves none selected. Submit rejects the form until
                    // another photo is tapped or the next upload's observer picks photos[0].
                    if (item.isSelected) mainImage = null
                    photoAdapter?.removeItem(item)
                }
            })
        } else {
            photoAdapter?.notifyDataSetChanged()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The subscription runs on every child attach or detach in the grid. That keeps the
        // placeholder and counter in step after uploads, deletions and detail loads.
        RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
            .subscribe(object : Consumer<RecyclerViewChildAttachStateChangeEvent> {
                override fun accept(event: RecyclerViewChildAttachStateChangeEvent) {
                    // With 8 photos, the add item is appended and the counter reads (8/9). With 9
                    // photos, nothing is appended and it reads (9/9).
                    if (!photos.contains(addItem) && photos.size < 9) photos.add(addItem)
                    val size = photos.size
                    // the add button is never counted
                    tv_image_count.text = String.format(String.format("(%1\$s/9)", if (photos.contains(addItem)) size - 1 else size))
                }
            })

        val user = UserManager.getUser()
        // The user phone and nationwide rows appear only for kind 0 and isvip "2", the same
        // condition under which submit requires them.
        if (carType == 0 && user.isvip == "2") {
            ViewUtils.setVisible(fl_user_phone, true)
            ViewUtils.setVisible(fl_all_city, true)
        }

        // Rows that belong to one kind are hidden for the others. Submit skips their checks under
        // the same carType conditions.
        ViewUtils.setVisible(fl_select_city, carType == 0)
        ViewUtils.setVisible(fl_license_date, carType == 0)
        ViewUtils.setVisible(fl_car_kilometre, carType == 0)
        ViewUtils.setVisible(fl_bargain_price, carType == 2)
        ViewUtils.setVisible(fl_car_amount, carType == 2)
        ViewUtils.setVisible(fl_stock_time, carType == 2)
        ViewUtils.setVisible(fl_select_country, carType == 2)
        ViewUtils.setVisible(fl_select_insure, carType == 0)
        ViewUtils.setVisible(fl_select_bargain, carType == 0)
        ViewUtils.setVisible(fl_select_person, carType == 0)

        // In update mode the photos come from the carDetail observer. In publish mode the grid
        // starts with only the add button and the phone defaults to the user's own.
        if (businessType == 2) {
            (presenter as CarViewModel?)?.fetchCarDetail(carId)
        } else {
            et_car_phone.setText(user.phone)
            et_car_phone.setSelection(et_car_phone.length())
            photos.add(addItem)
            setupPhotoAdapter()
        }

        (presenter as CarViewModel?)?.fetchCarTypes()
        (presenter as CarViewModel?)?.fetchCarPublish()
        // The city list is needed only by kind 0, the only kind that shows the city row.
        if (carType == 0) {
            (presenter as CarViewModel?)?.fetchCityList()
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Request code 1 matches the startForResult for SelectCityFragment. A null bundle keeps
        // the previous city.
        if (requestCode == 1) {
            if (data != null) {
                city = data.getParcelable("select_city")
                tv_select_city.text = String.format(String.format("%1\$s%2\$s", city?.provinceName, city?.cityName))
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fl_select_brand -> {
                // Brands come from v2 and models from v1 of the loaded car types. Each is copied
                // into a PubParamEntity so the dialog can list it.
                val carTypes = (presenter as CarViewModel?)?.carType?.value
                if (carTypes != null) {
                    val brands = carTypes.v2
                    val pickerData = arrayListOf<PubParamEntity>()
                    brands?.forEach {
                        pickerData.add(PubParamEntity(it.id, it.name))
                    }
                    PubParamDialog(mContext).show()
                        .setTitle("\u8bf7\u9009\u62e9")
                        .setItems(pickerData)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(value: PubParamEntity) {
                                tv_select_brand.text = value.name
                                brand = value
                                // Picking either a brand or a model rewrites the title as brand
                                // name followed by model name, replacing any title the user typed.
                                // If only a brand is set, the title is just the brand name.
                                et_car_title.setText(String.format("%1\$s%2\$s", if (brand == null) "" else brand?.name,
                                    if (model == null) "" else model?.name))
                                et_car_title.setSelection(et_car_title.length())
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_select_model -> {
                val carTypes = (presenter as CarViewModel?)?.carType?.value
                if (carTypes != null) {
                    val models = carTypes.v1
                    val pickerData = arrayListOf<PubParamEntity>()
                    models?.forEach {
                        pickerData.add(PubParamEntity(it.id, it.name))
                    }
                    PubParamDialog(mContext).show()
                        .setTitle("\u8bf7\u9009\u62e9")
                        .setItems(pickerData)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(value: PubParamEntity) {
                                tv_select_model.text = value.name
                                model = value
                                et_car_title.setText(String.format("%1\$s%2\$s", if (brand == null) "" else brand?.name,
                                    if (model == null) "" else model?.name))
                                et_car_title.setSelection(et_car_title.length())
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_select_emission -> {
                // Emission, engine and gearbox options are plain strings with a null id. Only the
                // row's text is kept, and submit reads the value back from that text.
                val publishOptions = (presenter as CarViewModel?)?.carPublish?.value
                if (publishOptions != null) {
                    val emissions = publishOptions.v1
                    val pickerData = arrayListOf<PubParamEntity>()
                    emissions?.forEach {
                        pickerData.add(PubParamEntity(null, it))
                    }
                    PubParamDialog(mContext).show()
                        .setTitle("\u8bf7\u9009\u62e9")
                        .setItems(pickerData)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(value: PubParamEntity) {
                                tv_select_emission.text = value.name
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_select_engine -> {
                val publishOptions = (presenter as CarViewModel?)?.carPublish?.value
                if (publishOptions != null) {
                    val engines = publishOptions.v3
                    val pickerData = arrayListOf<PubParamEntity>()
                    engines?.forEach {
                        pickerData.add(PubParamEntity(null, it))
                    }
                    PubParamDialog(mContext).show()
                        .setTitle("\u8bf7\u9009\u62e9")
                        .setItems(pickerData)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(value: PubParamEntity) {
                                tv_select_engine.text = value.name
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_select_gearbox -> {
                val publishOptions = (presenter as CarViewModel?)?.carPublish?.value
                if (publishOptions != null) {
                    val gearboxes = publishOptions.v2
                    val pickerData = arrayListOf<PubParamEntity>()
                    gearboxes?.forEach {
                        pickerData.add(PubParamEntity(null, it))
                    }
                    PubParamDialog(mContext).show()
                        .setTitle("\u8bf7\u9009\u62e9")
                        .setItems(pickerData)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(value: PubParamEntity) {
                                tv_select_gearbox.text = value.name
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_license_date -> {
                // The date picker is built on the first tap and reused afterwards, so it keeps its
                // last position.
                if (datePicker == null) {
                    datePicker = TimePickerView(mContext, TimePickerView.Type.YEAR_MONTH_DAY)
                    datePicker?.setCancelable(false)
                    datePicker?.setTitle("\u8bf7\u9009\u62e9")
                    // Years are limited to 1980 through the current year.
                    datePicker?.setRange(1980, Calendar.getInstance().get(Calendar.YEAR))
                    datePicker?.setDate(null)
                    datePicker?.setCyclic(true)
                    datePicker?.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date) {
                            // The year range still allows later days of the current year, so a
                            // future date is rejected here with a toast and the row keeps its old
                            // text.
                            if (date.time > System.currentTimeMillis()) {
                                CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u5c0f\u4e8e\u5f53\u524d\u65f6\u95f4")
                                return
                            }
                            tv_license_date.text = ViewUtils.formatDate(date)
                        }
                    })
                }
                datePicker?.show()
            }
            R.id.fl_select_insure -> {
                val pickerData = arrayListOf<PubParamEntity>()
                // The ids "0" and "1" are the codes the car detail maps back at the insure,
                // bargain and person rows.
                pickerData.add(PubParamEntity("0", "\u662f"))
                pickerData.add(PubParamEntity("1", "\u5426"))
                PubParamDialog(mContext).show()
                    .setTitle("\u8bf7\u9009\u62e9")
                    .setItems(pickerData)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(value: PubParamEntity) {
                            tv_select_insure.text = value.name
                            insure = value
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_select_bargain -> {
                val pickerData = arrayListOf<PubParamEntity>()
                pickerData.add(PubParamEntity("0", "\u662f"))
                pickerData.add(PubParamEntity("1", "\u5426"))
                PubParamDialog(mContext).show()
                    .setTitle("\u8bf7\u9009\u62e9")
                    .setItems(pickerData)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(value: PubParamEntity) {
                            tv_select_bargain.text = value.name
                            bargain = value
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_select_person -> {
                val pickerData = arrayListOf<PubParamEntity>()
                pickerData.add(PubParamEntity("0", "\u662f"))
                pickerData.add(PubParamEntity("1", "\u5426"))
                PubParamDialog(mContext).show()
                    .setTitle("\u8bf7\u9009\u62e9")
                    .setItems(pickerData)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(value: PubParamEntity) {
                            tv_select_person.text = value.name
                            person = value
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_all_city -> {
                val pickerData = arrayListOf<PubParamEntity>()
                // This picker lists id "1" first, the reverse of the three pickers above.
                pickerData.add(PubParamEntity("1", "\u662f"))
                pickerData.add(PubParamEntity("0", "\u5426"))
                PubParamDialog(mContext).show()
                    .setTitle("\u8bf7\u9009\u62e9")
                    .setItems(pickerData)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(value: PubParamEntity) {
                            tv_all_city.text = value.name
                            allCity = value
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_select_country -> {
                val pickerData = arrayListOf<PubParamEntity>()
                // The id is the label itself, which is what the submit calls receive as
                // country?.id.
                pickerData.add(PubParamEntity("\u662f", "\u662f"))
                pickerData.add(PubParamEntity("\u5426", "\u5426"))
                PubParamDialog(mContext).show()
                    .setTitle("\u8bf7\u9009\u62e9")
                    .setItems(pickerData)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(value: PubParamEntity) {
                            tv_select_country.text = value.name
                            country = value
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_select_city ->
                startForResult(SelectCityFragment(), 1)
            R.id.btn_submit -> {
                // Every value is trimmed, so a field holding only spaces counts as empty.
                val gearBox = tv_select_gearbox.text.toString().trim()
                val engine = tv_select_engine.text.toString().trim()
                val emission = tv_select_emission.text.toString().trim()
                val licenseDate = tv_license_date.text.toString().trim()
                val kilometer = et_car_kilometre.text.toString().trim()
                val power = et_car_power.text.toString().trim()
                val carLength = et_car_length.text.toString().trim()
                val price = et_car_price.text.toString().trim()
                val bargainPrice = et_bargain_price.text.toString().trim()
                val allCount = et_car_amount.text.toString().trim()
                val inventory = et_stock_time.text.toString().trim()
                val title = et_car_title.text.toString().trim()
                val phone = et_car_phone.text.toString().trim()
                val desc = et_car_desc.text.toString().trim()
                val userPhone = et_user_phone.text.toString().trim()

                val user = UserManager.getUser()
                val isVip = user.isvip

                // only the add button is in the list
                if (photos.size == 1) {
                    CommonUtils.showToast(mContext, "\u8bf7\u4e0a\u4f20\u8f66\u8f86\u7167\u7247")
                    return
                }
                // The checks run in order, and the first failing one shows its toast and stops
                // submit. A photo must be uploaded and one of them marked as the main image.
                if (mainImage == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u5c06\u4e00\u5f20\u7167\u7247\u8bbe\u4e3a\u4e3b\u56fe")
                    return
                }
                // Kind-specific checks mirror row visibility. For example, kind 2 skips city,
                // licence date, insure, bargain and person, but requires the bargain price, amount
                // and country.
                if (carType == 0 && city == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u53d1\u5e03\u57ce\u5e02")
                    return
                }
                if (brand == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u54c1\u724c")
                    return
                }
                if (model == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u8f66\u578b")
                    return
                }
                if (gearBox.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u53d8\u901f\u7bb1")
                    return
                }
                if (engine.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u53d1\u52a8\u673a")
                    return
                }
                if (emission.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u6392\u653e\u6807\u51c6")
                    return
                }
                if (carType == 0 && licenseDate.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u4e0a\u724c\u65f6\u95f4")
                    return
                }
                // Kilometre, length, stock time, description and, outside the VIP case, the user
                // phone are never checked and may be sent empty.
                if (power.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u884c\u9a76\u9a6c\u529b")
                    return
                }
                if (price.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8f66\u8f86\u4ef7\u683c")
                    return
                }
                if (carType == 2 && bargainPrice.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8f66\u8f86\u7279\u4ef7")
                    return
                }
                if (carType == 2 && allCount.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u5361\u8f66\u6570\u91cf")
                    return
                }
                if (carType == 2 && country == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u662f\u5426\u4e09\u5305")
                    return
                }
                if (carType == 0 && insure == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u662f\u5426\u4fdd\u9669")
                    return
                }
                if (title.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8f66\u8f86\u6807\u9898")
                    return
                }
                if (phone.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8054\u7cfb\u7535\u8bdd")
                    return
                }
                if (carType == 0 && bargain == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u662f\u5426\u53ef\u4ee5\u8bae\u4ef7")
                    return
                }
                if (carType == 0 && person == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u662f\u5426\u53ef\u4ee5\u6309\u63ed")
                    return
                }
                // This is the same condition that revealed fl_user_phone and fl_all_city in
                // onEnterAnimationEnd.
                if (carType == 0 && isVip == "2" && userPhone.isEmpty()) {
                    CommonUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u771f\u5b9e\u53f7\u7801")
                    return
                }
                if (carType == 0 && isVip == "2" && allCity == null) {
                    CommonUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u662f\u5426\u5168\u56fd\u663e\u793a")
                    return
                }
                // Dismissed by the successObservable or errorObservable observer, whichever
                // receives the result.
                mActivity.showLoading()
                // The mode picks publish or update, and the kind picks the batch or used-car call.
                // The photos list is passed with the placeholder still in it.
                if (businessType == 1) {
                    when (carType) {
                        // Kind 1 passes the literal 9 where kind 2 passes 0 and then its extra
                        // stock and country values plus "3".
                        1 -> (presenter as CarViewModel?)?.publishBatchCar(photos, brand?.id, model?.id, gearBox, engine,
                            emission, power, carLength, price, title, phone, desc, mainImage?.source_url,
                            9)
                        2 -> (presenter as CarViewModel?)?.publishBatchCar(photos, brand?.id, model?.id, gearBox, engine,
                            emission, power, carLength, price, title, phone, desc,
                            mainImage?.source_url, 0, bargainPrice, allCount,
                            inventory, country?.id, "3")
                        else -> (presenter as CarViewModel?)?.publishUsedCar(photos, city?.city, city?.cityName,
                            city?.province, city?.provinceName, brand?.id, model?.id,
                            gearBox, engine, emission, licenseDate, kilometer, power, carLength,
                            price, insure?.id, title, phone, desc, bargain?.id, person?.id,
                            userPhone, allCity?.id, mainImage?.source_url)
                    }
                } else {
                    when (carType) {
                        // The update calls mirror the publish calls, dropping the trailing
                        // literals and adding carId.
                        1 -> (presenter as CarViewModel?)?.updateBatchCar(photos, brand?.id, model?.id, gearBox, engine,
                            emission, power, carLength, price, title, phone, desc,
                            mainImage?.source_url, carId)
                        2 -> (presenter as CarViewModel?)?.updateBatchCar(photos, brand?.id, model?.id, gearBox, engine,
                            emission, power, carLength, price, title, phone, desc,
                            mainImage?.source_url, carId, bargainPrice, allCount,
                            inventory, country?.id)
                        else -> (presenter as CarViewModel?)?.updateUsedCar(photos, city?.city, city?.cityName,
                            city?.province, city?.provinceName, brand?.id, model?.id,
                            gearBox, engine, emission, licenseDate, kilometer, power, carLength,
                            price, insure?.id, title, phone, desc, bargain?.id, person?.id,
                            userPhone, allCity?.id, mainImage?.source_url, carId)
                    }
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Back first closes an open date picker and consumes the event. Only when no picker is
        // showing does it reach the default handling.
        if (datePicker != null && datePicker!!.isShowing()) {
            datePicker?.dismiss()
        } else {
            return super.onBackPressedSupport()
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A null result does nothing and shows no loading. The local photos holds the picked
            // images and hides the field of the same name.
            REQUEST_IMAGES -> if (data != null) {
                val photos = data.getParcelableArrayListExtra<Image>("select_result")
                // The loading is dismissed by the uploadedSources observer on success or the
                // errorObservable observer on failure.
                mActivity.showLoading()
                (presenter as CarViewModel?)?.uploadImages(photos)
            }
        }
    }

    /**
     * The argument keys are private, so callers building the bundle must use the same literal
     * strings that initView reads.
     */
    companion object {
        private const val ARGS_BUSINESS_TYPE = "business_type"
        private const val ARGS_CAR_TYPE = "car_type"
        private const val ARGS_CAR_ID = "car_id"

        fun newInstance(args: Bundle): CarEditFragment {
            val fragment = CarEditFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
