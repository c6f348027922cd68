/*
 * Lets the user publish a new trailer listing (business type 1) or edit an existing one (type 2),
 * with a grid of up to nine photos, a chosen model and a set of text fields. In edit mode the car
 * detail from CarViewModel fills the form and photo list; in publish mode the user's phone number
 * is filled in instead. Picked images are uploaded through the view model, and the returned
 * sources are appended to the shared photos list that SourceUpAdapter draws. A placeholder entry
 * acts as the "add" tile, and one photo carries the selected flag as the main image. Submit checks
 * the fields in order, then calls publish or update, and the success observer pops the fragment.
 */
package com.zalnevex.app.ui.cars

import com.renvafen.images.selector.bean.Image
import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.SourceUpAdapter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.widget.PubParamDialog
import kotlinx.android.synthetic.main.fragment_trailer_edit.*

/**
 * 拖车发布修改
 */
class TrailerEditFragment : MVVMFragment<CarViewModel>(), View.OnClickListener {
    //业务类型:1发布/2修改
    private var businessType = 0
    // Read from arguments in initView; used only when updating, and as the id passed to
    // fetchCarDetail.
    private var carId: String? = null
    // Created on the first initPhotoGrid call, and it shares the photos list by reference, so
    // changes to photos show after a notify.
    private var adapter: SourceUpAdapter? = null
    // The photo whose isSelected flag is set; its source_url is sent as the main image, and submit
    // is blocked while it is null.
    private var mainImage: SourceUpEntity? = null
    // Both the carDetail observer and the model dialog set this; its id is sent as the model and
    // its name is shown.
    private var selectedModel: PubParamEntity? = null
    // The "add photo" tile, found by contains and remove, so the same instance must be used for
    // every check.
    private val placeholder = SourceUpEntity(-1)
    private val photos = ArrayList<SourceUpEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_trailer_edit
    }

    override fun createPresenter(): CarViewModel {
        return CarViewModel(context)
    }

    // Registers the four view-model observers, which drive the photo list, the form, and the end
    // of the loading state.
    override fun onPresenterReady() {
        super.onPresenterReady()
        val viewModel = presenter
        // Takes the placeholder out first so new photos are appended after existing ones; the
        // attach-event subscription puts it back at the end while fewer than nine photos remain.
        observeData(viewModel?.uploadedSources) { sources ->
            hostActivity.hideLoading()
            photos.remove(placeholder)
            ViewUtils.addAll(photos, sources)
            // With no main image yet, the first photo is made main, so a fresh upload always
            // leaves one selected.
            if (mainImage == null && !photos.isEmpty()) {
                mainImage = photos[0]
                mainImage!!.isSelected = true
            }
            initPhotoGrid()
        }

        observeData(viewModel?.carDetail) { car ->
            val urls = car.remarks?.split(",")
            val carImage = car.carImage
            // Replaces any existing list, placeholder included, since the attach events add it
            // back.
            photos.clear()
            if (null != urls && !urls.isEmpty()) {
                for (url in urls) {
                    val item = SourceUpEntity(1, url)
                    if (carImage == url) {
                        item.isSelected = true
                        mainImage = item
                    }
                    photos.add(item)
                }
            }
            initPhotoGrid()
            et_car_brand.setText(car.xungtype)
            et_car_brand.setSelection(et_car_brand.length())

            // Only the model value is known here, so it is used both as id and as display name.
            selectedModel = PubParamEntity(car.cltype, car.cltype)
            tv_select_model.text = selectedModel?.name
            et_car_length.setText(car.speedRatio)
            et_car_length.setSelection(et_car_length.length())
            et_car_width.setText(car.catyouxiang)
            et_car_width.setSelection(et_car_width.length())
            et_car_height.setText(car.catheight)
            et_car_height.setSelection(et_car_height.length())
            et_driving_form.setText(car.drivingForm)
            et_driving_form.setSelection(et_driving_form.length())
            et_tyre_brand.setText(car.catadder)
            et_tyre_brand.setSelection(et_tyre_brand.length())
            et_car_weight.setText(car.cub)
            et_car_weight.setSelection(et_car_weight.length())

            // The price is passed through ViewUtils.formatPrice before being shown.
            et_car_price.setText(ViewUtils.formatPrice(car.carPrice))
            et_car_price.setSelection(et_car_price.length())
            et_car_title.setText(car.catTitle)
            et_car_title.setSelection(et_car_title.length())
            et_car_phone.setText(car.carPhone)
            et_car_phone.setSelection(et_car_phone.length())
            et_car_desc.setText(car.carContent)
            et_car_desc.setSelection(et_car_desc.length())
        }

        // Ends the loading shown at submit; the toast text follows the business type, then the
        // fragment closes.
        observeData(viewModel?.successObservable,  { `object` ->
            //发布/修改车辆成功
            hostActivity.hideLoading()
            CommonUtils.showToast(context, if (businessType == 1) "车辆发布成功" else "车辆修改成功")
            pop()
        })

        // Any failure, whether upload, detail or submit, just hides loading and shows the message,
        // leaving the form as it is.
        observeData(viewModel?.errorObservable,  { errMsg ->
            hostActivity.hideLoading()
            CommonUtils.showToast(context, errMsg)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // Both reads use !!, so the fragment must be built with arguments, as newInstance does.
        businessType = arguments!!.getInt("business_type")
        carId = arguments!!.getString("car_id")

        title_bar.setTitle(if (businessType == 1) "发布挂车" else "修改挂车")
        ViewUtils.setVisible(tv_publish_tips, businessType == 1)

        btn_submit.text = if (businessType == 1) getString(R.string.btn_issued) else getString(R.string.btn_submit)
        fl_select_model.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Runs on every child attach or detach in the grid. It re-adds the placeholder when it is
        // missing and fewer than nine photos are present, then shows the count without it. For
        // example, 4 photos plus the placeholder give a size of 5 and show "(4/9)", while 9 photos
        // and no placeholder show "(9/9)".
        RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
            .subscribe {
                val maxCount = 9
                if (!photos.contains(placeholder) && photos.size < maxCount) {
                    photos.add(placeholder)
                }
                val count = photos.size
                tv_image_count.text = String.format("(%1\$s/$maxCount)", if (photos.contains(placeholder)) count - 1 else count)

            }
        val userInfo = UserManager.getUser()
        // Edit mode waits for the carDetail observer to build the grid, while publish mode starts
        // with just the placeholder tile.
        if (businessType == 2) {
            presenter?.fetchCarDetail(carId)
        } else {
            et_car_phone.setText(userInfo.phone)
            et_car_phone.setSelection(et_car_phone.length())
            photos.add(placeholder)
            initPhotoGrid()
        }
        // Requested in both modes; the model dialog later reads presenter.trailerTypes.
        presenter?.fetchTrailerTypesAlt()
    }

    // The first call wires the layout, the spacing and the listener; later calls only refresh the
    // items after photos has changed.
    private fun initPhotoGrid() {
        if (adapter == null) {
            adapter = SourceUpAdapter(context, photos, R.layout.recycler_item_upload_photo)
            val layoutManager = GridLayoutManager(context, 3)
            rv_select_photo.layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_select_photo.addItemDecoration(GridSpacingDecoration(screenWidth))
            rv_select_photo.adapter = adapter
            adapter?.setListener(object : SourceUpAdapter.PhotoActionListener {
                override fun onAddPhoto() {
                    XXPermissions.with(hostActivity)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                // The limit is 10 minus the list size, which with the placeholder
                                // present equals the free slots: 3 photos plus the placeholder
                                // give 10 - 4 = 6, which is 9 minus 3.
                                startAlbum(0, 10 - photos.size, false, true)
                            }

                            // On refusal a dialog offers a shortcut to the app's permission
                            // settings.
                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                MessageDialog(context)
                                    .builder()
                                    .title("温馨提示")
                                    .message(getString(R.string.apply_permission_storage_hint))
                                    .negative(getString(R.string.cancel), null)
                                    .positive("带我去设置", View.OnClickListener {
                                        XXPermissions.gotoPermissionSettings(context)
                                    })
                                    .show()
                            }
                        })
                }

                // Moves the selection flag from the old main image to the tapped one and redraws
                // the whole grid.
                override fun onSelectPhoto(item: SourceUpEntity) {
                    if (item != mainImage) {
                        mainImage?.isSelected = false
                        item.isSelected = true
                        adapter?.notifyDataSetChanged()
                        mainImage = item
                    }
                }

                // Deleting the main image leaves none selected, so submit stays blocked until
                // another photo is picked or one is uploaded.
                override fun onDeletePhoto(item: SourceUpEntity) {
                    if (item.isSelected) {
                        mainImage = null
                    }
                    adapter?.removeItem(item)
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_IMAGES -> {
                // A null result does nothing. Otherwise loading stays shown until the
                // uploadedSources or errorObservable observer hides it.
                if (data != null) {
                    val results = data.getParcelableArrayListExtra<Image>("select_result")
                    hostActivity.showLoading()
                    presenter?.uploadImages(results)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_select_model -> {
                val paramSelector = ArrayList<PubParamEntity>()
                // If trailerTypes has no value yet, the dialog opens with an empty list.
                presenter?.trailerTypes?.value?.forEach {
                    paramSelector.add(PubParamEntity(it.typeValue, it.type))
                }
                PubParamDialog(context)
                    .show()
                    .setTitle("请选择")
                    .setItems(paramSelector)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(item: PubParamEntity) {
                            tv_select_model.text = item.name
                            selectedModel = item
                            val brand = et_car_brand.text.toString().trim()
                            // Choosing a model overwrites the title with brand plus model name,
                            // for example brand "ABC" and model "Flatbed" give "ABCFlatbed".
                            val modelName = if (selectedModel == null) "" else selectedModel?.name
                            val title = String.format("%1\$s%2\$s", brand, modelName)
                            et_car_title.setText(title)
                            et_car_title.setSelection(et_car_title.length())
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            // Fields are checked in a fixed order and the first empty one shows its toast and
            // stops; length, width, height and description are not required.
            R.id.btn_submit -> {
                val brand = et_car_brand.text.toString().trim()
                val length = et_car_length.text.toString().trim()
                val width = et_car_width.text.toString().trim()
                val height = et_car_height.text.toString().trim()
                val drivingForm = et_driving_form.text.toString().trim()
                val tyreBrand = et_tyre_brand.text.toString().trim()
                val cubage = et_car_weight.text.toString().trim()
                val price = et_car_price.text.toString().trim()
                val title = et_car_title.text.toString().trim()
                val phone = et_car_phone.text.toString().trim()
                val desc = et_car_desc.text.toString().trim()
                //数据校验
                if (photos.size == 1) {
                    CommonUtils.showToast(context, "请上传车辆照片")
                    return
                }
                if (null == mainImage) {
                    CommonUtils.showToast(context, "请将一张照片设为主图")
                    return
                }
                if (brand.isEmpty()) {
                    CommonUtils.showToast(context, "请输入挂车品牌")
                    return
                }
                if (null == selectedModel) {
                    CommonUtils.showToast(context, "请选择车型")
                    return
                }
                if (drivingForm.isEmpty()) {
                    CommonUtils.showToast(context, "请输入后桥品牌")
                    return
                }
                if (tyreBrand.isEmpty()) {
                    CommonUtils.showToast(context, "请输入轮胎品牌")
                    return
                }
                if (cubage.isEmpty()) {
                    CommonUtils.showToast(context, "请输入整车重量")
                    return
                }
                if (price.isEmpty()) {
                    CommonUtils.showToast(context, "请输入挂车价格")
                    return
                }
                if (title.isEmpty()) {
                    CommonUtils.showToast(context, "请输入车辆标题")
                    return
                }
                if (phone.isEmpty()) {
                    CommonUtils.showToast(context, "请输入联系电话")
                    return
                }
                // Loading is hidden by the success or error observer; photos is passed as it is,
                // placeholder included if it is present.
                hostActivity.showLoading()
                if (businessType == 1) {
                    presenter?.publishTrailer(photos, brand, selectedModel?.id, length, width, height,
                        drivingForm, tyreBrand, cubage, price, title,
                        phone, desc, mainImage?.source_url)
                } else {
                    presenter?.updateTrailer(photos, brand, selectedModel?.id, length, width, height,
                        drivingForm, tyreBrand, cubage, price, title,
                        phone, desc, mainImage?.source_url, carId)
                }
            }
        }
    }

    // Sets the left offset of each tile in a three-column grid from the screen width, and adds a
    // small bottom gap.
    internal class GridSpacingDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only fixed-width items get offsets; for match_parent or wrap_content the width is
            // not positive and the offsets stay zero.
            val width = view.layoutParams.width
            if (width > 0) {
                val position = parent.getChildLayoutPosition(view)
                val margin = ScreenAdapter.scaleWidth(30)
                // With a screen width of 1080, a tile width of 300 and a margin of 30, avgSpace is
                // (1080 - 960) / 2 = 60.
                val avgSpace = (screenWidth - (width * 3 + margin * 2)) / 2
                // The column is the position mod 3, so column 0 gets the plain margin, which is 30
                // in the example.
                if (position % 3 == 0) {
                    outRect.left = margin
                } else if ((position + 1) % 3 == 0) {
                    // This reduces to screenWidth / 3 - margin - width, which is 360 - 30 - 300 =
                    // 30 in the example.
                    outRect.left = avgSpace - (avgSpace - (screenWidth / 3 - margin - width))
                } else {
                    // In the example this gives 60 - 30 = 30 for the middle column.
                    outRect.left = avgSpace - (screenWidth / 3 - margin - width)
                }
                outRect.bottom = ScreenAdapter.scaleWidth(4)
            }
        }
    }

    companion object Factory {
        /**
         * The bundle must hold "business_type", and "car_id" when editing, because initView reads
         * both.
         */
        fun newInstance(args: Bundle): TrailerEditFragment {
            val fragment = TrailerEditFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
