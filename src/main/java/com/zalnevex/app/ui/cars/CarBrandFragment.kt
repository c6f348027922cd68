/*
 * Shows a pull-to-refresh list of car brands under sticky letter headers with a side index, and
 * opens an overlay listing the chosen brand's cars. A refresh calls the presenter's
 * fetchCarBrands, and the results come back through observed values. Those values refill the
 * shared brands and carList in place; because the adapters hold those same lists, later loads only
 * notify them. Tapping a brand adds the reused popupView to the activity's content layout and
 * fetches that brand's cars. Tapping a car hides the overlay and posts an event that opens a web
 * page for it.
 */
package com.zalnevex.app.ui.cars

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.StatusBarUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.BrandIndexAdapter
import com.zalnevex.app.adapter.CarListAdapter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.BrandCarsEntity
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.model.CarBrandEntity.Brand
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.StickyHeaderDecoration
import kotlinx.android.synthetic.main.fragment_car_brand.*
import kotlinx.android.synthetic.main.layout_select_brand_cars.view.*

class CarBrandFragment : MVVMFragment<CarViewModel>() {
    // Flattened brand rows given to BrandIndexAdapter; cleared and refilled on every load so the
    // adapter keeps reading the same instance.
    private val brands = ArrayList<Brand>()
    // Cars of the selected brand, read by CarListAdapter and by the overlay's header decoration
    // through this same list.
    private val carList = ArrayList<CarListEntity>()
    private var brandAdapter: BrandIndexAdapter? = null
    private var headerAdapter: HeaderWrapper? = null
    private var carListAdapter: CarListAdapter? = null
    // Inflated on the first showPopup and reused afterwards; it is added to and removed from the
    // activity's content layout on each show and hide.
    private var popupView: View? = null

    override fun setupPullRefresh(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                requestData()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_brand
    }

    override fun createPresenter(): CarViewModel? {
        return CarViewModel(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.loadedObservable, object :ValueListener<Any>{
            override fun onChanged(data: Any) {
                // Any completion signal from the presenter stops the refresh indicator, whatever
                // data arrived with it.
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.carBrand, object :ValueListener<CarBrandEntity>{
            override fun onChanged(data: CarBrandEntity) {
                // Each v2 group carries a code shared by its brands; copying it onto every brand
                // lets the sticky header read it per row, e.g. a group coded "b" with three brands
                // gives three rows headed "B".
                brands.clear()
                data.v2?.forEach {
                    it.codeVlaue?.forEach {brand ->
                        brand.code = it.code
                        brands.add(brand)
                    }
                }
                initBrandList(brands)
                brandAdapter?.setBrands(data.v1)
            }
        })
        observeData(presenter?.brandCars, object : ValueListener<BrandCarsEntity>{
            override fun onChanged(data: BrandCarsEntity) {
                // The four groups are joined in order v1 to v4; section headers come from each
                // row's bbCarType, not from the group it came from.
                carList.clear()
                ViewUtils.addAll(carList, data.v1)
                ViewUtils.addAll(carList, data.v2)
                ViewUtils.addAll(carList, data.v3)
                ViewUtils.addAll(carList, data.v4)
                initCarList(carList)
            }
        })
        observeData(presenter?.errorObservable, object :ValueListener<String?>{
            override fun onChanged(data: String?) {
                // On error the refresh ends and the message is shown, while both lists keep
                // whatever they last held.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, data)
            }
        })
    }
    private fun initPopupView(view: View){
        // From KITKAT on, the title bar's top margin grows by the status bar height; the view is
        // set up only once, so the margin is not added twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
            val params = view.fl_title_bar.layoutParams as LinearLayout.LayoutParams
            params.topMargin += statusBarHeight
        }
        // Cancel and back only start the exit animation; the view is removed when it ends.
        view.dl_dialog_cancel.setOnClickListener {
            hidePopup()
        }
        view.iv_title_back.setOnClickListener {
            hidePopup()
        }
    }
    private fun showPopup(brand : Brand?){
        val contentLayout = mActivity.contentLayout
        // Only the first call inflates; later calls reuse the view and just update the title.
        if(popupView == null){
            val view = CommonUtils.inflate(context, R.layout.layout_select_brand_cars)
            popupView = view
            initPopupView(popupView ?: view)
        }
        popupView?.tv_title?.text = brand?.name
        // Requires popupView to have no parent, which holds again once hidePopup's animation has
        // removed it.
        contentLayout.addView(popupView)
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_enter)
        popupView?.ll_brand_cars?.animation = animation
    }

    private fun hidePopup(){
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_exit)
        animation.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            // Removal waits for the exit animation so it plays before the view leaves the
            // hierarchy.
            override fun onAnimationEnd(animation: Animation?) {
                val contentLayout = mActivity.contentLayout
                contentLayout.removeView(popupView)
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        popupView?.ll_brand_cars?.startAnimation(animation)
    }

    private fun initBrandList(list: ArrayList<Brand>){
        // The first call builds the adapter, header wrapper, sticky decoration and sidebar; later
        // calls only notify, since the adapter already holds the refilled brands list.
        if(null == brandAdapter){
            brandAdapter = BrandIndexAdapter(context, list, R.layout.recycler_item_car_brand)
            rv_brand_list.layoutManager = LinearLayoutManager(context)

            // The wrapper puts headerView at position 0, so each brand row sits one position after
            // its index in brands.
            headerAdapter = HeaderWrapper(context, brandAdapter)
            val headerView = CommonUtils.inflate(context, R.layout.header_car_brand)
            brandAdapter?.bindHeaderView(headerView)
            headerAdapter?.addHeaderView(headerView)

            val headerDecoration = object : StickyHeaderDecoration(){
                override fun getHeaderText(position: Int): String? {
                    // Positions count the header row, so the valid range is 0 to brands.size; with
                    // 10 brands, position 10 maps to brands[9].
                    if (position < 0 || position > brands.size) return null
                    // position 0 is the header with the recommended brands
                    if (position == 0){
                        return "推荐品牌"
                    } else {
                        return brands[position -1].code?.toUpperCase()
                    }
                }
                override fun setHeaderText(headerText: String?) {
                    super.setHeaderText(headerText)
                    // Keeps the sidebar's section marker in step with the header the decoration
                    // currently shows.
                    rv_sidebar?.setSectionHeader(headerText)
                }
            }
            headerDecoration.setHeaderHeight(ScreenAdapter.scaleHeight(64))
            headerDecoration.setBackgroundColor(resources.getColor(R.color.common_bg_dark))
            headerDecoration.setTextSize(ScreenAdapter.scale(28))
            headerDecoration.setTextColor(resources.getColor(R.color.text_primary_color))
            headerDecoration.setBoldText(true)
            headerDecoration.setTitleMarginLeft(ScreenAdapter.scaleWidth(30))
            rv_brand_list.addItemDecoration(headerDecoration)
            // Stored in the tag so onDestroyView can find and reset this decoration.
            rv_brand_list.tag = headerDecoration

            rv_sidebar.setRecyclerView(rv_brand_list)
            rv_sidebar.setAdapter(brandAdapter)
            // The list gets the wrapper, so its positions include the header, while the sidebar is
            // given the inner brandAdapter.
            rv_brand_list.adapter = headerAdapter

            brandAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // The click position is taken to count the header row, so the first brand row,
                    // at position 1, reads getItem(0).
                    val brand = brandAdapter?.getItem(position -1 )
                    showPopup(brand)
                    presenter?.fetchBrandCars(brand?.namevalue)
                }
            })
            // A brand chosen through the adapter's own selection callback takes the same path as a
            // row click: show the overlay, then fetch its cars.
            brandAdapter?.setOnBrandSelectedListener(object :BrandIndexAdapter.OnBrandSelectedListener{
                override fun onBrandSelected(brand: Brand?) {
                    showPopup(brand)
                    presenter?.fetchBrandCars(brand?.namevalue)
                }
            })
        } else {
            headerAdapter?.notifyDataSetChanged()
        }
    }

    private fun initCarList(list: ArrayList<CarListEntity>){
        // Built once, on the first car result; popupView exists by then because both brand
        // handlers call showPopup before fetchBrandCars.
        if(null == carListAdapter){
            carListAdapter = CarListAdapter(context, list, R.layout.recycler_item_brand_cars)
            popupView?.rv_car_list?.layoutManager = LinearLayoutManager(context)
            val headerDecoration = object : StickyHeaderDecoration(){
                override fun getHeaderText(position: Int): String? {
                    // This list has no header row, so the position maps straight to a carList
                    // index.
                    if (position < 0 || position >= carList.size) return null
                    // Codes "1", "2" and "3" each get their own label; any other value, including
                    // null, falls into one shared fallback section.
                    return when (carList[position].bbCarType) {
                        "1" -> "牵引车"
                        "2" -> "载货车"
                        "3" -> "自卸车"
                        else -> "其他车型"
                    }
                }
            }
            headerDecoration.setHeaderHeight(ScreenAdapter.scaleHeight(64))
            headerDecoration.setBackgroundColor(resources.getColor(R.color.common_bg_dark))
            headerDecoration.setTextSize(ScreenAdapter.scale(30))
            headerDecoration.setTextColor(resources.getColor(R.color.text_primary_color))
            headerDecoration.setBoldText(true)
            headerDecoration.setTitleMarginLeft(ScreenAdapter.scaleWidth(30))
            popupView?.rv_car_list?.addItemDecoration(headerDecoration)
            popupView?.rv_car_list?.adapter = carListAdapter

            carListAdapter?.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // The overlay's exit starts first; the web page is then opened by posting an
                    // event rather than by navigating from here.
                    hidePopup()
                    val entity = carListAdapter?.getItem(position)
                    val bundle = Bundle()
                    // The page receives the car's id and the current user's id through the
                    // bundle's "url" entry.
                    bundle.putString("url", "http://www.truckapp.example/h5/appcatshow?id=${entity?.id}&userid=${UserManager.getUserId()}")
                    RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
                }
            })
        } else {
            carListAdapter?.notifyDataSetChanged()
        }
    }

    private fun requestData(){
        presenter?.fetchCarBrands()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the header decoration is only added once the brand list has been set up
        if (rv_brand_list.adapter != null) {
            // The sticky header decoration is kept in the list's tag when it is added.
            val itemDecoration = rv_brand_list.tag
            if (itemDecoration is StickyHeaderDecoration) {
                itemDecoration.reset()
            }
        }
    }

    companion object {
        fun newInstance(args: Bundle) = CarBrandFragment().apply {
            arguments = args
        }
    }
}
