/*
 * Shows the detail screen for one car listing. It reads a car id from its arguments and asks
 * CarViewModel for the detail once the enter animation ends. When the carDetail value arrives, it
 * fills the banner, image list, price and parameter rows. loadedObservable then triggers requests
 * for same-price and same-brand cars, which fill two more lists whose items open new instances of
 * this fragment. Buttons open dialogs that send phone numbers or feedback through the presenter,
 * and the loading indicator they show is hidden by the shared success and error observers.
 */
package com.zalnevex.app.ui.cars

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.images.preview.PreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.LogUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.CarApplication
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.BannerPagerAdapter
import com.zalnevex.app.adapter.CarDetailParamsAdapter
import com.zalnevex.app.adapter.CarSummaryAdapter
import com.zalnevex.app.adapter.ImageUrlAdapter
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarParamsEntity
import com.zalnevex.app.network.fileBaseUrl
import com.zalnevex.app.widget.CustomActionDialog
import com.zalnevex.app.widget.DividerItemDecoration
import com.zalnevex.app.widget.DurationScroller
import com.zalnevex.app.widget.FeedbackDialog
import com.zalnevex.app.widget.ShareDialog

import kotlinx.android.synthetic.main.fragment_car_detail.*

import java.util.ArrayList

/**
 * Views come from the synthetic layout accessors, so every view access assumes the layout from
 * getLayoutId has been inflated.
 */
class CarDetailFragment : MVVMFragment<CarViewModel>(), View.OnClickListener {

    /**
     * Filled in initView from the "car_id" argument and passed unchanged to every presenter call
     * and to the share URL; it stays null if the argument was not set.
     */
    private var carId: String? = null
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_car_detail
    }

    override fun createPresenter(): CarViewModel {
        return CarViewModel(context)
    }

    /**
     * Every instance, including those opened from the related-car lists, is built here so that
     * initView can read "car_id" from the arguments.
     */
    companion object Factory {
        fun newInstance(args: Bundle): CarDetailFragment {
            val fragment = CarDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun initView(state: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        // arguments is read without a null check, so the fragment must be created through
        // newInstance or given a Bundle some other way before initView runs.
        carId = arguments.getString("car_id")
        
        title_bar.setRightImageClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sharing does nothing until the detail has loaded, because carDetail.value is
                // null before then.
                presenter?.carDetail?.value?.let { carDetail ->
                    mActivity.showLoading()
                    // The share thumbnail URL is the file base URL followed by the car's relative
                    // carImage path.
                    val carUrl = "${fileBaseUrl("http://www.cars.example/")}${carDetail.carImage}"
                    Glide.with(context)
                            .load(carUrl)
                            .asBitmap()
                            .into(object : SimpleTarget<Bitmap>() {
                                // Glide delivers the bitmap here, and it is shrunk to a fixed 200
                                // by 200 thumbnail before it goes to the dialog; a null resource
                                // gives a null thumb rather than failing.
                                override fun onResourceReady(resource: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                                    val shareBitmap: Bitmap? = resource?.let {
                                        Bitmap.createScaledBitmap(it, 200, 200, true)
                                    }
                                    // Both this callback and onLoadFailed hide the loading
                                    // indicator shown before the request, so the indicator is
                                    // cleared on either outcome.
                                    mActivity.hideLoading()
                                    ShareDialog(context)
                                            .show()
                                            .setUrl("http://www.cars.example/catshow?id=$carId&ishtml=app")
                                            .setTitle(carDetail.catTitle)
                                            .setDescription("我在示例网app发布了车源，快来看看吧！")
                                            .setThumb(shareBitmap)
                                            .setCancelable(false)
                                            .display()
                                }

                                // A failed image load shows the exception message as a toast and
                                // opens no share dialog.
                                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                    mActivity.hideLoading()
                                    CommonUtils.showToast(context, e?.message)
                                }
                            })
                }
            }
        })
        tv_car_collect.setOnClickListener(this)
        tv_car_feedback.setOnClickListener(this)
        btn_consult_price.setOnClickListener(this)
        btn_reduce_notice.setOnClickListener(this)
        btn_call_phone.setOnClickListener(this)
    }

    /**
     * The detail is read once per click and may be null if loading has not finished; only the
     * call-phone branch uses it.
     */
    override fun onClick(v: View) {
        val carDetail = presenter?.carDetail?.value
        when (v.id) {
            R.id.btn_consult_price -> {
                CustomActionDialog(context)
                        .show()
                        .setTitle("询底价")
                        .setMessage("输入联系电话，车主将最低价格发送给您")
                        .setListener(object : CustomActionDialog.InputListener {
                            // The dialog returns the entered phone number as content, which is
                            // sent both as a message and as a record. The loading indicator shown
                            // here is hidden later by the successObservable or errorObservable
                            // observer.
                            override fun onInput(content: String) {
                                mActivity.showLoading()
                                presenter?.submitMessage(carId, 1, content, "咨询低价")
                                presenter?.addRecord(carId, 1, content)
                            }
                        })
                        .setCancelable(false)
                        .display()
            }

            R.id.btn_reduce_notice -> {
                CustomActionDialog(context)
                        .show()
                        .setTitle("降价通知")
                        .setMessage("输入联系电话，车子有降价，我们第一时间通知您")
                        .setListener(object : CustomActionDialog.InputListener {
                            // Same flow as the price enquiry, with only the message label
                            // differing.
                            override fun onInput(content: String) {
                                mActivity.showLoading()
                                presenter?.submitMessage(carId, 1, content, "降价通知")
                                presenter?.addRecord(carId, 1, content)
                            }
                        })
                        .setCancelable(false)
                        .display()
            }

            R.id.btn_call_phone -> {
                // Captured before the dialog opens, so the number dialed is the one present at
                // click time, and it is null if the detail has not loaded.
                val carPhone = carDetail?.carPhone
                MessageDialog(context)
                        .builder()
                        .setMsg(carPhone)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("呼叫", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Dialing happens only after the CALL_PHONE runtime permission
                                // request succeeds; a denial opens a second dialog that can jump
                                // to the app's permission settings.
                                XXPermissions.with(mActivity)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .request(object : OnPermission {
                                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                                CommonUtils.callPhone(context, carPhone)
                                            }

                                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                                MessageDialog(context)
                                                        .builder()
                                                        .setTitle("温馨提示")
                                                        .setMsg("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                            override fun onClick(v: View) {
                                                                XXPermissions.gotoPermissionSettings(context)
                                                            }
                                                        })
                                                        .show()
                                            }
                                        })
                            }
                        })
                        .show()
            }

            R.id.tv_car_collect -> {
                // The selected state is flipped locally first, and the new state is what gets
                // sent, so the toggle request always carries the state the user now sees.
                tv_car_collect.isSelected = !tv_car_collect.isSelected
                presenter?.toggleFavorite(carId, tv_car_collect.isSelected)
            }

            R.id.tv_car_feedback -> {
                // The feedback title and the comma-separated reason list come from the
                // application-wide config; if that config is null, both are passed as null.
                val config = CarApplication.instance?.appConfig
                FeedbackDialog(context).show()
                        .setTitle(config?.feedbackTitle)
                        .setReasons(config?.feedbackContent?.split(","))
                        .setListener(object : FeedbackDialog.FeedbackListener {
                            override fun onFeedback(reason: String, phone: String) {
                                mActivity.showLoading()
                                // Feedback sends only submitMessage, with the chosen reason. It
                                // makes no addRecord call.
                                presenter?.submitMessage(carId, 1, phone, reason)
                            }
                        })
                        .setCancelable(false)
                        .display()
            }
        }
    }
    
    /**
     * Loading waits until the enter animation has finished, and also logs a view record by calling
     * addRecord with 0 and no content.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        UserManager.hookClickListener(context, tv_car_collect)
        UserManager.hookClickListener(context, tv_car_feedback)

        presenter?.fetchCarDetail(carId)
        presenter?.addRecord(carId, 0)
    }
    
    // 设置广告图片
    private fun showBanner(carDescImages: List<String>) {
        // The first call builds the adapter, swaps the scroller and attaches the page listener.
        // Later calls only replace the URLs and notify, so the listener and scroller are set up
        // once per view.
        if (bannerAdapter == null) {
            replaceViewPagerScroller()
            bannerAdapter = BannerPagerAdapter(context, vp_detail_loop)
            bannerAdapter?.setImageUrls(carDescImages)
            vp_detail_loop.adapter = bannerAdapter
            vp_detail_loop.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the pager position to a dot index using the real image count. For
                    // example, with 4 images, position 9 selects dot 1. The fallback of 1 covers a
                    // missing adapter.
                    val pos = position % (bannerAdapter?.getRealCount() ?: 1)
                    ll_dot_group?.setSelectPosition(pos)
                }
            })
        } else {
            bannerAdapter?.setImageUrls(carDescImages)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Runs on both setup and refresh, so the dot count follows the current number of images.
        ll_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    // 3列网格显示参数信息
    private fun showGridParams(fcParams: ArrayList<CarParamsEntity>) {
        // The adapter keeps the list reference passed on first creation, so the refresh branch
        // relies on the same paramsList being refilled in place.
        if (paramsAdapter == null) {
            paramsAdapter = CarDetailParamsAdapter(context, fcParams, R.layout.recycler_item_car_params)
            val layoutManager = GridLayoutManager(context, 3)
            rv_car_params.layoutManager = layoutManager
            rv_car_params.adapter = paramsAdapter
        } else {
            paramsAdapter?.notifyDataSetChanged()
        }
    }

    // 线性顺序显示车源参数
    private fun showLinearParams(params: ArrayList<CarParamsEntity>) {
        if (paramsAdapter == null) {
            paramsAdapter = CarDetailParamsAdapter(context, params, R.layout.recycler_item_car_params2)
            rv_car_params.layoutManager = LinearLayoutManager(context)
            // Rows get a divider decoration in the line color, while the grid variant has none.
            val decoration = DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            rv_car_params.addItemDecoration(decoration)
            rv_car_params.adapter = paramsAdapter
        } else {
            paramsAdapter?.notifyDataSetChanged()
        }
    }

    // 图片列表
    private fun showImages(data: ArrayList<String>) {
        // On later calls only notify is needed, because imageUrls is cleared and refilled in place
        // and the adapter holds that same list.
        if (imageAdapter == null) {
            imageAdapter = ImageUrlAdapter(context, data, R.layout.recycler_item_car_image)
            val layoutManager = LinearLayoutManager(context)
            rv_car_image.layoutManager = layoutManager
            rv_car_image.adapter = imageAdapter
            imageAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The preview list is rebuilt on every click from the current imageUrls,
                    // pairing each full URL with the on-screen bounds of its row.
                    val imageInfoList = ArrayList<DefaultViewInfo>()
                    for ((index, imageUrl) in imageUrls.withIndex()) {
                        val rect = Rect()
                        // Each preview entry takes the on-screen bounds of its own item. If that
                        // view is not laid out, the rect stays empty.
                        val itemView = layoutManager.findViewByPosition(index)
                        itemView?.getGlobalVisibleRect(rect)
                        // Stored paths are relative, so each preview entry prefixes the file base
                        // URL.
                        val pictImage = DefaultViewInfo(fileBaseUrl("http://www.cars.example/") + imageUrl, rect)
                        imageInfoList.add(pictImage)
                    }
                    // setCurrentIndex(position) opens the preview on the tapped image, with the
                    // others reachable by paging.
                    PreviewBuilder.from(mActivity)
                            .setData(imageInfoList)
                            .setCurrentIndex(position)
                            .setPlaceholder(R.drawable.default_image_place)
                            .start()
                }
            })
        } else {
            imageAdapter?.notifyDataSetChanged()
        }
    }

    // 横向列表显示车源
    private fun showSamePriceCars(data: ArrayList<CarListEntity>) {
        if (samePriceAdapter == null) {
            samePriceAdapter = CarSummaryAdapter(context, data, R.layout.recycler_item_car_grid)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_car_list.layoutManager = layoutManager
            // Spacing by position: the first item gets a wider left margin than the rest, and the
            // last gets a matching right margin. For three items, positions 0, 1 and 2 get left
            // margins of scaleWidth(30), 16 and 16, and position 2 also gets a right margin of 30.
            rv_car_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val position = parent.getChildLayoutPosition(view)
                    if (position == 0) {
                        outRect.left = ScreenAdapter.scaleWidth(30)
                    } else {
                        outRect.left = ScreenAdapter.scaleWidth(16)
                    }

                    // This compares against similarCarList, which must stay the list backing
                    // samePriceAdapter; otherwise the last item's right margin lands on the wrong
                    // child.
                    if (position == similarCarList.size - 1) {
                        outRect.right = ScreenAdapter.scaleWidth(30)
                    }
                    outRect.bottom = ScreenAdapter.scaleHeight(30)
                }
            })
            rv_car_list.adapter = samePriceAdapter
            samePriceAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The tapped car's id goes into a new Bundle, and start pushes another
                    // CarDetailFragment for it onto the stack.
                    val carInfo = samePriceAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("car_id", carInfo?.id)
                    start(Factory.newInstance(bundle))
                }
            })
        } else {
            samePriceAdapter?.notifyDataSetChanged()
        }
    }

    // 两列网格显示车源
    private fun showSameBrandCars(data: ArrayList<CarListEntity>) {
        if (sameBrandAdapter == null) {
            sameBrandAdapter = CarSummaryAdapter(context, data, R.layout.recycler_item_car_grid2)
            val layoutManager = GridLayoutManager(context, 2)
            rv_car_list2.layoutManager = layoutManager
            // The screen width is read once here and fixed inside the decoration, which uses it to
            // center the second column's gap.
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_car_list2.addItemDecoration(GridItemDecoration(screenWidth))
            rv_car_list2.adapter = sameBrandAdapter
            sameBrandAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val carInfo = sameBrandAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("car_id", carInfo?.id)
                    start(Factory.newInstance(bundle))
                }
            })
        } else {
            sameBrandAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Places a two-column grid of fixed-width items so that both outer margins equal
     * scaleWidth(30). It applies only when the item's layout width is a positive pixel size.
     */
    class GridItemDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val params = view.layoutParams
            if (params.width > 0) {
                val position = parent.getChildLayoutPosition(view)
                val leftRight = ScreenAdapter.scaleWidth(30)
                if (position % 2 == 0) {
                    outRect.left = leftRight
                } else {
                    // The right-column item's left offset is what is left of the screen after two
                    // items and two outer margins, halved. For example, with width 1080, item 495
                    // and margin 30, the result is (1080 - 525 * 2) / 2 = 15.
                    outRect.left = (screenWidth - (params.width + leftRight) * 2) / 2
                }
                // The bottom spacing uses scaleWidth rather than scaleHeight, unlike the
                // horizontal list decoration.
                outRect.bottom = ScreenAdapter.scaleWidth(16)
            }
        }
    }

    /**
     * Each adapter is null until its section first gets data, and the show methods test that null
     * to choose between first setup and refresh.
     */
    private var bannerAdapter: BannerPagerAdapter? = null
    private var imageAdapter: ImageUrlAdapter? = null
    private var paramsAdapter: CarDetailParamsAdapter? = null
    private var samePriceAdapter: CarSummaryAdapter? = null
    private var sameBrandAdapter: CarSummaryAdapter? = null

    /**
     * These lists are owned by the fragment and only cleared and refilled, never reassigned,
     * because the adapters keep the reference they were created with.
     */
    private val imageUrls = ArrayList<String>()
    private val paramsList = ArrayList<CarParamsEntity>()
    private val similarCarList = ArrayList<CarListEntity>()
    private val sameBrandList = ArrayList<CarListEntity>()


    override fun onSupportVisible() {
        super.onSupportVisible()
        // The banner loop runs only while this fragment is visible and is paused by stopBannerLoop
        // when it is covered or left.
        startBannerLoop()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Pairs with onSupportVisible, so leaving or covering the screen stops the banner loop.
        stopBannerLoop()
    }

    private fun startBannerLoop() {
        vp_detail_loop.setLifeCycle(0)
        // 开始广告轮播
        LogUtils.logInfo("开启广告轮播.................")
    }

    private fun stopBannerLoop() {
        vp_detail_loop.setLifeCycle(1)
        // 停止广告轮播
        LogUtils.logInfo("停止广告轮播.................")
    }

    // 使用反射替换ViewPager的Scroller
    private fun replaceViewPagerScroller() {
        try {
            // Reflection on ViewPager's private mScroller field installs a DurationScroller. If
            // the field cannot be found or set, the exception is printed and the pager keeps its
            // default scroller.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val durationScroller = DurationScroller(context)
            scrollerField.set(vp_detail_loop, durationScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Observers are registered once the presenter exists, so the values that fetchCarDetail
        // later sets are delivered here.
        observeData(presenter?.carDetail, object : ValueListener<CarListEntity> {
            override fun onChanged(value: CarListEntity) {
                // The comma-separated remarks feed the banner here and the image list below. With
                // a null remarks value, the banner is left unchanged while the image list is
                // emptied.
                value.remarks?.let { 
                    val remarks = it.split(",")
                    showBanner(remarks)
                }
                
                // 加载车辆信息
                imageUrls.clear()
                val remarks = value.remarks
                // For example, remarks of "a.jpg,b.jpg" give two relative image paths, which
                // showImages renders in order.
                ViewUtils.addAll(imageUrls, remarks?.split(","))
                showImages(imageUrls)

                val carSource = value.isBatchCar
                val isNew = value.carIsNew
                tv_car_name.text = value.catTitle
                // carIsNew == 9 switches the price label and also shows tv_price_contain.
                tv_price_tip.text = if (isNew == 9) "包干落地价" else "车辆售价"
                // Source "3" shows carActualPrice and any other source shows carPrice, both with a
                // 万 suffix; for example, a carPrice of "12.5" displays as "12.5万".
                tv_car_price.text = String.format("%1\$s万", if (carSource == "3") value.carActualPrice else value.carPrice)
                ViewUtils.setVisible(tv_price_contain, isNew == 9)
                ViewUtils.setVisible(tv_same_price, carSource != "6")
                ViewUtils.setVisible(tv_same_brand, carSource != "6")
                // The parameter rows are rebuilt from scratch for each new detail value, so rows
                // from an earlier value never remain.
                paramsList.clear()
                
                // For source "3", the list starts with the original and current prices, and the
                // stock rows added further down close it.
                if (carSource == "3") {
                    paramsList.add(CarParamsEntity("原价", "${value.carPrice}万"))
                    paramsList.add(CarParamsEntity("现价", "${value.carActualPrice}万"))
                }
                
                // The brand and model names fall back to xungtype and cltype when the nested
                // entity or its name is null. Each optional row is added only when its text is
                // non-null and non-empty.
                val brandName = value.carBrand?.name ?: value.xungtype
                if (brandName != null && brandName.length > 0)
                    paramsList.add(CarParamsEntity("品牌", brandName))
                    
                val modelName = value.carModels?.name ?: value.cltype
                if (modelName != null && modelName.length > 0)
                    paramsList.add(CarParamsEntity("类别", modelName))
                    
                val carKilometre = value.carKilometre
                if (carKilometre != null && carKilometre.length > 0)
                    paramsList.add(CarParamsEntity("公里数", carKilometre))
                val carHorsepower = value.carHorsepower
                if (carHorsepower != null && carHorsepower.length > 0)
                    paramsList.add(CarParamsEntity("马力", carHorsepower))
                val carEngine = value.carEngine
                if (carEngine != null && carEngine.length > 0)
                    paramsList.add(CarParamsEntity("发动机品牌", carEngine))
                val carDischarge = value.carDischarge
                if (carDischarge != null && carDischarge.length > 0)
                    paramsList.add(CarParamsEntity("排放标准", carDischarge))
                val carGearbox = value.carGearbox
                if (carGearbox != null && carGearbox.length > 0)
                    paramsList.add(CarParamsEntity("变速箱", carGearbox))
                val speedRatio = value.speedRatio
                if (speedRatio != null && speedRatio.length > 0)
                    // The same speedRatio value gets a different label for source "6" than for
                    // other sources.
                    paramsList.add(CarParamsEntity(
                            if (carSource == "6") "M箱长" else "货车长度",
                            speedRatio))
                val cardTime = value.cardTime
                if (cardTime != null && cardTime.length > 0)
                    paramsList.add(CarParamsEntity("上牌时间", cardTime))
                val catyouxiang = value.catyouxiang
                if (catyouxiang != null && catyouxiang.length > 0)
                    paramsList.add(CarParamsEntity("M箱宽", catyouxiang))
                val catheight = value.catheight
                if (catheight != null && catheight.length > 0)
                    paramsList.add(CarParamsEntity("M箱高", catheight))
                val drivingForm = value.drivingForm
                if (drivingForm != null && drivingForm.length > 0)
                    paramsList.add(CarParamsEntity("后桥品牌", drivingForm))
                val catadder = value.catadder
                if (catadder != null && catadder.length > 0)
                    paramsList.add(CarParamsEntity("轮胎品牌", catadder))
                val cub = value.cub
                if (cub != null && cub.length > 0)
                    paramsList.add(CarParamsEntity("吨整车重量", cub))
                if (carSource == "3") {
                    paramsList.add(CarParamsEntity("联系电话", value.carPhone))
                    paramsList.add(CarParamsEntity("库存时间", "${value.stockTime}个月"))
                    paramsList.add(CarParamsEntity("库存数量", "${value.stockNub}台"))
                    paramsList.add(CarParamsEntity("是否三包", value.iscountry))
                }
                
                // Source "3" shows the rows as a single-column list with dividers, and every other
                // source shows a three-column grid.
                if (carSource == "3") {
                    showLinearParams(paramsList)
                } else {
                    showGridParams(paramsList)
                }

                tv_car_content.text = value.carContent
            }
        })

        observeData(presenter?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                // This waits for loading to finish and then reads the current detail. It returns
                // early when no detail is set, so no related-car request goes out without one.
                val carDetail = presenter?.carDetail?.value ?: return
                // A null isBatchCar becomes an empty string, which is not "6", so both related
                // lists are still requested.
                val carSource = carDetail.isBatchCar ?: ""
                // Source "6" skips both related-car requests, matching the hidden sections
                // tv_same_price and tv_same_brand.
                if (carSource != "6") {
                    presenter?.fetchSamePriceCars(carDetail.carModels?.id, carDetail.carPrice)
                    presenter?.fetchSameBrandCars(carDetail.carModels?.id, carDetail.carBrand?.id)
                }
            }
        })

        observeData(presenter?.samePriceCars, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>?) {
                // The list is refilled in place so that samePriceAdapter and the decoration's size
                // check both see the new items.
                similarCarList.clear()
                ViewUtils.addAll(similarCarList, value)
                showSamePriceCars(similarCarList)
            }
        })

        observeData(presenter?.sameBrandCars, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>?) {
                // The same in-place refill applies to sameBrandAdapter and its list.
                sameBrandList.clear()
                ViewUtils.addAll(sameBrandList, value)
                showSameBrandCars(sameBrandList)
            }
        })

        observeData(presenter?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                // This is the shared end point for loading started by the enquiry, price-drop and
                // feedback dialogs.
                mActivity.hideLoading()
                CommonUtils.showToast(context, "提交成功")
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                // Failures hide the same loading indicator and show the presenter's message as a
                // toast.
                mActivity.hideLoading()
                CommonUtils.showToast(context, value)
            }
        })
    }
}
